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

	public boolean runReport(ContentManagerServiceStub port, ReportServiceStub rport, String path, String format, String locale, Properties params);
	public boolean runSpec(ContentManagerServiceStub port, ReportServiceStub rport, String path, String format, String locale, Properties params);
	public void loadReport(ContentManagerServiceStub port, ReportServiceStub rport, String path, String format, String locale);

	public BaseParameter[] getReportParameters(ReportServiceStub rport,
			String path) throws RemoteException;
	public BaseParameter[] getSpecParameters(ReportServiceStub rport,
			String spec) throws RemoteException;

	public Map queryReportParams(String path, BaseParameter[] params) throws Exception;
	public String queryReportSpec(String path) throws RemoteException;
	public String executeReportSpec(String spec, String path, String format) throws RemoteException ;

	public void setClient(CognosClient client);
	public CognosClient getClient();

	public void setUseEcho(boolean useEcho);
	public boolean isUseEcho();
}
