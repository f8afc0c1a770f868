// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class AsynchSpecification implements java.io.Serializable {
    private Specification value;

    public Specification getValue() {
        return value;
    }

    public void setValue(Specification value) {
        this.value = value;
    }
}
