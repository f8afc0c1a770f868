// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class BooleanProp implements java.io.Serializable {
    private boolean value;

    public BooleanProp(boolean value) {
        this.value = value;
    }

    public boolean isValue() {
        return value;
    }
}
