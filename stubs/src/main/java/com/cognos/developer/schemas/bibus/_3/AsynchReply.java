// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class AsynchReply implements java.io.Serializable {
    private AsynchReplyStatusEnum status;
    private AsynchDetail[] details = new AsynchDetail[0];
    private AsynchRequest primaryRequest;
    private AsynchSecondaryRequest[] secondaryRequests = new AsynchSecondaryRequest[0];

    public AsynchReplyStatusEnum getStatus() {
        return status;
    }

    public void setStatus(AsynchReplyStatusEnum status) {
        this.status = status;
    }

    public AsynchDetail[] getDetails() {
        return details;
    }

    public void setDetails(AsynchDetail[] details) {
        this.details = details;
    }

    /**
     * This stub has no setters, so primaryRequest stays null and secondaryRequests stays empty,
     * unlike the SDK bean, which sets both.
     */
    public AsynchRequest getPrimaryRequest() {
        return primaryRequest;
    }

    public AsynchSecondaryRequest[] getSecondaryRequests() {
        return secondaryRequests;
    }
}
