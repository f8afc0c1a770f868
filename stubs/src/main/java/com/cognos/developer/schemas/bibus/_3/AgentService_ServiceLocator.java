// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class AgentService_ServiceLocator {
    public AgentService_PortType getagentService(java.net.URL endpoint) {
        return new AgentServiceStub(endpoint);
    }
}
