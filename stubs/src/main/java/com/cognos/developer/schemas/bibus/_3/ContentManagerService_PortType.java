// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

/**
 * Declares only query, logon and logoff; the SDK interface declares further content operations,
 * such as add, update and delete.
 */
public interface ContentManagerService_PortType extends java.rmi.Remote {
    BaseClass[] query(SearchPathMultipleObject searchPath, PropEnum[] properties, Sort[] sortBy, QueryOptions options) throws java.rmi.RemoteException;

    void logon(XmlEncodedXML credentials, SearchPathSingleObject[] roles) throws java.rmi.RemoteException;

    void logoff() throws java.rmi.RemoteException;
}
