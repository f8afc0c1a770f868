package com.ixnetec.cognos.utils;

import com.ixnetec.cognos.CognosClient;

import org.junit.Test;

import static org.junit.Assert.*;

public class CognosUtilsTest {

	@Test
	public void getSearchPathForEachScope() {
		assertEquals("/content", CognosUtils.getSearchPath("/content", CognosClient.SCOPE_OBJECT));
		assertEquals("/content/*", CognosUtils.getSearchPath("/content", CognosClient.SCOPE_ONELEVEL));
		assertEquals("/content/*", CognosUtils.getSearchPath("/content/*", CognosClient.SCOPE_ONELEVEL));
		assertEquals("/content//*", CognosUtils.getSearchPath("/content/", CognosClient.SCOPE_SUBTREE));
		assertEquals("/content//*", CognosUtils.getSearchPath("/content/*", CognosClient.SCOPE_SUBTREE));
	}

	@Test
	public void getSearchPathKeepsTheOption() {
		// A path that already ends in a predicate step is kept as is for the object and one-level
		// scopes. For the subtree scope its last slash is doubled.
		String path = "/content/*[@objectClass='report']";
		assertEquals(path, CognosUtils.getSearchPath(path, CognosClient.SCOPE_OBJECT));
		assertEquals(path, CognosUtils.getSearchPath(path, CognosClient.SCOPE_ONELEVEL));
		assertEquals("/content//*[@objectClass='report']", CognosUtils.getSearchPath(path, CognosClient.SCOPE_SUBTREE));
	}

}
