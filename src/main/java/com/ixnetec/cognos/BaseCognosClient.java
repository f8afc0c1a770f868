/*
 * Supplies the shared Content Manager lookup and the connection and identity state that concrete
 * clients build on. load asks query for a single object and keeps the first hit. query searches at
 * object scope with no paging. search rewrites the path for its scope through
 * CognosUtils.getSearchPath, fills in default properties, sorts and options, then sends one query
 * through a ContentManagerServiceStub. Named plugins are kept in registration order and are bound
 * back to this client when they are added.
 */
package com.ixnetec.cognos;

import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.ContentManagerServiceStub;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.ixnetec.cognos.utils.CognosUtils;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.axis.client.Stub;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract public class BaseCognosClient implements CognosClient {
	static Log log = LogFactory.getLog(BaseCognosClient.class);
	
	public BaseCognosClient() {

	}

	/**
	 * Returns null when the search fails or finds nothing, otherwise the first object returned.
	 */
	public BaseClass load(String path, Stub stub) {
		BaseClass[] result = this.query(path, null, null, null, stub);
		return result != null && result.length > 0 ? result[0] : null;
	}

	public BaseClass[] query(String path, PropEnum[] props, Sort[] sorts,
			QueryOptions options, Stub stub) {
		// Skip and size of 0 mean no paging is set on the options, so the whole match comes back.
		return this.search(path, SCOPE_OBJECT, props, sorts, options, 0, 0, stub);
	}

	public BaseClass[] search(String path, int scope, PropEnum[] props,
			Sort[] sorts, QueryOptions options, long skip, long size, Stub stub) {
		
		// A null stub is replaced by the service getService returns for this name; if that is null
		// too, no query is sent and null is returned.
		if (stub == null)
			stub = this.getService("ContentManagerServiceStub");

        boolean useSortProps = false;
        int sortPropsSize = 0;
        PropEnum[] sortProps = null;
        PropEnum[] searchProps = null;
        BaseClass[] result = null;
        
        String searchPath = CognosUtils.getSearchPath(path, scope);

        // Without requested properties, ask for the five that identify and locate each object.
        if (props == null) {
	        props = new PropEnum[] {
	            PropEnum.searchPath,
	            PropEnum.defaultName,
	            PropEnum.objectClass,
	            PropEnum.storeID,
	            PropEnum.searchPathForURL
	        }; 
	    }

        // An empty array keeps the query from being given a null sort list.
        if (sorts == null) {
        	sorts = new Sort[]{};
        	
        } else if (useSortProps) {
        	sortProps = new PropEnum[sorts.length];

            for(int i = 0; i < sorts.length; i++) {
            	PropEnum pei = sorts[i].getPropName();
                boolean exists = false;
                for(int j = 0; j < props.length; j++) {
                	PropEnum pej = props[j];
                    if(pej.equals(pei)) {
                        exists = true;
                    }
                }
                if(!exists) {
                    sortProps[sortPropsSize++] = pei;
                }
            }
        }

        if (useSortProps && sortProps != null)
        {
	        searchProps = new PropEnum[props.length + sortPropsSize];
	        for (int i=0; i < props.length; i++) {
	            searchProps[i] = props[i];
	        }

	        for (int i=0; i < sortProps.length; i++) {
	            if (sortProps[i] != null)
	                searchProps[props.length + i] = sortProps[i];
	        }
        }
        else
        {
        	searchProps = props;
        }

	    // Caller-supplied options are used as they are, so skip and size are then ignored. Paging
	    // is set only when one of them is positive: skip 20 and size 10 asks for up to ten objects
	    // after the first twenty.
	    if(options == null)
	    {
	    	options = new QueryOptions();
	    	if (skip > 0 || size > 0) {
			    options.setSkipObjects(BigInteger.valueOf(skip));
			    options.setMaxObjects(BigInteger.valueOf(size));
	    	}
	    }

	    if (stub != null)
	    {
	    	try {
	    		// A stub of another type makes this cast throw; like any failure of the call, it
	    		// is logged and null is returned.
	    		ContentManagerServiceStub port = (ContentManagerServiceStub) stub;
	    		result = port.query(new SearchPathMultipleObject(searchPath),
	    				searchProps, sorts, options);
	    		if (result == null)
	    			log.error("content manager service query failed");

	    	} catch(Exception ex) {
	    		log.error("error: ", ex);
	    	}
	    }

	    return result;
	}

    private String gateway;
    private String dispatch;
    private String username;
    private String password;
    private String namespace;
    private String passport;
    private String camid;
    private String fullname;

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getDispatch() {
		return dispatch;
	}

	public void setDispatch(String dispatch) {
		this.dispatch = dispatch;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public String getCamid() {
		return camid;
	}

	/**
	 * camid and fullname have protected setters, so outside this package only subclasses can fill
	 * them in.
	 */
	protected void setCamid(String camid) {
		this.camid = camid;
	}

	public String getFullname() {
		return fullname;
	}

	protected void setFullname(String fullname) {
		this.fullname = fullname;
	}
	
	/**
	 * Example: a camid of CAMID("ns:u:42") yields ns:u:42; a value with neither wrapper is
	 * returned unchanged; a null camid falls back to the username, which may itself be null.
	 */
	public String getUid() {
		String uid = null;
		String camid = this.getCamid();
		if (camid != null) {
			// strip the CAMID(...) wrapper and surrounding quotes
			String camstr = camid;
			if (camid.startsWith("CAMID(") && camid.endsWith(")")) {
				camstr = camid.substring("CAMID(".length(), camid.length() - 1);
			}
			if (camstr.startsWith("\"") && camstr.endsWith("\"")) {
				camstr = camstr.substring(1, camstr.length() - 1);
			}
			uid = camstr;
		}
		if (uid == null)
			uid = this.getUsername();

		return uid;
	}

    /**
     * Raw map from plugin name to CognosPlugin; LinkedHashMap keeps registration order.
     */
    private Map plugins = new LinkedHashMap();
    public void setPlugin(String name, CognosPlugin plugin) {
    	// The plugin is bound to this client before it is stored; registering a second plugin
    	// under the same name replaces the first.
    	plugin.setClient(this);
    	plugins.put(name, plugin);
    }
    
    public CognosPlugin getPlugin(String name) {
    	// An unregistered name gives null.
    	if (plugins.containsKey(name))
    		return (CognosPlugin) plugins.get(name);
    	return null;
    }
    
}
