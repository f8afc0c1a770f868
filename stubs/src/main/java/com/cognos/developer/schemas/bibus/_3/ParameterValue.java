// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class ParameterValue implements java.io.Serializable {
    private String name;
    private ParmValueItem[] value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ParmValueItem[] getValue() {
        return value;
    }

    public void setValue(ParmValueItem[] value) {
        this.value = value;
    }
}
