/*
 * Tests run the client against the HTTP dispatcher that StandInTestCase starts for each class,
 * over the content store file, and log on through CognosHelper.getClient. They cover query path
 * conversion, logon with a password, a passport or a prompted namespace, logoff, service stubs and
 * their routing headers, load, query and search with scopes, sorting and paging, tree building,
 * paged data rows and plugin registration. Each test logs on afresh, so tests share only the
 * server and its dispatch URL. The expected names, counts and orders all come from the content of
 * that store.
 */
package com.ixnetec.c10;

import com.cognos.developer.schemas.bibus._3.AgentServiceStub;
import com.cognos.developer.schemas.bibus._3.AsynchReply;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.ContentManagerServiceStub;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.OrderEnum;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.ReportServiceStub;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.ixnetec.cognos.CognosClient;
import com.ixnetec.cognos.CognosPlugin;
import com.ixnetec.cognos.utils.CognosHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.apache.axis.client.Stub;
import org.junit.Test;

import standin.Dispatcher;

import static org.junit.Assert.*;

public class CognosClientImplTest extends StandInTestCase {

    /**
     * Search paths shared by the tests; SALES is the Sales folder nested in Samples.
     */
    static final String SAMPLES = "/content/folder[@name='Samples']";
    static final String SALES = SAMPLES + "/folder[@name='Sales']";

    /**
     * Builds the single ascending sort on one property that search takes as its sort argument.
     */
    static Sort[] sortBy(PropEnum prop) {
        Sort sort = new Sort();
        sort.setPropName(prop);
        sort.setOrder(OrderEnum.ascending);
        return new Sort[] { sort };
    }

