// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

/**
 * Only query, logon and logoff exist; the SDK service also has add and delete.
 */
public class ContentManagerServiceStub extends BiBusStub implements ContentManagerService_PortType {
    public ContentManagerServiceStub(java.net.URL endpoint) {
        super(endpoint);
    }

    public BaseClass[] query(SearchPathMultipleObject searchPath, PropEnum[] properties, Sort[] sortBy, QueryOptions options) throws java.rmi.RemoteException {
        return (BaseClass[]) call("query", new Object[] { searchPath, properties, sortBy, options });
    }

    public void logon(XmlEncodedXML credentials, SearchPathSingleObject[] roles) throws java.rmi.RemoteException {
        call("logon", new Object[] { credentials, roles });
    }

    public void logoff() throws java.rmi.RemoteException {
        call("logoff", new Object[0]);
    }
}
