/*
 * Declares the plugin contract: holding a CognosClient through a setter and getter.
 */
package com.ixnetec.cognos;

public interface CognosPlugin {

	public void setClient(CognosClient client);
	public CognosClient getClient();
	
}
