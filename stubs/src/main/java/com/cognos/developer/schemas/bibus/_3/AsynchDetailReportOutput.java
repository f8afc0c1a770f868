// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class AsynchDetailReportOutput extends AsynchDetail {
    private String[] outputPages;
    private BaseClass[] outputObjects = new BaseClass[0];

    public String[] getOutputPages() {
        return outputPages;
    }

    public void setOutputPages(String[] outputPages) {
        this.outputPages = outputPages;
    }

    public BaseClass[] getOutputObjects() {
        return outputObjects;
    }

    public void setOutputObjects(BaseClass[] outputObjects) {
        this.outputObjects = outputObjects;
    }
}
