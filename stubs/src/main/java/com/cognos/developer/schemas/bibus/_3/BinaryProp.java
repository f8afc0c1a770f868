// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class BinaryProp implements java.io.Serializable {
    private byte[] value;

    public BinaryProp(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }
}
