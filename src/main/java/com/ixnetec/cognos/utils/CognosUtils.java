package com.ixnetec.cognos.utils;

import com.ixnetec.cognos.CognosClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CognosUtils {

	static Log log = LogFactory.getLog(CognosUtils.class);

	public static String getSearchPath(String path, int scope)
	{
		// Object scope, or an unknown value, returns the path unchanged.
		if (scope != CognosClient.SCOPE_ONELEVEL && scope != CognosClient.SCOPE_SUBTREE)
			return path;
		
		String rPath = path;
		String rOpts = getSearchOpts(rPath);
		if (!"".equals(rOpts)) {
			rPath = rPath.substring(0, rPath.lastIndexOf(rOpts));
		}
		
        String ePath = null;
        if (scope == CognosClient.SCOPE_ONELEVEL) {
        	ePath = "*";
        } else  if (scope == CognosClient.SCOPE_SUBTREE) {
            ePath = "/*";
        }
		
        if (ePath != null)
        {
	        if (rPath.endsWith("/*"))
	        	rPath = rPath.substring(0, rPath.length() - "/*".length()) + "/";
	        if (!rPath.endsWith("/"))
	        	rPath = rPath + "/";
	        rPath = rPath + ePath;
        }
		
        if (!"".equals(rOpts)) {
        	rPath = rPath + rOpts;
        }
        
    	return rPath;
	}
	
	 public static String getSearchOpts(String path)
	 {
		 String rOpts = "";
		 if (path.matches("^(.*)\\/\\*\\[(.*)\\]$")) {
			 rOpts = path.substring(path.lastIndexOf("/*") + "/*".length());
		 }
		 return rOpts;
     }
	
}
