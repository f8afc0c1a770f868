// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class ObjectClassProp implements java.io.Serializable {
    private ObjectClass value;

    public ObjectClassProp(ObjectClass value) {
        this.value = value;
    }

    public ObjectClass getValue() {
        return value;
    }
}
