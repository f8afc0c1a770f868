/*
 * Declares what every client offers: getting service stubs, registering plugins, logging on and
 * off, loading and searching content, holding connection settings and user identity, and building
 * tree or table views of content. BaseCognosClient implements the search, settings and plugin
 * parts; the rest is left to concrete clients.
 */
package com.ixnetec.cognos;

import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.Sort;

import java.net.MalformedURLException;
import java.util.List;

import javax.security.auth.login.LoginException;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;

public interface CognosClient {

	/**
	 * Numeric search scopes: the object itself, its direct children, or everything below it.
	 */
	static public final int SCOPE_OBJECT = 0;
	static public final int SCOPE_ONELEVEL = 1;
	static public final int SCOPE_SUBTREE = 2;

	/**
	 * String forms paired by name with the numeric scopes; the shown search code uses only the int
	 * values.
	 */
	static public final String SCOPE_S_OBJECT = "base";
	static public final String SCOPE_S_ONELEVEL = "one";
	static public final String SCOPE_S_SUBTREE = "sub";

	public Stub getService(String name);
	public Stub getService(String name, boolean isNewConversation, String RSGroup);
	public CognosPlugin getPlugin(String name);
	public void setPlugin(String name, CognosPlugin plugin);

	public void logon() throws LoginException;
	public void logoff();

	public BaseClass load(String path, Stub stub);
	public BaseClass[] query(String path, PropEnum[] props, Sort[] sorts,
			QueryOptions options, Stub stub);
	/**
	 * skip and size page the result only when no QueryOptions are passed; a null stub asks the
	 * client for its content manager service.
	 */
	public BaseClass[] search(String path, int scope, PropEnum[] props,
			Sort[] sorts, QueryOptions options, long skip, long size, Stub stub);

	public String getGateway();
	public void setGateway(String gateway);
	public String getDispatch();
	public void setDispatch(String dispatch);
	public String getUsername();
	public void setUsername(String username);
	public String getPassword();
	public void setPassword(String password);
	public String getNamespace();
	public void setNamespace(String namespace);
	public String getPassport();
	public void setPassport(String passport);
	public String getCamid();
	public String getFullname();
	public String getUid();
	
	public BiBusHeader getBiBus();
	
	public void resetDispatch(String dispatch) throws MalformedURLException,
			ServiceException;

	public void reconnect(String passport) throws LoginException;
	
	public List getTree(String path, int deep);
	public List getTree(String path, Sort[] sorts, int deep);
	public String[][] getData(String path, long skip, long size);
	public String[][] getData(String path, int scope, Sort[] sorts, long skip, long size);
	public String formatQueryPath(String path);
	public String parseQueryPath(String path);

}
