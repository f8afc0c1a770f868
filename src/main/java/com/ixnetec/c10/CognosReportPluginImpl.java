/*
 * Runs reports on a Cognos report service through SOAP stubs, either by content-store search path
 * or by an inline XML specification, and writes the output pages to a file or returns them as XML
 * text. The two public run entry points map the save file's extension to an output format, build
 * run options and parameter values, and hand off to the protected runReport. That method calls run
 * or runSpecification and takes the output detail from a complete reply, after which a saveAs
 * method for the format writes the file. Parameter lookup asks the service for a report's or
 * spec's parameters, polling until the conversation completes, then reads the spec XML with XPath
 * to describe each prompt; for prompts bound to a query it builds and runs a minimal list spec to
 * fetch the choice values. The client and echo flag are instance state set through setters, and
 * the client must be set before any call that fetches a service, URL or content object from it.
 */
package com.ixnetec.c10;

import com.cognos.developer.schemas.bibus._3.AsynchDetail;
import com.cognos.developer.schemas.bibus._3.AsynchDetailParameters;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportObject;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportStatus;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportStatusEnum;
import com.cognos.developer.schemas.bibus._3.AsynchOptionEnum;
import com.cognos.developer.schemas.bibus._3.AsynchOptionInt;
import com.cognos.developer.schemas.bibus._3.AsynchReply;
import com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.cognos.developer.schemas.bibus._3.AsynchSecondaryRequest;
import com.cognos.developer.schemas.bibus._3.AsynchSpecification;
import com.cognos.developer.schemas.bibus._3.AuthoredReport;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.cognos.developer.schemas.bibus._3.ContentManagerServiceStub;
import com.cognos.developer.schemas.bibus._3.Graphic;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.Output;
import com.cognos.developer.schemas.bibus._3.OutputEncapsulationEnum;
import com.cognos.developer.schemas.bibus._3.Parameter;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.ParmValueItem;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.ReportServiceReportSpecification;
import com.cognos.developer.schemas.bibus._3.ReportServiceStub;
import com.cognos.developer.schemas.bibus._3.RunOptionBoolean;
import com.cognos.developer.schemas.bibus._3.RunOptionEnum;
import com.cognos.developer.schemas.bibus._3.RunOptionOutputEncapsulation;
import com.cognos.developer.schemas.bibus._3.RunOptionStringArray;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.SimpleParmValueItem;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.cognos.developer.schemas.bibus._3.Specification;
import com.ixnetec.cognos.CognosClient;
import com.ixnetec.cognos.plugins.CognosReportPlugin;
import com.ixnetec.cognos.utils.CognosHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.axis.AxisFault;
import org.apache.axis.encoding.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Cognos Reporting Util
 *
 */
public class CognosReportPluginImpl implements CognosReportPlugin {

	/**
	 * Shared logger for every instance; several debug and info calls below only fire when useEcho
	 * is true, while errors are always logged.
	 */
	static Log log = LogFactory.getLog(CognosReportPluginImpl.class);
	
	/**
	 * Source of the ContentManager and Report stubs, the gateway and dispatch URLs, and
	 * content-store queries; it stays null until setClient is called.
	 */
	private CognosClient client;
	
