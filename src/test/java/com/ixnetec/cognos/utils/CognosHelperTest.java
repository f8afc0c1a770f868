/*
 * Checks how CognosHelper picks implementation classes: the default client, an override by system
 * property, a version string, and null for class names that do not exist or do not implement the
 * requested interface.
 */
package com.ixnetec.cognos.utils;

import com.ixnetec.c10.CognosReportPluginImpl;
import com.ixnetec.cognos.CognosClient;

import org.junit.Test;

import static org.junit.Assert.*;

public class CognosHelperTest {

	@Test
	public void getClientByDriver() {
		assertEquals(com.ixnetec.c10.CognosClientImpl.class, CognosHelper.getClient().getClass());
		// The property overrides the default client class. It is cleared in finally so other tests
		// see the default again.
		System.setProperty("com.ixnetec.cognos.CognosClient", "com.ixnetec.c84.CognosClientImpl");
		try {
			assertEquals(com.ixnetec.c84.CognosClientImpl.class, CognosHelper.getClient().getClass());
		} finally {
			System.clearProperty("com.ixnetec.cognos.CognosClient");
		}
		// A class that cannot be loaded gives null, and so does one that is not a CognosClient.
		assertNull(CognosHelper.getClient("com.ixnetec.c9.CognosClientImpl"));
		assertNull(CognosHelper.getClient("java.lang.String"));
	}

	@Test
	public void getClientByVersion() {
		// Version "8.4" selects the c84 client, which keeps the given username and passport
		// without logging on.
		CognosClient client = CognosHelper.getClient("admin", "secret", "Local", "p1", "http://localhost:9300/p2pd/servlet/dispatch", "8.4");
		assertEquals(com.ixnetec.c84.CognosClientImpl.class, client.getClass());
		assertEquals("admin", client.getUsername());
		assertEquals("p1", client.getPassport());
		assertEquals(com.ixnetec.c10.CognosClientImpl.class, CognosHelper.getClient(null, null, null, null, null, null).getClass());
	}

	@Test
	public void getReportPluginByDriver() {
		assertEquals(CognosReportPluginImpl.class, CognosHelper.getReportPlugin().getClass());
		// A client class name given to getReportPlugin yields null.
		assertNull(CognosHelper.getReportPlugin("com.ixnetec.c10.CognosClientImpl"));
	}

}
