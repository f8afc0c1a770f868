/*
 * Connects to a report server's SOAP dispatcher through Apache Axis stubs, logs on, and reads its
 * content store. connect() builds fresh locators, resetDispatch binds one stub per service to the
 * dispatch URL and lists them in allServices, and an anonymous probe must return a biBusHeader
 * before cmService is treated as usable. logon either posts XML credentials or reuses a stored
 * passport. The session state is the biBusHeader: it is copied from the content manager stub's
 * responses onto its own requests and onto other stubs handed out by getService. getTree and
 * getData query one level of the store into maps or string rows, and parseQueryPath and
 * formatQueryPath convert between search paths and a short slash form.
 */
package com.ixnetec.c10;

import com.cognos.developer.schemas.bibus._3.AgentService_PortType;
import com.cognos.developer.schemas.bibus._3.AgentService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BatchReportService_PortType;
import com.cognos.developer.schemas.bibus._3.BatchReportService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.CAM;
import com.cognos.developer.schemas.bibus._3.CAMPassport;
import com.cognos.developer.schemas.bibus._3.ContentManagerServiceStub;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.DataIntegrationService_PortType;
import com.cognos.developer.schemas.bibus._3.DataIntegrationService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.DeliveryService_PortType;
import com.cognos.developer.schemas.bibus._3.DeliveryService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.Dispatcher_PortType;
import com.cognos.developer.schemas.bibus._3.Dispatcher_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.DisplayObject;
import com.cognos.developer.schemas.bibus._3.EventManagementService_PortType;
import com.cognos.developer.schemas.bibus._3.EventManagementService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.FormFieldVar;
import com.cognos.developer.schemas.bibus._3.FormatEnum;
import com.cognos.developer.schemas.bibus._3.HdrSession;
import com.cognos.developer.schemas.bibus._3.JobService_PortType;
import com.cognos.developer.schemas.bibus._3.JobService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.MonitorService_PortType;
import com.cognos.developer.schemas.bibus._3.MonitorService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.OrderEnum;
import com.cognos.developer.schemas.bibus._3.PromptOption;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.ReportService_PortType;
import com.cognos.developer.schemas.bibus._3.ReportService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.cognos.developer.schemas.bibus._3.SystemService_PortType;
import com.cognos.developer.schemas.bibus._3.SystemService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;
import com.ixnetec.cognos.BaseCognosClient;
import com.ixnetec.cognos.utils.BIBusHeaderHelper;
import com.ixnetec.cognos.utils.CognosHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.login.LoginException;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CognosClientImpl extends BaseCognosClient{
    
    static Log log = LogFactory.getLog(CognosClientImpl.class);
    
    /**
     * Caps the attempts made by connect(); the loop only stops on this count while it is above
     * zero, so with 3 attempts 1 to 3 run and the fourth pass logs and returns null.
     */
    static final int RETRY_MAX_TIMES = 3;
    static final boolean RECONNECT_VALIDATE = true;
    
    static final String BIBUS_NS = "http://developer.cognos.com/schemas/bibus/3/";
    
    /**
     * The locators are rebuilt on every connect() attempt and only serve resetDispatch, which asks
     * each one for a stub bound to the dispatch URL.
     */
    private AgentService_ServiceLocator agentServiceLocator = null;
    private BatchReportService_ServiceLocator batchRepServiceLocator = null;
    private ContentManagerService_ServiceLocator cmServiceLocator = null;
    private DataIntegrationService_ServiceLocator dataIntServiceLocator = null;
    private DeliveryService_ServiceLocator deliveryServiceLocator = null;
    private EventManagementService_ServiceLocator eventMgmtServiceLocator = null;
    private JobService_ServiceLocator jobServiceLocator = null;
    private MonitorService_ServiceLocator monitorServiceLocator = null;
    private ReportService_ServiceLocator reportServiceLocator = null;
    private SystemService_ServiceLocator systemServiceLocator = null;
    private Dispatcher_ServiceLocator dispatcherServiceLocator = null;

    /**
     * These stubs stay null until resetDispatch runs; every one is later cast to an Axis Stub to
     * read and set SOAP headers.
     */
    private AgentService_PortType agentService = null;
    private BatchReportService_PortType batchRepService = null;
    private ContentManagerService_PortType cmService = null;
    private DataIntegrationService_PortType dataIntService = null;
    private DeliveryService_PortType deliveryService = null;
    private EventManagementService_PortType eventMgmtService = null;
    private JobService_PortType jobService = null;
    private MonitorService_PortType monitorService = null;
    private ReportService_PortType repService = null;
    private SystemService_PortType sysService = null;
    private Dispatcher_PortType dispatchService = null;
    
    /**
     * getService searches this array by class name, so it finds nothing, and returns null, until
     * resetDispatch has filled it.
     */
    private Object[] allServices = new Object[0];
    
    
    @Override
    public BiBusHeader getBiBus() {   
        // Reads the header from the content manager's last response, so the result reflects
        // whichever call was made on that stub most recently; null before any connect.
        if ( cmService != null ) {
            return getBiBusHeader ( (Stub) cmService);
        }
        return null;  
    }
    
    /**
     * Takes the biBusHeader element from the stub's last response and converts it through the
     * helper; a stub that has not yet been called has no response to read.
     */
    protected BiBusHeader getBiBusHeader(Stub service) {
        return BIBusHeaderHelper.getHeaderObject(service.getResponseHeader(BIBUS_NS, "biBusHeader"));
    }
    
    /**
     * Same as the plain variant but passes the conversation flag and RSGroup through to the
     * helper.
     */
    protected BiBusHeader getBiBusHeader ( Stub service, boolean isNewConversation , String RSGroup ){
        return BIBusHeaderHelper.getHeaderObject(service.getResponseHeader(BIBUS_NS, "biBusHeader"), isNewConversation, RSGroup);
    }
    
    //returns the stub unchanged
    protected Stub getStub ( Stub stub ) {
        return stub;
    }
    
    //rebinds the response bibus header to the stub, falling back to the content manager header
    protected Stub getStub ( Stub service, boolean isNewConversation , String RSGroup ){
        // A null RSGroup is turned into the empty string, the same value connect() passes when it
        // opens a conversation.
        if ( RSGroup == null ) RSGroup = "";
        BiBusHeader bibus = BIBusHeaderHelper.getHeaderObject(service.getResponseHeader(BIBUS_NS, "biBusHeader"), isNewConversation, RSGroup);
        // The content manager stub only has its headers replaced when its own response carried a
        // biBusHeader; otherwise its current headers are kept. Any other stub always gets its
        // headers cleared and a biBusHeader set, taken from the content manager's last response
        // when its own has none, so a stub never called before inherits the content manager
        // session.
        if ( ( service instanceof ContentManagerService_PortType ) 
                || (service instanceof ContentManagerServiceStub) ) {            
            if ( bibus != null ) {
                service.clearHeaders();
                service.setHeader ( BIBUS_NS, "biBusHeader", bibus );
            }
        } else {
            if ( bibus == null ) {
                BiBusHeader CMbibus = BIBusHeaderHelper.getHeaderObject( ((Stub)cmService).getResponseHeader( BIBUS_NS, "biBusHeader"), isNewConversation, RSGroup);
                service.clearHeaders();
                service.setHeader (BIBUS_NS, "biBusHeader", CMbibus);
            } else {
                service.clearHeaders();
                service.setHeader ( BIBUS_NS, "biBusHeader", bibus );
            }
        } 
        return service;
    }
    
    /**
     * On success the parsed response header is installed as a request header on cmService so later
     * calls share that conversation. A malformed dispatch URL, a ServiceException or an
     * IOException from the probe end the loop at once with null; only a missing header leads to
     * another try.
     */
    protected ContentManagerService_PortType connect() {
        BiBusHeader bibus = null;
        int retry_times = 0;       
        while (bibus == null){
            retry_times++;           
            if (RETRY_MAX_TIMES > 0 && retry_times > RETRY_MAX_TIMES) {
                log.error("Try connect failed with max " + RETRY_MAX_TIMES + " times.");
                return null;
            }
            // Fresh locators each attempt mean the stubs created below start from nothing left
            // over by a failed attempt.
            agentServiceLocator = new AgentService_ServiceLocator();
            batchRepServiceLocator = new BatchReportService_ServiceLocator();
            cmServiceLocator = new ContentManagerService_ServiceLocator();
            dataIntServiceLocator = new DataIntegrationService_ServiceLocator();
            deliveryServiceLocator = new DeliveryService_ServiceLocator();
            eventMgmtServiceLocator = new EventManagementService_ServiceLocator();
            jobServiceLocator = new JobService_ServiceLocator();
            monitorServiceLocator = new MonitorService_ServiceLocator();
            reportServiceLocator = new ReportService_ServiceLocator();
            systemServiceLocator = new SystemService_ServiceLocator();
            dispatcherServiceLocator = new Dispatcher_ServiceLocator();

            try {
                // resetDispatch needs the locators created just above; it rebinds every stub and
                // refills allServices.
                resetDispatch ( getDispatch() );
            } catch (MalformedURLException ex) {
                log.error("Malformed URL: " + ex.getMessage());
                return null;
            } catch (ServiceException ex) {
                log.error("Service Exception: " + ex.getMessage());
                return null;
            }
            
            try {
                // The boolean result is not used; only an IOException stops the attempt, and
                // success is decided by whether the response header below parses into a
                // biBusHeader.
                testAnonymous();
            } catch (java.io.IOException ioex) {
                log.error("Unable to connect: " + getDispatch());
                return null;
            }
            
            SOAPHeaderElement soap = ((Stub)cmService).getResponseHeader(BIBUS_NS, "biBusHeader");
            // True marks a new conversation and the empty string is the RSGroup, matching what
            // getStub uses for a null group.
            bibus = BIBusHeaderHelper.getHeaderObject(soap, true, "");
            if ( bibus != null ) {
                ((Stub)cmService).setHeader (BIBUS_NS, "biBusHeader", bibus);
                return cmService;
            } else {
                log.warn("Connect failed. Try again.");
            }
        }
        return null;
    }
       
    @Override
    public void reconnect (String passport ) throws LoginException {
        setPassport(null);
        try {           
            ContentManagerService_PortType cmService = connect();
            // A null cmService casts to a null stub; the stub is only used inside the non-null
            // branch.
            Stub stub = (Stub) cmService;
            if (cmService  != null) {                
                setPassport( null );
                BiBusHeader bibus = new BiBusHeader();
                CAM cam = new CAM();
                CAMPassport camPass = new CAMPassport();
                camPass.setId(passport);
                cam.setCAMPassport(camPass);
                bibus.setCAM(cam);
                stub.setHeader (BIBUS_NS, "biBusHeader", bibus);
                // A false result means the server did not accept the passport, which is reported
                // as expired.
                if (!testAccount()) {
                    throw new LoginException("Logon failed, Passport expired: " + passport);
                }
                setPassport ( passport );
            } else {
                throw new LoginException("Logon failed, Unable to connect: " + getDispatch() + ", Passport: " + passport);
            }
        } catch (LoginException ex) {            
            // A LoginException is rethrown unchanged so its message is not wrapped a second time
            // by the catch below.
            throw ex;
        } catch (Exception ex) {            
            throw new LoginException("Logon failed, " + CognosHelper.parseErrorDetails(ex) + ", Passport: "  + passport);
        }
    }
    
    protected void _logon() throws LoginException {
        _logon(0);
    }
            
    /**
     * Must run after connect(), because getNamespaces reads the prompt from the content manager's
     * last response. That array holds pairs of value then id, so for options A and B it is
     * [valueA, idA, valueB, idB] and index 1 picks A's id, not B. A configured namespace is never
     * replaced.
     */
    protected void _logon ( int index ) throws LoginException {
        setPassport(null);
        connect();
        if ( getNamespace() == null ) {
            String[] namespaces =  getNamespaces();
            if ( namespaces != null && namespaces.length > index ) {
                log.debug("Logon namespace: " + namespaces[index]);
                setNamespace( namespaces[index] );
            }
        }
        _logon( getUsername(), getPassword(), getNamespace() );
    }
    
    /**
     * Builds the credential document, logs on, and then confirms the session with testAccount. If
     * the account query returns nothing, no exception is thrown and the passport stays as the
     * caller left it, null when called through _logon(int). RemoteException and an IOException
     * from testAccount both become LoginException carrying username and namespace.
     */
    protected void _logon( String username,  String password,  String namespace ) throws LoginException {
        StringBuffer credentialXML = new StringBuffer();
        credentialXML.append("<credential>");
        credentialXML.append("<namespace>");
        // escapeXml keeps null as null, and StringBuffer.append of a null String writes the four
        // characters null.
        credentialXML.append(escapeXml(namespace));
        credentialXML.append("</namespace>");
        credentialXML.append("<username>");
        credentialXML.append(escapeXml(username));
        credentialXML.append("</username>");
        credentialXML.append("<password>");
        credentialXML.append(escapeXml(password));
        credentialXML.append("</password>");
        credentialXML.append("</credential>");

        String encodedCredentials = credentialXML.toString();
        try {
            cmService.logon(new XmlEncodedXML(encodedCredentials), new SearchPathSingleObject[0]);
            SOAPHeaderElement soap = ((Stub)cmService).getResponseHeader(BIBUS_NS, "biBusHeader");
            ((Stub)cmService).setHeader(soap);
            if (testAccount()) {
                // The passport is read from the header of the account query just made, the most
                // recent response on cmService.
                String passport = _getPassport();
                setPassport( passport );
            }
        } catch (RemoteException ex) {
            throw new LoginException("Logon failed, ErrorDetails: " + CognosHelper.parseErrorDetails(ex) + ", Username: " + username + ", Namespace: " + namespace);
        } catch (IOException ex) {
            throw new LoginException("Logon failed by IOException, Username: " + username + ", Namespace: " + namespace);
        }
    }
    
    //escapes XML special characters of a credential value, null stays null
    private static String escapeXml ( String value ) {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * A RemoteException is only logged, so callers go on as if the logoff had succeeded.
     */
    protected void _logoff() {
        try {
            cmService.logoff();
        } catch (RemoteException ex) {
            log.error("Logoff failed: " + ex.getMessage() , ex);
        }
    }
    
    /**
     * Returns null when the last response has no passport; a missing header or CAM element throws
     * inside the try and is logged, also giving null.
     */
    protected String _getPassport() {
        String passport = null;
        try {                        
            BiBusHeader bibus = getBiBusHeader( (Stub)cmService );
            if (bibus.getCAM().getCAMPassport()!=null) {
                passport = bibus.getCAM().getCAMPassport().getId();
            }
        } catch (Exception ex) {
            log.error("Cannot get passport", ex);
        }
        return passport;
    }
    
    /**
     * Reads the namespace prompt from the CAM exception in the last content manager response. A
     * CAMNamespace entry with options yields value and id pairs; without options, a following
     * CAMNamespaceDisplayName entry yields [displayName, value], else null. No CAMNamespace entry
     * gives an empty array, a later CAMNamespace entry overwrites an earlier one, and a missing
     * link in the chain gives null.
     */
    protected String[] getNamespaces() {
        String[] namespaces = new String[0];
        try {                        
            DisplayObject[] dob = getBiBusHeader((Stub)cmService).getCAM().getException().getPromptInfo().getDisplayObjects();            
            for (int i = 0; i < dob.length; i++) {
                if (dob[i].getName().equalsIgnoreCase("CAMNamespace")){
                    PromptOption[] pop = dob[i].getPromptOptions();
                    if (pop != null) {
                        namespaces = new String[pop.length*2];
                        int j=0;
                        for (int k = 0; k < pop.length; k++) {
                            namespaces[j] = pop[k].getValue();
                            j++;
                            namespaces[j] = pop[k].getId();
                            j++;
                        }
                    } else {
                        if (i + 1 < dob.length && dob[i + 1].getName().equalsIgnoreCase("CAMNamespaceDisplayName")) {
                            namespaces = new String[2];
                            namespaces[0] = dob[i + 1].getValue();
                            namespaces[1] = dob[i].getValue();
                        } else {
                            namespaces = null;
                        }
                    }
                }
            }
        }  catch (NullPointerException npe) {
            namespaces = null;
        }
        
        ((Stub)cmService).clearHeaders(); 
        return namespaces;        
    }
       
    /**
     * Queries the root path with no properties; a non-null array means anonymous access works. A
     * RemoteException is read as the server asking for authentication and gives false, while a
     * NullPointerException, such as one from an unbound stub, becomes an IOException.
     */
    protected boolean testAnonymous() throws java.io.IOException {
        boolean r = false;
        try {
            BaseClass[] bc = cmService.query(
                    new SearchPathMultipleObject("/"), //searchPath 
                    new PropEnum[]{}, //properties
                    new Sort[]{}, //sort
                    new QueryOptions()); 
            if (bc != null) {
                r = true;
            } else {
                r = false;
            }
        } catch ( java.rmi.RemoteException remoteEx) {
            log.warn("Authentication is required: " + getDispatch() );
        } catch ( java.lang.NullPointerException nullEx ) {
            log.error("Unable to connect: " + getDispatch());
            throw new java.io.IOException("Unable to connect: " + getDispatch());
        }
        return r;
    }
    
    /**
     * Queries the current account path for its search path and names. A non-empty result gives
     * true, and when the first entry has a search path it is stored as camid with its default name
     * as full name. An empty or null result gives false; exceptions are handled as in
     * testAnonymous.
     */
    protected boolean testAccount() throws java.io.IOException {
        boolean r = false;
        try {
            BaseClass[] bc = cmService.query(
                    new SearchPathMultipleObject("~"), //searchPath 
                    new PropEnum[]{
                                PropEnum.searchPath, 
                                PropEnum.defaultName,
                                PropEnum.name
                    }, //properties
                    new Sort[]{}, //sort
                    new QueryOptions()); 
            if (bc != null && bc.length > 0 ) {
                if (bc[0] != null && bc[0].getSearchPath() != null) {                
                    setCamid ( bc[0].getSearchPath().getValue() );
                    setFullname (bc[0].getDefaultName().getValue() );
                    log.debug("Logon Uid: " + getUid());
                }                
                r = true;
            } else {
                r = false;
            }
        } catch ( java.rmi.RemoteException remoteEx) {
            log.warn("Authentication is required: " + getDispatch() );
        } catch ( java.lang.NullPointerException nullEx ) {
            log.error("Unable to connect: " + getDispatch());
            throw new java.io.IOException("Unable to connect: " + getDispatch());
        }
        return r;
    }
    
    @Override
    public void logon() throws LoginException {
        if (getPassport() == null) {
            _logon();
        } else {
            String passport = getPassport();
            reconnect( passport );
        }
        // The passport is only set once testAccount has succeeded, so its presence marks a
        // confirmed logon.
        if (this.getPassport() != null) {
            log.info("Logon successful");
        }
    }
    
    @Override
    public void logoff() {
        // The passport is cleared even when the server logoff failed, because _logoff only logs
        // the error.
        if (getPassport() != null) {
            _logoff();
            log.info("Logoff successful");
            setPassport( null );
        }
    }
    
    @Override
    public Stub getService ( String name ) {
        try {                     
            String cName = name;
            if (!name.endsWith("Stub")) {
                // Service only counts when found after the first character, and a name already
                // holding _PortType keeps it, so ReportService becomes ReportService_PortType
                // before the swap to Stub.
                cName = name.indexOf("_PortType") > 0 ? name : (name.indexOf("Service") > 0 ? name : name+"Service") + "_PortType";
                cName = cName.replaceAll("_PortType", "Stub");
            }
            // The leading dot forces a whole simple class name to match, so reportServiceStub
            // cannot match a class named batchReportServiceStub.
            cName = "."+cName;    
            for (int i = 0; i < allServices.length; i++) {
                if (allServices[i].getClass().getName().endsWith(cName)) {
                    return getStub ( (Stub)allServices[i] );
                }
            }
        } catch (ClassCastException ccex) {
            log.error("Cannot cast service object to stub object: " + name);
        }
        return null;
    }
    
    @Override
    public Stub getService ( String name, boolean isNewConversation , String RSGroup ) {
        Stub stub = getService ( name );
        if (stub == null) return null;
        // After finding the stub, the content manager session header, or the stub's own last
        // response header, is installed on it.
        return getStub(stub, isNewConversation, RSGroup);
    }
    
    /**
     * Builds a logonAs header whose session form fields carry user, password and namespace
     * unencrypted and sets it on the found stub; nothing is checked here, so bad credentials only
     * show up on the stub's next call.
     */
    public Stub getService (String name, String user, String pass, String ns) {
        Stub stub = getService (name);
        if (stub == null) return null;
        BiBusHeader bibus = new BiBusHeader();
        CAM cam = new CAM();
        bibus.setCAM(cam);
        bibus.getCAM().setAction("logonAs");
        bibus.setHdrSession(new HdrSession());
        FormFieldVar[] ffs = new FormFieldVar[3];
        ffs[0] = new FormFieldVar();
        ffs[0].setName("CAMUsername");
        ffs[0].setValue(user);
        ffs[0].setFormat(FormatEnum.not_encrypted);
        ffs[1] = new FormFieldVar();
        ffs[1].setName("CAMPassword");
        ffs[1].setValue(pass);
        ffs[1].setFormat(FormatEnum.not_encrypted);
        ffs[2] = new FormFieldVar();
        ffs[2].setName("CAMNamespace");
        ffs[2].setValue(ns);
        ffs[2].setFormat(FormatEnum.not_encrypted);
        bibus.getHdrSession().setFormFieldVars(ffs);
        stub.setHeader (BIBUS_NS, "biBusHeader", bibus);
        return stub;
    }
    
    @Override
    public void resetDispatch( String dispatch ) throws MalformedURLException, ServiceException {            
        URL endPointURL = new URL( dispatch ); 
        
        agentService = agentServiceLocator.getagentService( endPointURL );
        batchRepService = batchRepServiceLocator.getbatchReportService( endPointURL );
        cmService = cmServiceLocator.getcontentManagerService( endPointURL );
        dataIntService = dataIntServiceLocator.getdataIntegrationService( endPointURL );
        deliveryService = deliveryServiceLocator.getdeliveryService( endPointURL );
        eventMgmtService = eventMgmtServiceLocator.geteventManagementService( endPointURL );
        jobService = jobServiceLocator.getjobService( endPointURL );
        monitorService = monitorServiceLocator.getmonitorService( endPointURL );
        repService = reportServiceLocator.getreportService( endPointURL );
        sysService = systemServiceLocator.getsystemService( endPointURL );
        dispatchService = dispatcherServiceLocator.getdispatcher( endPointURL );

        allServices = new Object[] {
             agentService, batchRepService, cmService, dataIntService, deliveryService,
             eventMgmtService, jobService, monitorService, repService, sysService, dispatchService
        };
 
        setDispatch( dispatch );
    }


    //Tree
    @Override
    public final List getTree(String path, int deep) {
        Sort defaultSort = new Sort();
        defaultSort.setPropName(PropEnum.defaultName);
        defaultSort.setOrder(OrderEnum.ascending);
        Sort[] sorts = { defaultSort };
        return getTree(path, sorts, deep);
    }
    
    @Override
    public final List getTree(String xpath, Sort[] sorts, int deep) {
        List tree = new LinkedList();          
        xpath = xpath != null ? xpath : "~/folder[@name='My Folders']"; 
        String xopts = getSearchOpts(xpath); 
       
        PropEnum[] props = new PropEnum[] {
                PropEnum.searchPath,
                PropEnum.defaultName,
                PropEnum.hasChildren,
                PropEnum.objectClass, 
                PropEnum.format,
                PropEnum.storeID,
                PropEnum.searchPathForURL,
                PropEnum.identity,
                PropEnum.defaultDescription,
                PropEnum.uri,
                PropEnum.target
        };
        
        QueryOptions queryOptions = new QueryOptions();      
        if (sorts == null) {
            Sort defaultSort = new Sort();
            defaultSort.setPropName(PropEnum.defaultName);
            defaultSort.setOrder(OrderEnum.ascending);
            sorts = new Sort[]{defaultSort};
        }
        
        // Skip and size of 0 are passed for this query, with no extra filter.
        BaseClass[] matches = search(xpath, SCOPE_ONELEVEL, props, sorts, queryOptions, 0, 0, null);  
        if (deep == 0) deep = 5;//default depth
        deep--;  
        
        // The encoded gateway is only used in the analysis edit link; if encoding fails it stays
        // empty.
        String gw = "";
        if (getGateway() != null) {
            try {
                gw = java.net.URLEncoder.encode(getGateway(), "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                log.debug("gateway missed: " + getGateway());
            }
        }       
        if (matches != null) {
            for (int index = 0; index < matches.length; index++) {
                BaseClass match = matches[index];
                Map node = new HashMap();
                String name = match.getDefaultName().getValue();
                boolean hasChildren = match.getHasChildren().isValue();
                String clazz = match.getObjectClass().getValue().getValue();
                String path = match.getSearchPath().getValue();
                String url = match.getSearchPathForURL().getValue();
                String encodedPath = path;
                String encodedName = name;
                String href = url;
                // The store id is used by the dashboard and pagelet links below.
                String guid = match.getStoreID().getValue().get_value();
                
                try {
                    encodedPath = java.net.URLEncoder.encode(path, "utf-8");
                    encodedName = java.net.URLEncoder.encode(name, "utf-8");
                } catch (java.io.UnsupportedEncodingException ex) {
                    log.warn("encoding uri failed.");
                }
                
                // Each object class gets its own launch link; a class not named here gets a viewer
                // run link.
                if ("report".equalsIgnoreCase(clazz)) {
                    href = "?b_action=cognosViewer&ui.action=run" 
                        + "&ui.object=" + encodedPath 
                        + "&ui.name=" + encodedName 
                        + "&run.outputFormat=&run.prompt=true";
                } else if ("query".equalsIgnoreCase(clazz)) {
                    href = "?b_action=xts.run&m=portal/launch.xts&ui.tool=QueryStudio"
                         + "&ui.action=edit&ui.object=" + encodedPath
                         + "&ui.drillThroughTargetParameterValues=";
                } else if ("analysis".equalsIgnoreCase(clazz)) {
                    // The mere presence of this system property switches analysis objects from the
                    // viewer to the editor link.
                    if (System.getProperty("c8.analysis.edit") != null) {
                        href = "?b_action=xts.run&m=portal/launch.xts"
                            + "&ui.gateway=" + gw 
                            + "&ui.tool=AnalysisStudio"
                            + "&ui.object=" + encodedPath 
                            + "&ui.drillThroughTargetParameterValues="
                            + "&ui.action=edit&launch.openJSStudioInFrame=true";
                    } else {
                        href = "?b_action=cognosViewer&ui.action=run" 
                            + "&ui.object=" + encodedPath 
                            + "&ui.name=" + encodedName 
                            + "&run.outputFormat=&run.prompt=true";
                    }
                } else if ("dashboard".equalsIgnoreCase(clazz)) {
                    href = "?b_action=dashboard&pathinfo=/cm&frag-header=true&path=storeID(%22"+guid+"%22)";
                } else if ("pagelet".equalsIgnoreCase(clazz)) {
                    href = "?b_action=dashboard&pathinfo=/cm&frag-header=true&path=storeID(%22"+guid+"%22)";
                } else if ("URL".equals(clazz)) {                    
                    // The class name URL is used to cast the result to the bibus URL type and read
                    // its uri.
                    href = ((com.cognos.developer.schemas.bibus._3.URL)match).getUri().getValue();  
                } else if ("shortcut".equals(clazz)) { 
                    href = "";
                } else {
                   href = "?b_action=cognosViewer&ui.action=run" 
                        + "&ui.object=" + encodedPath 
                        + "&ui.name=TODO&run.outputFormat=&run.prompt=true"; 
                }
                
                // Only folders and packages count as branches; children are fetched only when the
                // server reports some and depth remains.
                boolean leaf = !("folder".equals(clazz) || "package".equals(clazz));
                node.put("name", name);
                node.put("hasChildren", new Boolean(hasChildren));
                node.put("clazz", clazz);
                node.put("path", path);
                node.put("leaf", new Boolean(leaf));
                node.put("url", url);
                node.put("href", href);
                node.put("id", parseQueryPath(path) );
                node.put("guid", guid);
                
                if (!leaf && hasChildren && deep > 0) {
                    String sub_xpath = path + "/*" + xopts;
                    node.put("children", getTree(sub_xpath, sorts, deep));
                }
                tree.add(node);
            }
            return tree;
        } else {
             return tree;
        }
    }

    //GRID
    @Override
    public final String[][] getData(String path, int scope, Sort[] sorts, long skip, long size) {
        String[][] data = null;
        String _path = path != null ? path : "~/folder[@name='My Folders']";        
        BaseClass[] matches = search(_path, scope, null, sorts, null, skip, size, null);
        if (matches != null) {
            data = new String[matches.length][7];
            for(int index=0; index < matches.length; index++) {
                BaseClass match = matches[index];
                
                String clazz = match.getObjectClass().getValue().getValue();
                String guid = match.getStoreID().getValue().get_value();
                String name = match.getDefaultName().getValue();
                String spath = match.getSearchPath().getValue();
                
                String url = match.getSearchPathForURL().getValue();
                String id = parseQueryPath(spath);
                String ePath = "";
                
                try {
                    ePath = java.net.URLEncoder.encode(spath, "utf-8");
                } catch (java.io.UnsupportedEncodingException ex) {
                    log.warn("encoding uri failed.");
                }
                
                data[index] = new String[] { guid, id, name, clazz, spath, ePath, url };
            }
        } else {
            data = new String[0][7];
        }
        return data;
    }
    
    @Override
    public final String[][] getData( String path, long skip, long size ) {
        Sort sort = new Sort();
        sort.setPropName(PropEnum.defaultName);
        sort.setOrder(OrderEnum.ascending);
        Sort[] sorts = { sort };
        return getData(path, SCOPE_ONELEVEL, sorts, skip, size);
    }
    
    public final String getSearchOpts (String path) {
        String rOpts = "";
        if (path.matches("^(.*)\\/\\*\\[(.*)\\]$")) {
            rOpts = path.substring( path.lastIndexOf("/*") + "/*".length() );
        }
        return rOpts;
    }
    
    @Override
    public final String parseQueryPath ( String xpath ) {
        String spath = xpath.replaceAll("^CAMID\\(.*\\)", "~");
        StringBuffer sb= new StringBuffer();
        String[] nodes = spath.split("/");
        // The greedy name group runs to the final quote before the closing bracket, so names
        // holding apostrophes are kept whole.
        String regex = "^(folder|report|package|URL)\\[\\@name=\\'(.*)\\'\\]";
        for (int i = 0; i < nodes.length; i++) {
            String node = nodes[i];
            String clazz = null;
            String name = null;
            if ( node.matches(regex) ) {                
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(node);
                if (m.matches()) {                    
                   clazz =  m.group(1);
                   name = m.group(2);
                   if ("folder".equals(clazz)) {                       
                       node = name;
                   } else {
                       node = clazz + ":" + name;
                   }
                }                           
            }
            sb.append(node);
            sb.append("/");
        }
        // split drops trailing empty parts, so the slash appended after the last part is removed
        // unless the input ended with one; a leading slash stays because the first part is empty.
        if (!spath.endsWith("/")) {
            sb.delete(sb.length() -1, sb.length());
        }
        return sb.toString();
    }
    
    @Override
    public final String formatQueryPath ( String desc ) {
        String[] nodes = desc.split("/");  
        StringBuffer sb=new StringBuffer();
        
        for (int i = 0; i < nodes.length; i++) {
            String regex = "^(folder|report|package|URL)\\:(.*)";
            String node = nodes[i];
            // When the input starts with a slash, the first part is empty and the second, such as
            // content in /content/A/x, is a root step kept unchanged.
            if (desc.startsWith("/") && 1 == i) {
                node = nodes[i];
            } else if ("~".equals(node) || "*".equals(node) || "".equals(node)) {
                node = nodes[i];
            } else if (node.indexOf("[") > 0 && node.indexOf("]") > 0 ) {
                node = nodes[i];
            } else if (desc.endsWith("/") || i != nodes.length -1 || node.matches(regex)) {    
                String name = null;
                String clazz = null;
                if ( node.matches( regex ) ){  
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(node);
                    if (m.matches()) {                  
                       clazz =  m.group(1);
                       name = m.group(2);
                    }
                } else {
                    clazz = "folder";
                    name = node;
                }                
                node = clazz + "[@name='" + name + "']";
            } else {  
                node = nodes[i];
            }          
            // The separator goes before every step but the first, which rebuilds a leading slash
            // from an empty first part.
            if (i>0) sb.append("/");                
            sb.append(node);             
        }   
        return sb.toString();
    }
}
