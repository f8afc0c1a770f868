// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class EventManagementService_ServiceLocator {
    public EventManagementService_PortType geteventManagementService(java.net.URL endpoint) {
        return new EventManagementServiceStub(endpoint);
    }
}
