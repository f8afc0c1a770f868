// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class DataIntegrationService_ServiceLocator {
    public DataIntegrationService_PortType getdataIntegrationService(java.net.URL endpoint) {
        return new DataIntegrationServiceStub(endpoint);
    }
}
