// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class AsynchOptionInt extends Option {
    private AsynchOptionEnum name;
    private int value;

    public AsynchOptionEnum getName() {
        return name;
    }

    public void setName(AsynchOptionEnum name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
