// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class QueryOptions implements java.io.Serializable {
    private java.math.BigInteger skipObjects;
    private java.math.BigInteger maxObjects;

    public java.math.BigInteger getSkipObjects() {
        return skipObjects;
    }

    public void setSkipObjects(java.math.BigInteger skipObjects) {
        this.skipObjects = skipObjects;
    }

    public java.math.BigInteger getMaxObjects() {
        return maxObjects;
    }

    public void setMaxObjects(java.math.BigInteger maxObjects) {
        this.maxObjects = maxObjects;
    }
}
