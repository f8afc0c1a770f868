/*
 * Declares the operations a report plugin offers: running a stored report or an ad hoc spec,
 * reading a report's or spec's parameters, fetching a spec by path and executing one with
 * parameters. It also holds a link to its owning client.
 */
package com.ixnetec.cognos.plugins;

import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.cognos.developer.schemas.bibus._3.ContentManagerServiceStub;
import com.cognos.developer.schemas.bibus._3.ReportServiceStub;
import com.ixnetec.cognos.CognosClient;
import com.ixnetec.cognos.CognosPlugin;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

public interface CognosReportPlugin extends CognosPlugin {

	public boolean runReport(ContentManagerServiceStub cmStub, ReportServiceStub repStub, String path, String params, String saveAs, Properties props);
	public boolean runSpec(ContentManagerServiceStub cmStub, ReportServiceStub repStub, String specXml, String params, String saveAs, Properties props);
	public void loadReport(ContentManagerServiceStub cmStub, ReportServiceStub repStub, String path, String params, String saveAs);

	public BaseParameter[] getReportParameters(ReportServiceStub repStub,
			String path) throws RemoteException;
	public BaseParameter[] getSpecParameters(ReportServiceStub repStub,
			String specXml) throws RemoteException;

	public Map queryReportParams(String specXml, BaseParameter[] parameters) throws Exception;
	public String queryReportSpec(String path) throws RemoteException;
	public String executeReportSpec(String specXml, String params, String saveType) throws RemoteException ;

	/**
	 * BaseCognosClient.setPlugin calls this with itself before registering the plugin, so
	 * getClient returns that client.
	 */
	public void setClient(CognosClient client);
	public CognosClient getClient();

	public void setUseEcho(boolean useEcho);
	public boolean isUseEcho();
}
