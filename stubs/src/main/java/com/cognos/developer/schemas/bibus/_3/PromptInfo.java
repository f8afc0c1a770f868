// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class PromptInfo implements java.io.Serializable {
    private DisplayObject[] displayObjects;

    public DisplayObject[] getDisplayObjects() {
        return displayObjects;
    }

    public void setDisplayObjects(DisplayObject[] displayObjects) {
        this.displayObjects = displayObjects;
    }
}
