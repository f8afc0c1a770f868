// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class DeliveryService_ServiceLocator {
    public DeliveryService_PortType getdeliveryService(java.net.URL endpoint) {
        return new DeliveryServiceStub(endpoint);
    }
}