	/**
	 * Exact, case-sensitive name match over the reply's secondary requests (compareTo returning 0
	 * means equal strings); the array must be non-null, since its length is read directly.
	 */
	protected static boolean hasSecondaryRequest(AsynchReply response, String secondaryRequest) {
		
		AsynchSecondaryRequest[] secondaryRequests = response.getSecondaryRequests();
		for (int i = 0; i < secondaryRequests.length; i++) {
			if (secondaryRequests[i].getName().compareTo(secondaryRequest) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts true; it gates the debug tracing of report path and spec in runReport and the "save
	 * type" and "Writing report output" info lines of most writers.
	 */
	private boolean useEcho = true;
	
	/**
	 * Convert a parameter string of the form a=1|b=2|c=3 into parameter values.
	 * 
	 * @param params the parameter string.
	 * @return the parameter values.
	 */
	protected ParameterValue[] _convertParameterValues(String params) 
	{
		// paramString starts as params, so if the UTF-8 round trip below fails, the original text
		// is still split.
		String paramString = params;
		ParameterValue[] parameters = null;

		if (params != null) {

			try {
				paramString = new String(params.getBytes("UTF-8"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				log.error("resolve parameter failed: " + params);
			}

			// split takes a regex, so the bar is escaped. Example: "a=1|b=2|c" gives ["a=1",
			// "b=2", "c"]; "c" has no value and is skipped, so two ParameterValues result.
			String[] pm = paramString.split("\\|");

			// Sized for the worst case, in which every entry is valid; count tracks how many slots
			// are really filled.
			parameters = new ParameterValue[pm.length];
			int count = 0;
			if (pm.length > 0) {
				for (int i = 0; i < pm.length; i++) {
					// Only the text before the first "=" and the text after it, up to any second
					// "=", are used: "a=1=2" yields name "a", value "1". "a=" splits to one
					// element because split drops trailing empty strings, so it is skipped.
					String[] tempParameter = pm[i].split("=");
					if (tempParameter.length > 1) {
						// Each parameter gets a single inclusive simple value whose use and
						// display text are identical.
						SimpleParmValueItem item = new SimpleParmValueItem();
						item.setUse(tempParameter[1]);
						item.setDisplay(tempParameter[1]);
						item.setInclusive(true);

						ParmValueItem[] pvi = new ParmValueItem[1];
						pvi[0] = item;

						parameters[count] = new ParameterValue();
						parameters[count].setName(tempParameter[0]);
						parameters[count].setValue(pvi);
						count++;
					}

				}
			}
			// Trims the unused tail so no null slots reach the service. An empty input string
			// splits to [""], which is skipped, so the result has length zero.
			parameters = Arrays.copyOf(parameters, count);
		} else {
			// A null parameter string yields an empty array rather than null, so the result can be
			// passed straight to run or getParameters.
			parameters = new ParameterValue[0];
		}

		return parameters;
	}

	/**
	 * Build the default run options for the given output format.
	 * 
	 * @param saveType the output format, XML when null.
	 * @return the run options.
	 */
	protected Option[] _defaultRunOptions(String saveType) 
	{
		// A null format falls back to XML, the format executeReportSpec reads back as text pages.
		if (saveType == null)
			saveType = "XML";

		Option[] runOptions = null;

		// saveOutput is false and the output format list holds just the one requested format.
		RunOptionBoolean saveOutput = new RunOptionBoolean();
		saveOutput.setName(RunOptionEnum.saveOutput);
		saveOutput.setValue(false);

		RunOptionStringArray outputFormat = new RunOptionStringArray();
		outputFormat.setName(RunOptionEnum.outputFormat);
		outputFormat.setValue(new String[] { saveType });

		// Encapsulation none makes the pages come back as plain strings; the writers then either
		// write them as text or Base64-decode them, depending on the extension.
		RunOptionOutputEncapsulation outputEncapsulation = new RunOptionOutputEncapsulation();
		outputEncapsulation.setName(RunOptionEnum.outputEncapsulation);
		outputEncapsulation.setValue(OutputEncapsulationEnum.none);

		// Both wait thresholds are zero. runReport never polls with wait, so it only finds output
		// when the first reply already has complete status.
		AsynchOptionInt primaryWait = new AsynchOptionInt();
		primaryWait.setName(AsynchOptionEnum.primaryWaitThreshold);
		primaryWait.setValue(0);

		AsynchOptionInt secondaryWait = new AsynchOptionInt();
		secondaryWait.setName(AsynchOptionEnum.secondaryWaitThreshold);
		secondaryWait.setValue(0);

		// Prompting is off, so parameters the caller omits are not asked for interactively.
		RunOptionBoolean prompt = new RunOptionBoolean();
		prompt.setName(RunOptionEnum.prompt);
		prompt.setValue(false);

		// Six options in a fixed order: save flag, format, encapsulation, the two wait thresholds
		// and prompt.
		runOptions = new Option[] { saveOutput, outputFormat,
				outputEncapsulation, primaryWait, secondaryWait, prompt };

		return runOptions;
	}

	/**
	 * Replace every occurrence of pattern in str.
	 * 
	 * @param str
	 * @param pattern
	 * @param replace
	 * @return the replaced string.
	 */
	public final String _replaceSubstring(String str, String pattern,
			String replace) 
	{
		int strLen = str.length();
		int patternLen = pattern.length();
		int start = 0, end = 0;

		StringBuffer result = new StringBuffer(strLen);
		// The buffer holds the whole string, so any slice between matches fits at offset 0.
		char[] chars = new char[strLen];

		// pattern must be non-empty, because start only advances by the pattern's length after
		// each match.
		while ((end = str.indexOf(pattern, start)) >= 0) {
			str.getChars(start, end, chars, 0);
			result.append(chars, 0, end - start).append(replace);
			start = end + patternLen;
		}

		// Appends whatever follows the last match, or the whole string when nothing matched.
		str.getChars(start, strLen, chars, 0);
		result.append(chars, 0, strLen - start);
		return result.toString();
	}

	/**
	 * Get cognos plugin client.
	 * 
	 * @return the client
	 */
	@Override
	public CognosClient getClient() 
	{
		return client;
	}

	/**
	 * Get use echo flag.
	 * 
	 * @return the useEcho
	 */
	@Override
	public boolean isUseEcho() 
	{
		return useEcho;
	}

	/**
	 * Load a report with given parameters.
	 *
	 * @param cmStub
	 * @param repStub
	 * @param path
	 * @param params
	 * @param saveAs
	 */
	@Override
	public final void loadReport(ContentManagerServiceStub cmStub,
			ReportServiceStub repStub, 
			String path, 
			String params, 
			String saveAs) 
	{
		// Runs by path with no Properties, so failure detail only reaches the log. A false result
		// is logged at info, any exception at error, and nothing is thrown to the caller.
		try{
			boolean run_result = runReport(cmStub, repStub, path, params, saveAs, null);

			if (!run_result){
				log.info("generate report [" + path + "] failed");
			}
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Check whether the report output is ready to be fetched.
	 * 
	 * @param response
	 * @return
	 */
	protected boolean outputIsReady(AsynchReply response) {
		// Ready only when some detail is a report status of responseReady and the reply also
		// offers a getOutput secondary request; getDetails is re-read on each check.
		for (int i = 0; i < response.getDetails().length; i++) {
			if (response.getDetails()[i] instanceof AsynchDetailReportStatus)
				if (((AsynchDetailReportStatus) response.getDetails()[i])
						.getStatus() == AsynchDetailReportStatusEnum.responseReady)
					if (hasSecondaryRequest(response, "getOutput"))
						return true;
		}
		return false;
	}

	/**
	 * @see com.ixnetec.cognos.plugins.CognosReportPlugin#queryReportSpec(java.lang.String)
	 */
	@Override
	public final String queryReportSpec(String path) throws RemoteException {

		String spec = null;

		// A fresh Report stub is fetched from the client on every call, so setClient must have run
		// first.
		ReportServiceStub repStub = (ReportServiceStub) getClient().getService("Report", true, "");

		// Empty parameter and option arrays are passed instead of null.
		AsynchReply response = repStub.query(new SearchPathSingleObject(path), new ParameterValue[0], new Option[0]);

		// Polls wait with the primary request until the conversation completes. There is no delay
		// or attempt limit, so the loop runs for as long as the service keeps answering with
		// another status.
		if (!response.getStatus().equals(AsynchReplyStatusEnum.conversationComplete)) {
			while (!response.getStatus().equals(AsynchReplyStatusEnum.conversationComplete)) {
	
				response = repStub.wait(response.getPrimaryRequest(), new ParameterValue[0], new Option[0]);
			}
		}
		
		// The first AsynchDetailReportObject found supplies the spec and foundSpec stops the loop;
		// if there is none, null is returned.
		boolean foundSpec = false;
		AsynchDetail[] ads = response.getDetails();
		for (int x = 0; x < ads.length && !foundSpec; x++)
			if (ads[x] instanceof AsynchDetailReportObject) {
				AsynchDetailReportObject adro = (AsynchDetailReportObject) ads[x];
				foundSpec = true;
				AuthoredReport report = adro.getReport();
				spec = report.getSpecification().getValue();
			}
		
		return spec;
	}

	/**
	 * Run a report specification; for XML output the pages are returned,
	 * other formats are saved as HTML.
	 * 
	 * @param specXml
	 * @param params
	 * @param saveType
	 * @return the XML output, or null.
	 */
	@Override
	public final String executeReportSpec(String specXml, String params, String saveType) {
		
		// A null format means XML, which is returned as text; any other format is written to a
		// temp HTML file and the method returns null.
		String respXml = null;
		if(saveType == null)
			saveType = "XML";

		// Both stubs are fetched outside the try, so a missing client fails here rather than being
		// logged below.
		ContentManagerServiceStub cmStub = (ContentManagerServiceStub) client.getService("ContentManager");
		ReportServiceStub repStub = (ReportServiceStub) client.getService("Report", true, "");

		try {
			Option[] runOptions = _defaultRunOptions(saveType);

			ParameterValue[] parameters = _convertParameterValues(params);
			
			Specification spec = new Specification();
			spec.set_value(specXml);
			
			ReportServiceReportSpecification rptSpec = new ReportServiceReportSpecification();
			rptSpec.setValue(spec);
			
			// No save path is given; the spec object sends runReport down its runSpecification
			// branch.
			AsynchDetailReportOutput reportOutput = runReport(rptSpec, parameters, runOptions, null, repStub, cmStub);
			if(reportOutput != null){
				if("XML".equals(saveType)){
					String[] data = reportOutput.getOutputPages();
					StringBuffer sb = new StringBuffer();
					// Pages are concatenated in order into one XML string.
					for(int idx=0; idx<data.length; idx++) {
						
						// getBytes and new String both use the platform default charset, so the
						// page text passes through that encoding and back.
						String page = new String(data[idx].getBytes());
						sb.append(page);
						
					}
					respXml = sb.toString();
				}else{
					// Other formats go through saveAsHTML with a null path, which picks a
					// timestamped file in the temp directory.
					saveAsHTML(reportOutput, cmStub, null);	
				}
			}
			
		} catch (AxisFault ex) {	
			log.error("load spec error: ", ex);
		} catch (RemoteException ex) {
			log.error("load spec error: ", ex);
		} catch (Exception ex) {
			log.error("load spec error: ", ex);
		}
		
		return respXml;
			
	}
	
	/**
	 * Save the report graphic to the temp folder and point the first image of the output at it.
	 * 
	 * @param reportOutput
	 * @return
	 * @throws java.io.IOException
	 */
	public String replaceLocalGraphicsInOutput(
			AsynchDetailReportOutput reportOutput) throws IOException {

		// This local holds the same object as the field and is read through getClient.
		CognosClient client = getClient();
		
		try {
			// Uses the first output object's search path; saveAsciiOutput only calls this when
			// that array is non-empty.
			String graphicSearchPath = reportOutput.getOutputObjects()[0]
					.getSearchPath().getValue();
			// Only the search path property is requested; the result is used to confirm that the
			// object is an Output.
			BaseClass[] bcGraphic = client.query(graphicSearchPath,
					new PropEnum[] { PropEnum.searchPath },
					new Sort[0], new QueryOptions(), null);

			Output out = null;
			// If nothing comes back or the first object is not an Output, an empty string is
			// returned and the caller writes an empty file.
			if ((bcGraphic.length > 0)
					&& (bcGraphic[0] instanceof Output))
				out = (Output) bcGraphic[0];
			else {
				return "";
			}
			// Queries the Output's child graphic with its data and data type and takes the first
			// result without a length check.
			Graphic g = (Graphic) client.query(
					out.getSearchPath().getValue() + "/graphic",
					new PropEnum[] { PropEnum.searchPath,
							PropEnum.data, PropEnum.dataType },
					new Sort[0], new QueryOptions(), null)[0];

			// A fixed file name in the temp directory, so each call overwrites the previous
			// graphic.
			String graphicFile = System.getProperty("java.io.tmpdir")
					+ System.getProperty("file.separator")
					+ "graphicToDisplay.png";

			File gFile = new File(graphicFile);
			FileOutputStream fos = new FileOutputStream(gFile);
			// The stream is closed in finally even if the write fails.
			try {
				fos.write(g.getData().getValue());
				fos.flush();
			} finally {
				fos.close();
			}

			// Only the first page is rewritten and returned.
			String[] pages = reportOutput.getOutputPages();
			String html = pages[0];

			String start = null;
			String end = null;
			// Only the first img tag is replaced, and its attributes are dropped. Example: "a<img
			// src='x' width=2>b" becomes "a<img src='file:/tmp/graphicToDisplay.png'>b", with the
			// URI taken from the saved file.
			int index = html.indexOf("<img", 0);
			if (index >= 0) {
				start = html.substring(0, index);
				end = html.substring(html.indexOf(">", index) + 1);

				html = start + "<img src='" + gFile.toURI() + "'>" + end;
			}

			return html;
		} catch (RemoteException ex) {
			log.error("replaceLocalGraphicsInOutput errors: ", ex);
			throw ex;
		} catch (Exception ex) {
			log.error("replaceLocalGraphicsInOutput errors: ", ex);
			throw new IOException("replaceLocalGraphicsInOutput errors: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Run a report given by path or by specification.
	 * 
	 * @param report
	 * @param parameters
	 * @param runOptions
	 * @param saveAs
	 * @param reportStub
	 * @param cmStub
	 * @return the report output, or null.
	 * @throws java.lang.Exception
	 */
	protected AsynchDetailReportOutput runReport(Object report, 
			ParameterValue[] parameters,
			Option[] runOptions,
			String saveAs, 
			ReportServiceStub reportStub, 
			ContentManagerServiceStub cmStub) 
		throws Exception 
	{
		// report must be either a String search path or an AsynchSpecification; any other type
		// falls into the first branch and fails at the String cast.
		AsynchReply res = null;

		AsynchDetailReportOutput reportOutput = null;

		try {

			// The type check chooses between the path call and the specification call; both
			// receive the same parameters and options.
			if (!(report instanceof AsynchSpecification)) { //load report from path
				String reportPath = (String) report;
				if (log.isDebugEnabled() && useEcho) {
					log.debug("report_path: " + reportPath);
				}
				// Runs the stored report found at the search path.
				res = reportStub.run(new SearchPathSingleObject(reportPath),
						parameters, runOptions);

			} else if (report instanceof AsynchSpecification) { //load spec
				AsynchSpecification reportSpec = (AsynchSpecification) report;

				if (log.isDebugEnabled() && useEcho) {
					log.debug("report_spec: " + reportSpec.getValue().get_value());
				}
				// Runs the inline specification without storing it in the content store first.
				res = reportStub.runSpecification(
						reportSpec, parameters, runOptions);
			} else {
				return null;
			}

			if (log.isDebugEnabled() && useEcho) {
				log.debug("report_job: done");
			}

			if (res != null) {
				// Only a reply with complete status is inspected; any other status returns null,
				// which callers treat as no output.
				if (res.getStatus() == AsynchReplyStatusEnum.complete) {
					for (int i = 0; i < res.getDetails().length; i++) {
						// The first AsynchDetailReportOutput is returned at once; any details
						// after it are ignored.
						if (res.getDetails()[i] instanceof AsynchDetailReportOutput) {
							reportOutput = (AsynchDetailReportOutput) res
									.getDetails()[i];
							return reportOutput;
						}
					}

				}
			}

		} finally {
			if (res != null) {
				res = null;
			}
		}
		
		return reportOutput;
	}
	
	/**
	 * Load report with parameter.
	 *
	 * @param cmStub the ContentManagerServiceStub instance.
	 * @param repStub the ReportServiceStub instance.
	 * @param path the report path.
	 * @param params the report parameters.
	 * @param saveAs save the report into given file.
	 * @param props receives the "run.errors" message on failure.
	 * @return successful into true, otherwise false.
	 */
	@Override
	public synchronized boolean runReport(ContentManagerServiceStub cmStub,
			ReportServiceStub repStub, 
			String path, 
			String params, 
			String saveAs, 
			Properties props) 
	{

		// Stays false unless the run and the save both finish without an exception.
		boolean run_result = false;

		// get save type
		String saveType = "HTML";
		// Lowercased suffix match. Example: "Out.XLSX" becomes "out.xlsx", fails ".xls" and
		// matches ".xlsx", giving spreadsheetML. Unlisted suffixes and a null saveAs keep HTML.
		if (saveAs != null) {
			if (saveAs.toLowerCase().endsWith(".pdf")) {
				saveType = "PDF";
			} else if (saveAs.toLowerCase().endsWith(".csv")) {
				saveType = "CSV";
			} else if (saveAs.toLowerCase().endsWith(".xls")) {
				saveType = "XLS";
			} else if (saveAs.toLowerCase().endsWith(".xlwa")) {
				saveType = "XLWA";
			} else if (saveAs.toLowerCase().endsWith(".xlsx")) {
				saveType = "spreadsheetML";
			} else if (saveAs.toLowerCase().endsWith(".xml")) {
				saveType = "XML";
			} else if (saveAs.toLowerCase().endsWith(".mht")) {
				saveType = "MHT";
			} else if (saveAs.toLowerCase().endsWith(".htmlf")) {
				saveType = "HTMLFragment";
			} else if (saveAs.toLowerCase().endsWith(".sxls")) {
				saveType = "singleXLS";
			}
	
			if (isUseEcho()) {
				log.info("save type: " + saveType);
			}
		}

		// Missing stubs are fetched from the client, so callers may pass null for either one.
		if (cmStub == null)
			cmStub = (ContentManagerServiceStub) client.getService("ContentManager");
		
		if (repStub == null)
			repStub = (ReportServiceStub) client.getService("Report", true, "");

		// If a stub still cannot be obtained, "run.errors" is filled when props is given and false
		// is returned without running.
		if (repStub == null || cmStub == null) {
			String errorMessage = "Can not initial ContentManagerService or ReportService instance";
			if(props != null){
				props.setProperty("run.errors", errorMessage);	
			}
			log.error(errorMessage);
			return run_result;
		}
		
		try {
			String reportPath = path;
			// The chosen format drives both the requested output format and the writer picked
			// below.
			Option[] runOptions = _defaultRunOptions(saveType);
			ParameterValue[] parameters = _convertParameterValues(params);

			AsynchDetailReportOutput reportOutput = runReport(reportPath, parameters, runOptions, saveAs,
					repStub, cmStub);

			// A null output, for example when the reply was not complete, skips saving but still
			// counts as success.
			if (reportOutput != null) {
				if (saveType.equals("PDF")) {
					saveAsPDF(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("CSV")) {
					saveAsCSV(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("XML")) {
					saveAsXML(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("XLS")) {
					saveAsXLS(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("spreadsheetML")) {
					saveAsXLSX(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("XLWA")) {
					saveAsXLWA(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("MHT")) {
					saveAsMHT(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("HTMLFragment")) {
					saveAsHTMLFragment(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("singleXLS")) {
					saveAsSingleXLS(reportOutput, cmStub, saveAs);
				} else {
					saveAsHTML(reportOutput, cmStub, saveAs);
				}
			}
			
			// Only reached when no exception was thrown by the run or the writer.
			run_result = true;
		} catch (AxisFault ex) {
			
			if(props != null){
				// SOAP faults store the detail text that CognosHelper extracts from the fault; the
				// other handlers use the exception message.
				props.setProperty("run.errors", "cognos soap error: " + CognosHelper.parseErrorDetails(ex));
			}
			
			log.error("load report error: ", ex);
		} catch (RemoteException ex) {
			
			if(props != null){
				props.setProperty("run.errors", "load soap error: " + ex.getMessage());
			}
			
			log.error("load report error: ", ex);
		} catch (Exception ex) {
			
			if(props != null){
				props.setProperty("run.errors", "load report error: " + ex.getMessage());
			}
			
			log.error("load report error: ", ex);
		}

		return run_result;
	}

	/**
	 * Load report specification with parameters.
	 *
	 * @param cmStub the ContentManagerServiceStub instance.
	 * @param repStub the ReportServiceStub instance.
	 * @param specXml the report specification xml content.
	 * @param params the parameters string format: a=1|b=2|c=3
	 * @param saveAs the output file name or full path.
	 * @param props receives the "run.errors" message on failure.
	 * @return successful into true, otherwise false.
	 */
	@Override
	public synchronized boolean runSpec(ContentManagerServiceStub cmStub,
			ReportServiceStub repStub, 
			String specXml, 
			String params, 
			String saveAs, 
			Properties props) 
	{

		// Mirrors the path-based runReport, except that the spec XML is wrapped and run with
		// runSpecification; both methods lock this instance, so only one run happens at a time per
		// plugin.
		boolean run_result = false;

		// get save type
		String saveType = "HTML";
		// Same suffix-to-format mapping as runReport: for example "a.htmlf" gives HTMLFragment and
		// "a.sxls" gives singleXLS.
		if (saveAs != null) {
			if (saveAs.toLowerCase().endsWith(".pdf")) {
				saveType = "PDF";
			} else if (saveAs.toLowerCase().endsWith(".csv")) {
				saveType = "CSV";
			} else if (saveAs.toLowerCase().endsWith(".xls")) {
				saveType = "XLS";
			} else if (saveAs.toLowerCase().endsWith(".xlwa")) {
				saveType = "XLWA";
			} else if (saveAs.toLowerCase().endsWith(".xlsx")) {
				saveType = "spreadsheetML";
			} else if (saveAs.toLowerCase().endsWith(".xml")) {
				saveType = "XML";
			} else if (saveAs.toLowerCase().endsWith(".mht")) {
				saveType = "MHT";
			} else if (saveAs.toLowerCase().endsWith(".htmlf")) {
				saveType = "HTMLFragment";
			} else if (saveAs.toLowerCase().endsWith(".sxls")) {
				saveType = "singleXLS";
			}
	
			if (isUseEcho()) {
				log.info("save type: " + saveType);
			}
		}
		
		// Missing stubs are fetched from the client before the null check below.
		if (cmStub == null)
			cmStub = (ContentManagerServiceStub) client.getService("ContentManager");
		
		if (repStub == null)
			repStub = (ReportServiceStub) client.getService("Report", true, "");

		if (cmStub == null || repStub == null) {
			String errorMessage = "Can not initial ContentManagerService or ReportService instance";
			if(props != null){
				props.setProperty("run.errors", errorMessage);	
			}
			log.error(errorMessage);
			return run_result;
		}
		
		try {
			Option[] runOptions = _defaultRunOptions(saveType);
			ParameterValue[] parameters = _convertParameterValues(params);
			
			// The raw XML is wrapped in a Specification and then in a
			// ReportServiceReportSpecification, an AsynchSpecification subtype, so runReport takes
			// its runSpecification branch.
			Specification spec = new Specification();
			spec.set_value(specXml);
			
			ReportServiceReportSpecification rptSpec = new ReportServiceReportSpecification();
			rptSpec.setValue(spec);

			AsynchDetailReportOutput reportOutput = runReport(rptSpec, parameters, runOptions, saveAs, repStub, cmStub);
			
			// Same writer dispatch as runReport; HTML is the fallback for any format not listed.
			if (reportOutput != null) {
				if (saveType.equals("PDF") ) {
					saveAsPDF(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("CSV") ){
					saveAsCSV(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("XML")) {
					saveAsXML(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("XLS") ){
					saveAsXLS(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("spreadsheetML") ){
					saveAsXLSX(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("XLWA") ){
					saveAsXLWA(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("MHT") ){
					saveAsMHT(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("HTMLFragment") ){
					saveAsHTMLFragment(reportOutput, cmStub, saveAs);
				} else if (saveType.equals("singleXLS") ){
					saveAsSingleXLS(reportOutput, cmStub, saveAs);
				} else {
					saveAsHTML(reportOutput, cmStub, saveAs);
				}
			}
			
			run_result = true;
		} catch (AxisFault ex) {
			
			if(props != null){
				props.setProperty("run.errors", "cognos soap error: " + CognosHelper.parseErrorDetails(ex));
			}
			
			log.error("load report error: ", ex);
		} catch (RemoteException ex) {
			
			if(props != null){
				props.setProperty("run.errors", "load soap error: " + ex.getMessage());
			}
			
			log.error("load report error: ", ex);
		} catch (Exception ex) {
			
			if(props != null){
				props.setProperty("run.errors", "load report error: " + ex.getMessage());
			}
			
			log.error("load report error: ", ex);
		}

		return run_result;
	}

	/**
	 * Save cognos report output into file type with specified extension.
	 * 
	 * @param reportOutput the report output object.
	 * @param cmStub the ContentManagerServiceStub instance.
	 * @param saveAs the full path of saved file.
	 * @param extension the file extension including the dot.
	 * @throws IOException
	 */
	public final void saveAsAny(AsynchDetailReportOutput reportOutput, 
			ContentManagerServiceStub cmStub, 
			String saveAs, 
			String extension) 
		throws IOException 
	{
		// default save to tmp path
		String savePath = System.getProperty("java.io.tmpdir",
				"c:" + System.getProperty("file.separator") + "temp");
		// The default name is "c8temp" plus the current milliseconds plus the extension, so the
		// extension should include its leading dot.
		String saveName = "c8temp" + System.currentTimeMillis() + extension;

		File saveFile = null;

		// A given path is made absolute; its parent becomes the folder to create and the name is
		// kept as given.
		if (saveAs != null) {
			saveFile = new File(saveAs).getAbsoluteFile();
			savePath = saveFile.getParent() + File.separator;
			saveName = saveFile.getName();
		} else {
			saveFile = new File(savePath, saveName);
		}

		// create tmp folder
		File dir = new File(savePath);
		// Missing folders are created before the stream is opened.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String[] data = reportOutput.getOutputPages();

		FileOutputStream fs = new FileOutputStream(saveFile);

		byte[] binaryOutput = null;

		try {
			for (int idx = 0; idx < data.length; idx++) {
				// Pages for .xml, .xlwa and .xls are written as platform-encoded text; all other
				// extensions are Base64-decoded first.
				if ((extension.equals(".xml")) || (extension.equals(".xlwa")) || (extension.equals(".xls"))) {
					fs.write(data[idx].getBytes());
				} else {
					binaryOutput = Base64.decode(data[idx]);
					// A page that decodes to null is skipped instead of aborting the write.
					if (binaryOutput != null) {
						fs.write(binaryOutput);
					}
				}
			}

			// Flushed and closed in finally, so the file handle is released even if a write
			// throws.
			fs.flush();
		} finally {
			fs.close();
		}

		if (isUseEcho()) {
			log.info("Writing report output to " + saveFile + "...");
		}
	}

	/**
	 * Save the first page of a text report output into a file.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @param extension
	 * @throws IOException
	 */
	public final void saveAsciiOutput(AsynchDetailReportOutput reportOutput, 
			ContentManagerServiceStub cmStub, 
			String saveAs, 
			String extension) 
		throws IOException 
	{

		// default save to tmp path
		String savePath = System.getProperty("java.io.tmpdir",
				"c:" + System.getProperty("file.separator") + "temp");
		// Same default-path and naming rules as the binary writer.
		String saveName = "c8temp" + System.currentTimeMillis() + extension;

		File saveFile = null;

		if (saveAs != null) {
			saveFile = new File(saveAs).getAbsoluteFile();
			savePath = saveFile.getParent() + File.separator;
			saveName = saveFile.getName();
		} else {
			saveFile = new File(savePath, saveName);
		}

		// create tmp folder
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		String textOutput = "";

		// With output objects, the first page has its first image pointed at a locally saved
		// graphic; otherwise the first page is used unchanged. Later pages are not written either
		// way.
		if (reportOutput.getOutputObjects().length > 0) {
			textOutput = replaceLocalGraphicsInOutput(reportOutput);
		} else {
			String[] pages = reportOutput.getOutputPages();
			textOutput = pages[0];
		}

		FileOutputStream fos = new FileOutputStream(saveFile);
		try {
			// Written with the platform default charset, unlike saveAsHTML, which writes UTF-8.
			fos.write(textOutput.getBytes());
			fos.flush();
		} finally {
			fos.close();
		}

		if (isUseEcho()) {
			log.info("Writing report output to " + saveFile + "...");
		}
	}

	/**
	 * Save the report output as CSV.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @throws IOException
	 */
	public final void saveAsCSV(AsynchDetailReportOutput reportOutput, 
			ContentManagerServiceStub cmStub, 
			String saveAs) 
		throws IOException 
	{
		// Writes through saveBinaryOutput, so the pages are Base64-decoded before being written.
		saveBinaryOutput(reportOutput, cmStub, saveAs, ".csv");
	}

	/**
	 * Save the report output as HTML, pointing relative links at the gateway or dispatcher.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @throws IOException
	 */
	public final void saveAsHTML(AsynchDetailReportOutput reportOutput, 
			ContentManagerServiceStub cmStub, 
			String saveAs) 
	throws IOException
	{

		// The gateway URL is preferred and dispatch is the fallback; at least one must be
		// non-null, or indexOf below throws.
		String basic_url = getClient().getGateway();
		if(basic_url == null)
			basic_url = getClient().getDispatch();
		
		
		if (basic_url.indexOf("/p2pd") > -1) {
			basic_url = basic_url.substring(0, basic_url.indexOf("/p2pd"))
					+ "/p2pd/";
		} else if (basic_url.indexOf("/cgi-bin") > -1) {
			basic_url = basic_url.substring(0, basic_url.indexOf("/cgi-bin"))
					+ "/";
		}

		log.info("save html use basic_url: " + basic_url);
		
		// Unlike the other writers, there is no fallback folder when java.io.tmpdir is unset.
		String savePath = System.getProperty("java.io.tmpdir");
		String saveName = "c8temp" + System.currentTimeMillis() + ".html";

		File saveFile = null;

		if (saveAs != null) {
			saveFile = new File(saveAs).getAbsoluteFile();
			savePath = saveFile.getParent() + File.separator;
			saveName = saveFile.getName();
		} else {
			saveFile = new File(savePath, saveName);
		}

		// create tmp folder
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String[] data = reportOutput.getOutputPages();

		FileOutputStream fs = new FileOutputStream(saveFile);

		try {
			for (int idx = 0; idx < data.length; idx++) {
				String html = data[idx];
				String fix = _replaceSubstring(html, "../skins/../", "../");
				fix = _replaceSubstring(fix, "../", basic_url);
				// Every page is written in order as UTF-8.
				fs.write(fix.getBytes("UTF-8"));
			}

			fs.flush();
		} finally {
			fs.close();
		}

		log.info("Writing report output to " + saveFile + "...");

	}

	/**
	 * Save the report output as HTML text.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @throws IOException
	 */
	public final void saveAsHTML2(AsynchDetailReportOutput reportOutput,
			ContentManagerServiceStub cmStub, 
			String saveAs) 
		throws IOException 
	{
		// Goes through saveAsciiOutput, so only the first page is written, with its first image
		// replaced when output objects exist.
		saveAsciiOutput(reportOutput, cmStub, saveAs, ".html");
	}

	/**
	 * Save the report output as an HTML fragment.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @throws IOException
	 */
	public final void saveAsHTMLFragment(AsynchDetailReportOutput reportOutput, 
			ContentManagerServiceStub cmStub, 
			String saveAs) 
		throws IOException 
	{
		// The .htmlf extension only affects the default file name; the content is handled as text
		// by saveAsciiOutput.
		saveAsciiOutput(reportOutput, cmStub, saveAs, ".htmlf");
	}

	/**
	 * Save the report output as MHT.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @throws IOException
	 */
	public final void saveAsMHT(AsynchDetailReportOutput reportOutput, 
			ContentManagerServiceStub cmStub, 
			String saveAs) 
		throws IOException 
	{
		// Written as the first page's text, in the same way as the other text formats.
		saveAsciiOutput(reportOutput, cmStub, saveAs, ".mht");
	}

	/**
	 * Save the report output as PDF.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @throws IOException
	 */
	public final void saveAsPDF(AsynchDetailReportOutput reportOutput, 
			ContentManagerServiceStub cmStub, 
			String saveAs) 
		throws IOException 
	{
		// The pages arrive Base64-encoded and are decoded by saveBinaryOutput.
		saveBinaryOutput(reportOutput, cmStub, saveAs, ".pdf");
	}

	/**
	 * Save the report output as a single-sheet XLS.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @throws IOException
	 */
	public final void saveAsSingleXLS(AsynchDetailReportOutput reportOutput, 
			ContentManagerServiceStub cmStub, 
			String saveAs) 
		throws IOException 
	{
		// ".sxls" is not in the text list, so these pages are Base64-decoded.
		saveBinaryOutput(reportOutput, cmStub, saveAs, ".sxls");
	}

	/**
	 * Save the report output as XLS.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @throws IOException
	 */
	public final void saveAsXLS(AsynchDetailReportOutput reportOutput, 
			ContentManagerServiceStub cmStub, 
			String saveAs) 
		throws IOException 
	{
		// ".xls" is in saveBinaryOutput's text list, so these pages are written as text rather
		// than decoded.
		saveBinaryOutput(reportOutput, cmStub, saveAs, ".xls");
	}

	/**
	 * Save the report output as XLSX.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @throws IOException
	 */
	public final void saveAsXLSX(AsynchDetailReportOutput reportOutput, 
			ContentManagerServiceStub cmStub,
			String saveAs) 
		throws IOException 
	{
		// ".xlsx" is not in the text list, so the pages are Base64-decoded into the file.
		saveBinaryOutput(reportOutput, cmStub, saveAs, ".xlsx");
	}

	/**
	 * Save the report output as XLWA.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @throws IOException
	 */
	public final void saveAsXLWA(AsynchDetailReportOutput reportOutput, 
			ContentManagerServiceStub cmStub,
			String saveAs) 
		throws IOException 
	{
		// ".xlwa" is in the text list, so the pages are written as text.
		saveBinaryOutput(reportOutput, cmStub, saveAs, ".xlwa");
	}

	/**
	 * Save the report output as XML.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @throws IOException
	 */
	public final void saveAsXML(AsynchDetailReportOutput reportOutput,
			ContentManagerServiceStub cmStub, 
			String saveAs) 
		throws IOException 
	{
		// Goes through saveAsciiOutput, so only the first page is written, unlike
		// executeReportSpec, which joins every page.
		saveAsciiOutput(reportOutput, cmStub, saveAs, ".xml");
	}

	/**
	 * Save all report output pages into a file, Base64-decoding them unless
	 * the extension is .xml, .xlwa or .xls.
	 * 
	 * @param reportOutput
	 * @param cmStub
	 * @param saveAs
	 * @param extension
	 * @throws IOException
	 */
	public final void saveBinaryOutput(AsynchDetailReportOutput reportOutput,
			ContentManagerServiceStub cmStub, 
			String saveAs, 
			String extension) 
		throws IOException 
	{
		// default save to tmp path
		String savePath = System.getProperty("java.io.tmpdir",
				"c:" + System.getProperty("file.separator") + "temp");
		// The default name is a timestamped temp file; a given saveAs overrides both the folder
		// and the name.
		String saveName = "c8temp" + System.currentTimeMillis() + extension;

		File saveFile = null;

		if (saveAs != null) {
			saveFile = new File(saveAs).getAbsoluteFile();
			savePath = saveFile.getParent() + File.separator;
			saveName = saveFile.getName();
		} else {
			saveFile = new File(savePath, saveName);
		}

		// create tmp folder
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String[] data = reportOutput.getOutputPages();

		FileOutputStream fs = new FileOutputStream(saveFile);
		byte[] binaryOutput = null;

		try {
			for (int idx = 0; idx < data.length; idx++) {
				// Text-versus-decode rule: .xml, .xlwa and .xls are written as platform-encoded
				// text, while .pdf, .csv, .xlsx and .sxls are Base64-decoded.
				if ((extension.equals(".xml")) || (extension.equals(".xlwa")) || (extension.equals(".xls")))
					fs.write(data[idx].getBytes());
				else {
					binaryOutput = Base64.decode(data[idx]);
					if (binaryOutput != null) {
						fs.write(binaryOutput);
					}
				}
			}

			fs.flush();
		} finally {
			fs.close();
		}

		if (isUseEcho()) {
			log.info("Writing report output to " + saveFile + "...");
		}
	}

	/**
	 * Get the parameters of a report path or a report specification,
	 * waiting until the conversation is complete.
	 * 
	 * @param repStub
	 * @param report the report path or specification.
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	private final AsynchReply getParameters(ReportServiceStub repStub, Object report) 
			throws RemoteException 
	{

		// A spec object goes to getParametersSpecification; anything else is turned into a search
		// path with toString.
		AsynchReply response = null;
		if (report instanceof AsynchSpecification || report instanceof Specification) {
			//spec
			response = repStub.getParametersSpecification((AsynchSpecification)report, new ParameterValue[0], new Option[0]);
		} else {
			//report path
			String reportPath = report.toString();
			response = repStub.getParameters(new SearchPathSingleObject(reportPath), new ParameterValue[0], new Option[0]);			
		}

		
		// Polls wait with no delay or limit until the conversation is complete, so the returned
		// reply always has that status.
		if (!response.getStatus().equals(AsynchReplyStatusEnum.conversationComplete)) {
			while (!response.getStatus().equals(AsynchReplyStatusEnum.conversationComplete)) {

				response = repStub.wait(response.getPrimaryRequest(),
						new ParameterValue[0], new Option[0]);
			}
		}

		return response;
	}

	/**
	 * @see com.ixnetec.cognos.plugins.CognosReportPlugin#getReportParameters(com.cognos.developer.schemas.bibus._3.ReportServiceStub, java.lang.String)
	 */
	@Override
	public final BaseParameter[] getReportParameters(ReportServiceStub repStub, 
			String path) 
		throws RemoteException 
	{
		// Starts as an empty array, so a reply without parameter details yields zero parameters
		// rather than null.
		BaseParameter[] os = new Parameter[0];

		// A missing stub is fetched from the client.
		if (repStub == null)
			repStub = (ReportServiceStub) client.getService("Report", true, "");

		//response resolve
		AsynchReply response = getParameters(repStub, path);
		// The loop does not stop at the first match, so if several parameter details arrive, the
		// last one wins.
		for (int i = 0; i < response.getDetails().length; i++) {
			if (response.getDetails()[i] instanceof AsynchDetailParameters) {
				os = ((AsynchDetailParameters) response.getDetails()[i]).getParameters();
			}
		}

		return os;
	}

	/**
	 * Get the parameters of a report specification.
	 * 
	 * @param repStub
	 * @param specXml
	 * @return
	 * @throws RemoteException 
	 */
	@Override
	public final BaseParameter[] getSpecParameters(ReportServiceStub repStub,
			String specXml) 
		throws RemoteException
	{
		// Same result rules as getReportParameters: an empty array by default, and the last
		// parameter detail wins.
		BaseParameter[] os = new Parameter[0];

		if (repStub == null)
			repStub = (ReportServiceStub) client.getService("Report", true, "");
		
		// The XML is wrapped the same way runSpec wraps it, so getParameters takes its spec
		// branch.
		Specification spec = new Specification();
		spec.set_value(specXml);
		
		ReportServiceReportSpecification rptSpec = new ReportServiceReportSpecification();
		rptSpec.setValue(spec);

		AsynchReply response = getParameters(repStub, rptSpec);
		
		for (int i = 0; i < response.getDetails().length; i++) {
			if (response.getDetails()[i] instanceof AsynchDetailParameters) {
				os = ((AsynchDetailParameters) response.getDetails()[i]).getParameters();
			}
		}

		return os;
	}
	
	/**
	 * Build query item specification string.
	 * 
	 * @param document the report spec dom document.
	 * @param query dom node.
	 * @param useName query value use item.
	 * @param dispName query display use item.
	 * @return query data value and display string.
	 * @throws XPathExpressionException
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 */
	public final String buildQuerySpec(Document document, Node query, String useName, String dispName)
			throws XPathExpressionException, TransformerException, ParserConfigurationException {
		
		// Builds a separate document holding a trimmed spec: the source report element, its
		// modelPath, the one given query and a single-page list over two data items.
		DocumentBuilder builder = XML_DBF.newDocumentBuilder();
		Document doc = builder.newDocument();

		XPathExpression xpRpt = XML_XPF.newXPath().compile("/report");
		XPathExpression xpMdl = XML_XPF.newXPath().compile("/report/modelPath");

		// The source document must have /report and /report/modelPath; a missing one leaves a null
		// element and the next line throws.
		Element elemRpt = (Element) xpRpt.evaluate(document, XPathConstants.NODE);
		elemRpt.getAttributes();

		Element elemMdl = (Element) xpMdl.evaluate(document, XPathConstants.NODE);
		elemMdl.getAttributes();
			
		//spec structure: report<modelPath, queries<query>, layouts<layout<reportPages<page<pageBody<contents<list<listColumns<listColumn>>>>>>>>
		
		Element eReport = (Element) doc.importNode(elemRpt, false);
		Element eQuery = doc.createElement("queries");
		
		eReport.appendChild(doc.importNode(elemMdl, true));
		eQuery.appendChild(doc.importNode(query, true));
		
		eReport.appendChild(eQuery);

		Element elemContents = doc.createElement("contents");

		Element elemLst = doc.createElement("list");
		// The list is bound to the copied query through its name attribute, so that query's rows
		// feed the list.
		elemLst.setAttribute("refQuery", ((Element)query).getAttribute("name"));
		elemLst.setAttribute("horizontalPagination", "true");
		elemLst.setAttribute("name", "List1");
		
		Element elemListColumns = doc.createElement("listColumns");
		// One column for the use item and one for the display item, in that order; parseDataSet
		// later reads the values by these column names.
		String[] cols = {useName, dispName};
		for(int i=0; i<cols.length; i++){
			
			Element elemListColumn = doc.createElement("listColumn");
			
			Element elemListColumnTitle = doc.createElement("listColumnTitle");
			Element elemListColumnBody = doc.createElement("listColumnBody");

			Element elemDataItemLabel = doc.createElement("dataItemLabel");
			Element elemDataItemValue = doc.createElement("dataItemValue");

			Element eDataSourceLabel = doc.createElement("dataSource");
			Element eTextItemLabel = doc.createElement("textItem");
			Element eContentsLabel = doc.createElement("contents");
			
			Element eDataSourceValue = doc.createElement("dataSource");
			Element eTextItemValue = doc.createElement("textItem");
			Element eContentsValue = doc.createElement("contents");
			
			// The title shows the data item's label and the body shows its value, both referring
			// to the same item.
			elemDataItemValue.setAttribute("refDataItem", cols[i]);
			elemDataItemLabel.setAttribute("refDataItem", cols[i]);
			
			eDataSourceValue.appendChild(elemDataItemValue);
			eTextItemValue.appendChild(eDataSourceValue);
			eContentsValue.appendChild(eTextItemValue);
			
			eDataSourceLabel.appendChild(elemDataItemLabel);
			eTextItemLabel.appendChild(eDataSourceLabel);
			eContentsLabel.appendChild(eTextItemLabel);
		
			elemListColumnTitle.appendChild(eContentsLabel);
			elemListColumnBody.appendChild(eContentsValue);

			elemListColumn.appendChild(elemListColumnTitle);
			elemListColumn.appendChild(elemListColumnBody);
			elemListColumns.appendChild(elemListColumn);
		}
		
		elemLst.appendChild(elemListColumns);
		elemContents.appendChild(elemLst);
		
		Element elemLayouts = doc.createElement("layouts");
		Element elemLayout = doc.createElement("layout");
		
		Element elemReportPages = doc.createElement("reportPages");
		Element elemPage = doc.createElement("page");
		Element elemPageBody = doc.createElement("pageBody");

		elemPage.setAttribute("name", "Page1");
		
		elemPageBody.appendChild(elemContents);
		elemPage.appendChild(elemPageBody);
		elemReportPages.appendChild(elemPage);
		
		elemLayout.appendChild(elemReportPages);
		elemLayouts.appendChild(elemLayout);
		
		eReport.appendChild(elemLayouts);
		
		doc.appendChild(eReport);

		// Serialized with a default transformer, giving the spec text that executeReportSpec
		// sends.
		StringWriter sw = new StringWriter();
		Transformer tf = XML_TFF.newTransformer();
		tf.transform(new DOMSource(doc), new StreamResult(sw));

		String specXml = sw.toString();
		
		return specXml;
	}
	
	/**
	 * Parse cognos data set xml into properties array.
	 * 
	 * @param dataSetXml the xml content string.
	 * @return the properties array of result set.
	 */
	public final Properties[] parseDataSet(String dataSetXml)
	{
		Properties[] array = null;
		
	    try {
	    	
			// Parsed as UTF-8. A null input throws inside getDocument, which is caught below and
			// gives a null result.
			Document document = getDocument(dataSetXml, null);
			
			XPathExpression xpItems = XML_XPF.newXPath().compile("/dataset/metadata/item");
			XPathExpression xpRows = XML_XPF.newXPath().compile("/dataset/data/row");
			
			NodeList metadataItems = (NodeList) xpItems.evaluate(document, XPathConstants.NODESET);
			NodeList dataRows = (NodeList) xpRows.evaluate(document, XPathConstants.NODESET);
			
			// Each metadata item supplies a column name and type, in document order.
			String[][] prototypes = null;
			if(metadataItems != null){
				prototypes = new String[metadataItems.getLength()][2];
				for(int i=0; i<metadataItems.getLength(); i++){
					Element item = (Element) metadataItems.item(i);
					prototypes[i][0] = item.getAttribute("name"); //column name
					prototypes[i][1] = item.getAttribute("type"); //column type
				}
			}
			
			if(dataRows != null){
				array = new Properties[dataRows.getLength()];
				for(int i=0; i<dataRows.getLength(); i++){
					Element row = (Element) dataRows.item(i);
					// getElementsByTagName collects every value element under the row, including
					// nested ones, in document order.
					NodeList vals = row.getElementsByTagName("value");
					
					Properties props = new Properties();
					// Values are matched to columns by position. Example: columns [Code, Name] and
					// values ["A1", "Alpha"] give {Code=A1, Name=Alpha}. A row with fewer values
					// than columns throws, and the catch returns the partly filled array.
					for(int j=0; j<prototypes.length; j++){
						props.put(prototypes[j][0], vals.item(j).getTextContent());
					}
					
					array[i] = props;
				}
			}
	    } catch(Exception ex) {
	    	// Any failure is logged and the array as it stands is returned: null if it was never
	    	// created, otherwise with unfilled rows left null.
	    	log.error("Parse DataSet XML failed: " + ex.getMessage(), ex);
	    }
				
		return array;
	}
	
	/**
	 * Query the prompt definition of a report parameter.
	 * 
	 * @param document the report spec dom document.
	 * @param name the parameter name.
	 * @return map with type, required, multiSelect, values and value entries.
	 * @throws XPathExpressionException
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 */
	public final Map queryReportParam(Document document, 
			String name) 
		throws XPathExpressionException, TransformerException, ParserConfigurationException 
	{
		
		// Matches any element anywhere under a page whose parameter attribute equals name.
		String expr = "//page//*[@parameter='" + name + "']";
	
		XPathExpression xpath = XML_XPF.newXPath().compile(expr);
		NodeList nl = (NodeList) xpath.evaluate(document, XPathConstants.NODESET);
		
		Element elem = null;
		// The first match that is not a parameterContext is taken as the prompt control; if there
		// is none, an empty map is returned.
		for(int i=0; i<nl.getLength(); i++){
			Element node = (Element) nl.item(i);
			if(!"parameterContext".equals(node.getTagName())){
				elem = node;
				break;
			}
		}
		
		Map param = new LinkedHashMap();
		if(elem != null){
			
			Properties values = null;
			
			// The control's tag name is the type, for example selectValue.
			param.put("type", elem.getTagName());
			
			// Missing required and multiSelect attributes are stored as the string "false", so
			// both keys are always present.
			if(elem.hasAttribute("required"))
				param.put("required", elem.getAttribute("required"));
			else
				param.put("required", "false");

			if(elem.hasAttribute("multiSelect"))
				param.put("multiSelect", elem.getAttribute("multiSelect"));
			else
				param.put("multiSelect", "false");
			
			// A control bound to a query gets its choice values by running that query, unless the
			// query has detail filters.
			if(elem.hasAttribute("refQuery")){
				
				String queryName = elem.getAttribute("refQuery");
				
				String cascadeOn = null;
				if(elem.hasAttribute("cascadeOn"))
					cascadeOn = elem.getAttribute("cascadeOn");
							
				boolean useDetailFilters = false;
								
				//find data value use
				XPathExpression xpUse = XML_XPF.newXPath().compile(expr + "/useItem");
				Element elemUse = (Element) xpUse.evaluate(elem, XPathConstants.NODE);
				
				//display value use
				XPathExpression xpDisp = XML_XPF.newXPath().compile(expr + "/useItem/displayItem");
				Element elemDisp = (Element) xpDisp.evaluate(elem, XPathConstants.NODE);
				
				// Both useItem and its displayItem must exist, otherwise this throws a
				// NullPointerException.
				String useName = elemUse.getAttribute("refDataItem");
				String dispName = elemDisp.getAttribute("refDataItem");
				
				//find query definition
				XPathExpression elemQueryXpath = XML_XPF.newXPath().compile("//queries/query[@name='" + queryName + "']");
				Element elemQuery = (Element) elemQueryXpath.evaluate(document, XPathConstants.NODE);
				
				String querySpec = buildQuerySpec(document, elemQuery, useName, dispName);
				
				//find query detail filters
				XPathExpression elemQDFXpath = XML_XPF.newXPath().compile("//queries/query[@name='" + queryName + "']/detailFilters");
				Element elemQDF = (Element) elemQDFXpath.evaluate(document, XPathConstants.NODE);
				
				// When the query has detail filters, no values are fetched and the "values" key is
				// left unset.
				if(elemQDF != null)
					useDetailFilters = true;
				
				//values are only loaded for queries without detail filters
				if(!useDetailFilters){

					// The trimmed spec is run as XML with no parameters. On failure
					// executeReportSpec returns null, parseDataSet then returns null, and values
					// stays an empty Properties.
					String queryDataSetXml = executeReportSpec(querySpec, "", null);
					Properties[] dataSet = parseDataSet(queryDataSetXml);
					
					values = new Properties();
					for(int s=0; dataSet != null && s<dataSet.length; s++){
						Properties data = dataSet[s];
						
						// Keyed by display text with the use value as the value; rows with the
						// same display text overwrite, so the last row wins.
						values.setProperty(data.getProperty(dispName), data.getProperty(useName));
					}
					
					param.put("values", values);
					
				}

			}
			
			// Static options are keyed the other way round: use value to displayed text.
			if("selectValue".equals(elem.getTagName())){
				values = new Properties();
				
				XPathExpression elemValsXpath = XML_XPF.newXPath().compile(expr + "/selectOptions/selectOption");
				NodeList nlVals = (NodeList) elemValsXpath.evaluate(elem, XPathConstants.NODESET);
				
				if(nlVals != null){
					for(int i=0; i<nlVals.getLength(); i++){
						Element option = (Element) nlVals.item(i);
						String key = option.getAttribute("useValue");
						String val = option.getTextContent();
						
						values.setProperty(key, val);
					}
				}
				
				// Static options only fill "values" when the query branch did not already set it.
				if(param.get("values") == null)
					param.put("values", values);
			}
			
			// Default selections are read with the same absolute expression, so the first matching
			// control's defaults in the document are used.
			XPathExpression elemDefsXpath = XML_XPF.newXPath().compile(expr + "/defaultSelections/defaultSimpleSelection");
			NodeList nlDefs = (NodeList) elemDefsXpath.evaluate(elem, XPathConstants.NODESET);
			
			if(nlDefs != null){
				
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<nlDefs.getLength(); i++){
					String value = nlDefs.item(i).getTextContent();					
					// When a values map exists, each default is looked up as a key and replaced by
					// the mapped text, or by null if the key is not found.
					if(values != null)
						value = values.getProperty(value);
					
					// A comma is added before each later entry even when that entry's value is
					// null. Example: defaults "A" and "B" with values {A=Alpha} give "Alpha,".
					if(sb.length() > 0)
						sb.append(",");
					if(value != null)
						sb.append(value);
				}
				
				// The StringBuffer itself, not a String, is stored under "value".
				param.put("value", sb);
				
			}
			
		}
		
		return param;
	}
	
	/**
	 * Query report parameters.
	 * 
	 * @param specXml cognos report specification xml.
	 * @param parameters the report raw name array.
	 * @return the query report parameters map object. 
	 * @throws UnsupportedEncodingException
	 * @throws SAXException
	 * @throws IOException
	 * @throws RemoteException 
	 * @throws ParserConfigurationException 
	 * @throws TransformerException 
	 * @throws XPathExpressionException 
	 */
	@Override
	public final Map queryReportParams(String specXml, BaseParameter[] parameters) 
			throws UnsupportedEncodingException, SAXException, IOException,
			RemoteException, XPathExpressionException, TransformerException, ParserConfigurationException 
	{
		// Without a given parameter list, the service is asked for the spec's parameters, with the
		// stub fetched from the client.
		if(parameters == null)
			parameters = getSpecParameters(null, specXml);
		
		if(parameters == null)
			return new LinkedHashMap();
		
		// A LinkedHashMap keeps the parameters in the order the service listed them; a repeated
		// name overwrites its earlier entry.
		Map params = new LinkedHashMap(parameters.length);
		
		//read document
		Document document = getDocument(specXml, null);
		
		for(int i=0; i<parameters.length; i++){
			String name = parameters[i].getName();
			// Each entry may run a query against the service, so the cost grows with the number of
			// query-bound prompts.
			params.put(name, queryReportParam(document, name));
		}
		
		return params;
	}
	
	private Document getDocument(String xml, String charset) throws UnsupportedEncodingException, SAXException, IOException{
		
		Document document = null;
		
		// A null charset defaults to UTF-8 for turning the string into bytes.
		if(charset == null)
			charset = "UTF-8";
			
		// A parser configuration failure is logged as fatal and null is returned; parse errors
		// propagate to the caller as SAXException.
		try {
			DocumentBuilder builder = XML_DBF.newDocumentBuilder();
			document = builder.parse(new ByteArrayInputStream(xml.getBytes(charset)));
		} catch (ParserConfigurationException ex) {
			
			log.fatal("can not initial document builder of report plugin.");
			document = null;
		}
		
		return document;
	}
	
	/**
	 * @see com.ixnetec.cognos.plugins.CognosReportPlugin#setClient(com.ixnetec.cognos.CognosClient)
	 */
	@Override
	public void setClient(CognosClient client) {
		// Must be called before any method that fetches a service, a URL or content objects
		// through the client.
		this.client = client;
	}

	/**
	 * @see com.ixnetec.cognos.plugins.CognosReportPlugin#setUseEcho(boolean)
	 */
	@Override
	public void setUseEcho(boolean useEcho) {
		this.useEcho = useEcho;
	}
	
	// parser factory that does not resolve external entities or DTDs
	private static DocumentBuilderFactory newSafeDocumentBuilderFactory() {
		// Turns off external general and parameter entities and external DTD loading for every
		// builder made from the shared factory.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// The three features are set in order inside one try, so if one is unsupported, the
			// ones after it are skipped and only a warning is logged.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException ex) {
			log.warn("can not disable external entities of report plugin parser.", ex);
		}
		// XInclude processing is off and entity references are not expanded.
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}
	
	/**
	 * Static fields initialize in textual order, so log, declared above, is already set when this
	 * factory method's catch block uses it.
	 */
	static DocumentBuilderFactory XML_DBF = newSafeDocumentBuilderFactory();
	/**
	 * Compiles every XPath expression in this class; a new XPath object is created for each
	 * compile.
	 */
	static XPathFactory XML_XPF = XPathFactory.newInstance();
	/**
	 * Builds the transformer that buildQuerySpec uses to serialize the trimmed spec.
	 */
	static TransformerFactory XML_TFF = TransformerFactory.newInstance();
}
