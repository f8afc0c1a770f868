// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class StoreIDProp implements java.io.Serializable {
    private StoreID value;

    public StoreIDProp(StoreID value) {
        this.value = value;
    }

    public StoreID getValue() {
        return value;
    }
}
