// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

/**
 * Keeps only six properties, while the SDK's BaseClass has more, such as creationTime and
 * modificationTime, which code built on this stub cannot reach.
 */
public class BaseClass implements java.io.Serializable {
    private StringProp searchPath;
    private StringProp defaultName;
    private ObjectClassProp objectClass;
    private BooleanProp hasChildren;
    private StoreIDProp storeID;
    private StringProp searchPathForURL;

    public StringProp getSearchPath() {
        return searchPath;
    }

    public void setSearchPath(StringProp searchPath) {
        this.searchPath = searchPath;
    }

    public StringProp getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(StringProp defaultName) {
        this.defaultName = defaultName;
    }

    public ObjectClassProp getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(ObjectClassProp objectClass) {
        this.objectClass = objectClass;
    }

    public BooleanProp getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(BooleanProp hasChildren) {
        this.hasChildren = hasChildren;
    }

    public StoreIDProp getStoreID() {
        return storeID;
    }

    public void setStoreID(StoreIDProp storeID) {
        this.storeID = storeID;
    }

    public StringProp getSearchPathForURL() {
        return searchPathForURL;
    }

    public void setSearchPathForURL(StringProp searchPathForURL) {
        this.searchPathForURL = searchPathForURL;
    }
}
