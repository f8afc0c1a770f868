// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class HdrSession implements java.io.Serializable {
    private FormFieldVar[] formFieldVars;

    public FormFieldVar[] getFormFieldVars() {
        return formFieldVars;
    }

    public void setFormFieldVars(FormFieldVar[] formFieldVars) {
        this.formFieldVars = formFieldVars;
    }
}