    /**
     * Joins the default names with commas in array order, so one string assertion checks both
     * which objects came back and their order. An empty array gives "".
     */
    static String names(BaseClass[] objects) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < objects.length; i++) {
            sb.append(i > 0 ? "," : "").append(objects[i].getDefaultName().getValue());
        }
        return sb.toString();
    }

    /**
     * Reads the biBusHeader SOAP header that the client set on a stub, so tests can inspect the
     * passport and routing the stub will send.
     */
    static BiBusHeader header(Stub stub) {
        return (BiBusHeader) stub.getHeader(CognosClientImpl.BIBUS_NS, "biBusHeader").getObjectValue();
    }

    @Test
    public void parseAndFormatQueryPaths() {
        CognosClient client = new CognosClientImpl();
        // Each pair holds a search path and its short query path, and the loop checks conversion
        // both ways. Folder steps shrink to their bare name, for example folder[@name='Samples']
        // becomes Samples. Other classes keep a prefix, as in report:Orders or package:Sales.
        String[][] paths = {
            { "/content/folder[@name='Samples']/folder[@name='Sales']/report[@name='Orders']", "/content/Samples/Sales/report:Orders" },
            { "/content/package[@name='Sales']/folder[@name='Reports']/URL[@name='Home']", "/content/package:Sales/Reports/URL:Home" },
            { "~/folder[@name='My Folders']/report[@name='Mine']", "~/My Folders/report:Mine" },
        };
        for (int i = 0; i < paths.length; i++) {
            assertEquals(paths[i][1], client.parseQueryPath(paths[i][0]));
            assertEquals(paths[i][0], client.formatQueryPath(paths[i][1]));
        }
        // A CAMID user root parses to "~", but this direction is not checked back, since
        // formatting "~" gives a "~" path.
        assertEquals("~/My Folders/report:Mine", client.parseQueryPath("CAMID(\"Local:u:admin\")/folder[@name='My Folders']/report[@name='Mine']"));
        // Without a trailing slash the last segment is left as written. With one, as on the next
        // line, the last segment is expanded and the slash dropped.
        assertEquals("/content/folder[@name='Samples']/Sales", client.formatQueryPath("/content/Samples/Sales"));
        assertEquals("/content/folder[@name='Samples']/folder[@name='Sales']", client.formatQueryPath("/content/Samples/Sales/"));
        // A segment that is already a predicate step passes through unchanged.
        assertEquals("/content/folder[@name='Samples']/*[@objectClass='report']", client.formatQueryPath("/content/Samples/*[@objectClass='report']"));
    }

    @Test
    public void logonSetsPassportAndAccount() throws Exception {
        // Logon fills in the passport and the account details that these getters return.
        CognosClient client = logon("admin", "secret", "Local");
        assertNotNull(client.getPassport());
        assertEquals("CAMID(\"Local:u:admin\")", client.getCamid());
        assertEquals("Ann Admin", client.getFullname());
        assertEquals("Local:u:admin", client.getUid());
    }

    @Test
    public void logonWithWrongPasswordCarriesFaultDetails() {
        try {
            // A wrong password must surface as a LoginException whose message carries the fault's
            // severity, code and text.
            logon("admin", "wrong", "Local");
            fail();
        } catch (Exception ex) {
            assertTrue(ex instanceof LoginException);
            assertTrue(ex.getMessage(), ex.getMessage().contains("error, camLogonFailed, Logon failed for user admin"));
        }
    }

    @Test
    public void logonWithoutNamespaceTakesThePromptedOne() throws Exception {
        // With a null namespace, logon takes the namespace the server prompts for.
        CognosClient client = logon("bob", "bobpw", null);
        assertEquals("Local", client.getNamespace());
        assertEquals("Bob Viewer", client.getFullname());

        // A second server over a store with empty content and directory has no namespace to
        // prompt, so logon without a namespace must fail with camLogonFailed.
        File store = File.createTempFile("contentstore", ".xml");
        store.deleteOnExit();
        Files.write(store.toPath(), "<root><content/><directory/></root>".getBytes("UTF-8"));
        HttpServer noNamespaces = Dispatcher.start(0, store.getPath());
        try {
            CognosHelper.getClient("bob", "bobpw", null, null, "http://localhost:" + noNamespaces.getAddress().getPort() + "/p2pd/servlet/dispatch", null).logon();
            fail();
        } catch (LoginException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("camLogonFailed"));
        } finally {
            // The server is stopped in finally, so its port is freed even when an assertion fails.
            noNamespaces.stop(0);
        }
    }

    @Test
    public void logonWithPassportReconnectsUntilLogoff() throws Exception {
        CognosClient first = logon("admin", "secret", "Local");
        String passport = first.getPassport();
        // A client built from a passport alone reconnects, keeps the same passport and resolves
        // the same account.
        CognosClient second = CognosHelper.getClient(null, null, null, passport, dispatch, null);
        second.logon();
        assertEquals(passport, second.getPassport());
        assertEquals("CAMID(\"Local:u:admin\")", second.getCamid());

        // Logoff clears the passport on the client and ends it on the server, so a later logon
        // with that passport fails with "Passport expired".
        first.logoff();
        assertNull(first.getPassport());
        try {
            CognosHelper.getClient(null, null, null, passport, dispatch, null).logon();
            fail();
        } catch (LoginException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("Passport expired"));
        }
    }

    /**
     * The timeout turns a hanging connection into a failed test instead of a stalled build.
     */
    @Test(timeout = 30000)
    public void logonWhereNothingListensFails() throws Exception {
        // Binding to port 0 and closing the socket at once yields a local port that is very likely
        // to have no listener.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        String nowhere = "http://localhost:" + port + "/p2pd/servlet/dispatch";
        // Credential logon must report the failure with the "Logon failed" prefix.
        try {
            CognosHelper.getClient("admin", "secret", "Local", null, nowhere, null).logon();
            fail();
        } catch (LoginException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("Logon failed"));
        }
        // Passport logon must name the connection failure after the same prefix.
        try {
            CognosHelper.getClient(null, null, null, "passport", nowhere, null).logon();
            fail();
        } catch (LoginException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("Logon failed, Unable to connect"));
        }
    }

    @Test
    public void getServiceByNameAndAsAnotherUser() throws Exception {
        CognosClientImpl client = (CognosClientImpl) logon("admin", "secret", "Local");
        // getService accepts a short service name or the stub class name, and returns the same
        // stub instance for both.
        assertTrue(client.getService("ContentManager") instanceof ContentManagerServiceStub);
        assertTrue(client.getService("Agent") instanceof AgentServiceStub);
        assertSame(client.getService("Report"), client.getService("ReportServiceStub"));
        // The stub's header carries the client's own passport id.
        assertEquals(client.getPassport(), client.getBiBus().getCAM().getCAMPassport().getId());

        // With true and a server group, the stub's header gets that routing group. With false, as
        // two lines below, the header has no routing.
        ReportServiceStub report = (ReportServiceStub) client.getService("Report", true, "Reporting");
        assertEquals("Reporting", header(report).getRouting().getServerGroup());
        AsynchReply reply = report.query(new SearchPathSingleObject(SALES + "/report[@name='Orders']"), new ParameterValue[0], new Option[0]);
        assertEquals(1, reply.getDetails().length);
        assertNull(header(client.getService("Report", false, "Reporting")).getRouting());

        // Given other credentials, getService returns a stub that runs as that user, so a query of
        // "~" returns that user's account.
        ContentManagerServiceStub cm = (ContentManagerServiceStub) client.getService("ContentManager", "bob", "bobpw", "Local");
        BaseClass[] me = cm.query(new SearchPathMultipleObject("~"), new PropEnum[0], new Sort[0], new QueryOptions());
        assertEquals("Bob Viewer", me[0].getDefaultName().getValue());
    }

    @Test
    public void loadQueryAndSearchWithScopesSortAndPaging() throws Exception {
        CognosClient client = logon("admin", "secret", "Local");
        assertEquals("Samples", client.load(SAMPLES, null).getDefaultName().getValue());
        // load gives null for a path with no object.
        assertNull(client.load("/content/folder[@name='None']", null));
        assertEquals(1, client.query(SALES, null, null, null, null).length);
        // Sorted ascending by default name. The next assertion sorts by object class, so objects
        // of one class stay together.
        assertEquals("Orders,Orders Shortcut,Orders View,Product Query,Revenue Chart,Sales Analysis,Sales Dashboard,Sales Pagelet,Sales Portal",
                names(client.search(SALES, CognosClient.SCOPE_ONELEVEL, null, sortBy(PropEnum.defaultName), null, 0, 0, null)));
        assertEquals("Sales Portal,Sales Analysis,Sales Dashboard,Sales Pagelet,Product Query,Orders,Revenue Chart,Orders View,Orders Shortcut",
                names(client.search(SALES, CognosClient.SCOPE_ONELEVEL, null, sortBy(PropEnum.objectClass), null, 0, 0, null)));
        // Paging arguments 2 and 3 skip the first two rows of the name-sorted list and take three:
        // Orders View, Product Query and Revenue Chart.
        assertEquals("Orders View,Product Query,Revenue Chart",
                names(client.search(SALES, CognosClient.SCOPE_ONELEVEL, null, sortBy(PropEnum.defaultName), null, 2, 3, null)));
        // The subtree scope counts every descendant of Samples.
        assertEquals(10, client.search(SAMPLES, CognosClient.SCOPE_SUBTREE, null, null, null, 0, 0, null).length);
        // A search under a path with no object gives an empty array, not null.
        assertEquals(0, client.search("/content/folder[@name='None']", CognosClient.SCOPE_ONELEVEL, null, null, null, 0, 0, null).length);
    }

    @Test
    public void getTreeNestsNodesWithTheirHrefs() throws Exception {
        CognosClient client = logon("admin", "secret", "Local");
        // A null root gives the contents of the user's My Folders.
        List myFolders = client.getTree(null, 0);
        assertEquals(1, myFolders.size());
        assertEquals("My Orders", ((Map) myFolders.get(0)).get("name"));

        // With depth 3 from /content, index 0 is a package whose first child is "model" and index
        // 1 is Samples. Each node map holds name, leaf, clazz, id (query path), path (search
        // path), url (storeID with guid) and href.
        List tree = client.getTree("/content", 3);
        Map samples = (Map) tree.get(1);
        assertEquals("Samples", samples.get("name"));
        assertEquals(Boolean.FALSE, samples.get("leaf"));
        Map sales = (Map) ((List) samples.get("children")).get(0);
        assertEquals("/content/Samples/Sales", sales.get("id"));
        List items = (List) sales.get("children");
        assertEquals(9, items.size());
        Map orders = (Map) items.get(0);
        assertEquals("report", orders.get("clazz"));
        assertEquals(Boolean.TRUE, orders.get("leaf"));
        assertEquals("/content/Samples/Sales/report:Orders", orders.get("id"));
        assertEquals(SALES + "/report[@name='Orders']", orders.get("path"));
        assertEquals("storeID(\"" + orders.get("guid") + "\")", orders.get("url"));
        assertTrue(((String) orders.get("href")).startsWith("?b_action=cognosViewer&ui.action=run&ui.object=%2Fcontent%2F"));
        // Pairs of node name and a fragment its href must contain. The empty fragment only
        // requires the href to be a non-null string.
        String[] hrefs = {
            "Orders Shortcut", "",
            "Orders View", "&ui.name=TODO&",
            "Product Query", "ui.tool=QueryStudio",
            "Revenue Chart", "&ui.name=Revenue+Chart&",
            "Sales Analysis", "&ui.name=Sales+Analysis&",
            "Sales Dashboard", "b_action=dashboard",
            "Sales Pagelet", "b_action=dashboard",
            "Sales Portal", "http://localhost/sales/"
        };
        for (int i = 0; i < hrefs.length; i += 2) {
            // Item 0 is Orders, checked above, so pair i maps to item 1 + i / 2. For i = 2 that is
            // item 2, Orders View.
            Map node = (Map) items.get(1 + i / 2);
            assertEquals(hrefs[i], node.get("name"));
            assertTrue(node.get("href") + "", ((String) node.get("href")).contains(hrefs[i + 1]));
        }
        assertEquals("model", ((Map) ((List) ((Map) tree.get(0)).get("children")).get(0)).get("name"));

        // At depth 2 the tree stops at Sales, which is marked hasChildren but carries no children
        // list.
        Map shallow = (Map) ((List) ((Map) client.getTree("/content", 2).get(1)).get("children")).get(0);
        assertEquals(Boolean.TRUE, shallow.get("hasChildren"));
        assertNull(shallow.get("children"));
    }

    @Test
    public void getDataGivesPagedRows() throws Exception {
        CognosClient client = logon("admin", "secret", "Local");
        // Each row holds, in order: guid, query path, name, class, search path, URL-encoded search
        // path and storeID URL.
        String[][] rows = client.getData(SALES, 0, 0);
        assertEquals(9, rows.length);
        String[] orders = rows[0];
        assertEquals("report", orders[3]);
        assertEquals("Orders", orders[2]);
        assertEquals("/content/Samples/Sales/report:Orders", orders[1]);
        assertEquals(SALES + "/report[@name='Orders']", orders[4]);
        assertEquals("storeID(\"" + orders[0] + "\")", orders[6]);
        assertEquals(java.net.URLEncoder.encode(orders[4], "utf-8"), orders[5]);
        // Starting at row 8 with a count of 5 leaves only the ninth and last row.
        String[][] page = client.getData(SALES, 8, 5);
        assertEquals(1, page.length);
        assertEquals("Sales Portal", page[0][2]);
    }

    @Test
    public void setPluginHandsTheClientOn() throws Exception {
        CognosClient client = logon("admin", "secret", "Local");
        CognosPlugin plugin = CognosHelper.getReportPlugin();
        // setPlugin registers the plugin under a name and hands it this client. An unregistered
        // name gives null.
        client.setPlugin("report", plugin);
        assertSame(client, plugin.getClient());
        assertSame(plugin, client.getPlugin("report"));
        assertNull(client.getPlugin("other"));
    }
}
