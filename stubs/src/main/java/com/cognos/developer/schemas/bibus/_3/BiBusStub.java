// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
// The base of the service stubs: each operation is posted, Java-serialized, to the stand-in dispatcher.
package com.cognos.developer.schemas.bibus._3;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BiBusStub extends Stub {
    private BiBusHeader responseHeader;

    protected BiBusStub(java.net.URL endpoint) {
        cachedEndpoint = endpoint;
    }

    protected Object call(String operation, Object[] args) throws RemoteException {
        responseHeader = null;
        BiBusHeader header = null;
        SOAPHeaderElement[] headers = getHeaders();
        for (int i = 0; i < headers.length; i++) {
            if ("biBusHeader".equals(headers[i].getName())) {
                header = (BiBusHeader) headers[i].getObjectValue();
            }
        }
        String service = getClass().getSimpleName().replaceAll("Stub$", "");
        service = Character.toLowerCase(service.charAt(0)) + service.substring(1);
        try {
            HttpURLConnection connection = (HttpURLConnection) cachedEndpoint.openConnection();
            connection.setDoOutput(true);
            ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
            out.writeObject(service);
            out.writeObject(operation);
            out.writeObject(header);
            out.writeObject(args);
            out.close();
            ObjectInputStream in = new ObjectInputStream(connection.getInputStream());
            responseHeader = (BiBusHeader) in.readObject();
            String[] fault = (String[]) in.readObject();
            Object result = in.readObject();
            in.close();
            // A fault arrives as three plain strings and is rebuilt here into an AxisFault, in
            // place of the SOAP fault that Axis would parse.
            if (fault != null) {
                throw fault(fault);
            }
            return result;
        } catch (AxisFault ex) {
            throw ex;
        } catch (Exception ex) {
            throw AxisFault.makeFault(ex);
        }
    }

    // a fault of severity, errorCode and messageString
    private static AxisFault fault(String[] fault) throws Exception {
        AxisFault axisFault = new AxisFault(fault[2]);
        Document doc = XMLUtils.newDocument();
        Element detail = doc.createElement("exception");
        String[] tags = { "severity", "errorCode", "messageString" };
        for (int i = 0; i < tags.length; i++) {
            Element child = doc.createElement(tags[i]);
            child.setTextContent(fault[i]);
            detail.appendChild(child);
        }
        axisFault.addFaultDetail(detail);
        return axisFault;
    }

    /**
     * The namespace and partName arguments are ignored here: any pair gives the biBusHeader of the
     * last reply, or null before one. Axis's Stub returns the response header that has that name.
     */
    public SOAPHeaderElement getResponseHeader(String namespace, String partName) {
        return responseHeader == null ? null : new SOAPHeaderElement(namespace, partName, responseHeader);
    }
}
