/*
 * Creates client and report-plugin objects by loading an implementation class by name and calling
 * its no-argument constructor. The class name comes from a system property with a default, or from
 * whether a version is given. Load failures are logged and give null, so every caller must check
 * the result. The credentials overload fills in the loaded client. parseErrorDetails turns an Axis
 * fault into a comma-separated text summary.
 */
package com.ixnetec.cognos.utils;

import com.ixnetec.cognos.CognosClient;
import com.ixnetec.cognos.plugins.CognosReportPlugin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CognosHelper {

	static Log log = LogFactory.getLog(CognosHelper.class);

	public static CognosClient getClient() {
		// A system property named after the CognosClient interface overrides the default
		// implementation class.
		String driver = System.getProperty("com.ixnetec.cognos.CognosClient",
				"com.ixnetec.c10.CognosClientImpl");
		return getClient(driver);
	}

	public static CognosClient getClient(String driver) {
		CognosClient client = null;
		try {
			// The class needs a public no-argument constructor; a class that does not implement
			// CognosClient fails the cast, and every failure is logged and leaves client null.
			client = (CognosClient) Class.forName(driver).newInstance();
		} catch (java.lang.ClassNotFoundException ex) {
			log.error("Cannot initial cognos client: " + driver
					+ ", class not found.");
		} catch (java.lang.ClassCastException ex) {
			log.error("Cannot initial cognos client: " + driver
					+ ", class cast failed.");
		} catch (Exception ex) {
			log.error("Cannot initial cognos client: " + driver + ", "
					+ ex.getMessage(), ex);
		}
		return client;
	}

	public static CognosClient getClient(String username, String password,
			String namespace, String passport, String dispatch, String version) {
		String driver = null;
		// Any non-null version selects the c84 implementation, and its value is never inspected;
		// null selects c10.
		if (version == null) {
			driver = "com.ixnetec.c10.CognosClientImpl";
		} else {
			driver = "com.ixnetec.c84.CognosClientImpl";
		}

		CognosClient client = getClient(driver);
		// Credentials are set only when loading succeeded, so a failed load still returns null.
		if (client != null) {
			client.setUsername(username);
			client.setPassword(password);
			client.setNamespace(namespace);
			client.setDispatch(dispatch);
			client.setPassport(passport);
		}
		return client;
	}

	public static CognosReportPlugin getReportPlugin() {
		// Uses the same override scheme as getClient: the property name matches the interface
		// name.
		String driver = System.getProperty(
				"com.ixnetec.cognos.plugins.CognosReportPlugin",
				"com.ixnetec.c10.CognosReportPluginImpl");
		return getReportPlugin(driver);
	}

	public static CognosReportPlugin getReportPlugin(String driver) {
		CognosReportPlugin reportPlugin = null;
		try {
			reportPlugin = (CognosReportPlugin) Class.forName(driver)
					.newInstance();
		} catch (java.lang.ClassNotFoundException ex) {
			log.error("Cannot initial cognos repor plugin: " + driver
					+ ", class not found.");
		} catch (java.lang.ClassCastException ex) {
			log.error("Cannot initial cognos repor plugin: " + driver
					+ ", class cast failed.");
		} catch (Exception ex) {
			log.error("Cannot initial cognos repor plugin: " + driver + ", "
					+ ex.getMessage(), ex);
		}
		return reportPlugin;
	}
	
	/**
	 * Also prints the stack trace to standard error; an exception that is not an AxisFault gives
	 * an empty string.
	 */
	public static String parseErrorDetails(Exception exception) {
		exception.printStackTrace();
		StringBuffer sb = new StringBuffer();
		if (exception instanceof org.apache.axis.AxisFault) {
			org.apache.axis.AxisFault fault = (org.apache.axis.AxisFault)exception;
			if (fault.getFaultReason() != null) {
				sb.append(fault.getFaultReason());
			}
        	// For each detail element, the first severity, errorCode and messageString text found
        	// is appended in that order, e.g. reason R, severity error and code 12 give "R, error,
        	// 12".
        	org.w3c.dom.Element[] elems = fault.getFaultDetails();
        	for (int i = 0; i < elems.length; i++) {
        		String tags[] = {"severity", "errorCode", "messageString"};
        		for (int j = 0; j < tags.length; j++) {
	        		org.w3c.dom.NodeList nl = elems[i].getElementsByTagName(tags[j]);
	            	if (nl != null && nl.getLength() > 0) {
	            		// The separator is added only when text is already present, so the result
	            		// never starts with a comma.
	            		if (sb.length() > 0) {
	            			sb.append(", ");
	            		}
	            		sb.append(nl.item(0).getTextContent());
	            	}
        		}
        	}
		}
		return sb.toString();
	}
	
}
