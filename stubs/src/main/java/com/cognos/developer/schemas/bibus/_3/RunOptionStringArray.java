// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class RunOptionStringArray extends Option {
    private RunOptionEnum name;
    private String[] value;

    public RunOptionEnum getName() {
        return name;
    }

    public void setName(RunOptionEnum name) {
        this.name = name;
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }
}
