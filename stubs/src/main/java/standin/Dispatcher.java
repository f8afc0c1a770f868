// Stand-in for an IBM Cognos BI dispatcher (no Cognos server can be had here): see README.md.
// It serves the content manager and report services of the Cognos SDK stand-in on loopback HTTP,
// from a content store file whose elements are the Cognos objects.
package standin;

import com.cognos.developer.schemas.bibus._3.AsynchDetail;
import com.cognos.developer.schemas.bibus._3.AsynchDetailParameters;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportObject;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.cognos.developer.schemas.bibus._3.AsynchReply;
import com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.cognos.developer.schemas.bibus._3.AsynchSpecification;
import com.cognos.developer.schemas.bibus._3.AuthoredReport;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.BinaryProp;
import com.cognos.developer.schemas.bibus._3.BooleanProp;
import com.cognos.developer.schemas.bibus._3.CAM;
import com.cognos.developer.schemas.bibus._3.CAMException;
import com.cognos.developer.schemas.bibus._3.CAMPassport;
import com.cognos.developer.schemas.bibus._3.DisplayObject;
import com.cognos.developer.schemas.bibus._3.FormFieldVar;
import com.cognos.developer.schemas.bibus._3.Graphic;
import com.cognos.developer.schemas.bibus._3.ObjectClass;
import com.cognos.developer.schemas.bibus._3.ObjectClassProp;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.OrderEnum;
import com.cognos.developer.schemas.bibus._3.Output;
import com.cognos.developer.schemas.bibus._3.Parameter;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.PromptInfo;
import com.cognos.developer.schemas.bibus._3.PromptOption;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.RunOptionEnum;
import com.cognos.developer.schemas.bibus._3.RunOptionStringArray;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.SimpleParmValueItem;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.cognos.developer.schemas.bibus._3.StoreID;
import com.cognos.developer.schemas.bibus._3.StoreIDProp;
import com.cognos.developer.schemas.bibus._3.StringProp;
import com.cognos.developer.schemas.bibus._3.URL;
import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Dispatcher implements HttpHandler {

    static final Pattern PARAMETER = Pattern.compile("\\?(\\w+)\\?|\\sparameter=\"([^\"]*)\"");
    static final Pattern FILTER = Pattern.compile("(?s)(.*)=\\s*\\?(\\w+)\\?\\s*");
    static final Pattern BRACKETED = Pattern.compile("\\[([^\\]]*)\\]");
    static final List ENCODED = Arrays.asList(new String[] { "PDF", "CSV", "spreadsheetML", "singleXLS" });

    private final Document store;
    private final XPath xpath = XPathFactory.newInstance().newXPath();
    private final Map byId = new HashMap();
    private final Map passports = new HashMap();
    private final String blankPng;
    private int nextId;

    // a fault of severity error
    static class Fault extends Exception {
        final String errorCode;

        Fault(String errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9300,
                args.length > 1 ? args[1] : "stubs/contentstore.xml");
        System.out.println("Stand-in Cognos dispatcher: http://localhost:" + server.getAddress().getPort()
                + "/p2pd/servlet/dispatch");
    }

    // listens on 127.0.0.1 at port, 0 for a free one
    public static HttpServer start(int port, String contentStore) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new Dispatcher(contentStore));
        server.start();
        return server;
    }

    public Dispatcher(String contentStore) throws Exception {
        store = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(contentStore));
        index(store.getDocumentElement(), null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Every chart output is served as this same blank 1x1 transparent PNG, whereas Cognos
        // draws the chart itself.
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", png);
        blankPng = Base64.getEncoder().encodeToString(png.toByteArray());
    }

    // gives each object its searchPath and storeID
    private void index(Element e, String parent) {
        String tag = e.getTagName();
        String path = "/";
        if ("account".equals(tag)) {
            path = "CAMID(\"" + ((Element) e.getParentNode()).getAttribute("name") + ":u:" + e.getAttribute("userName") + "\")";
            byId.put(path, e);
        } else if (parent != null) {
            path = ("/".equals(parent) ? "" : parent) + "/" + tag
                    + (e.hasAttribute("name") ? "[@name='" + e.getAttribute("name") + "']" : "");
        }
        String id = "i" + ++nextId;
        e.setAttribute("searchPath", path);
        e.setAttribute("storeID", id);
        byId.put("storeID(\"" + id + "\")", e);
        for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                index((Element) child, path);
            }
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        Object[] request = new Object[4];
        try {
            ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody());
            for (int i = 0; i < request.length; i++) {
                request[i] = in.readObject();
            }
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
        String service = (String) request[0];
        String operation = (String) request[1];
        Object[] args = (Object[]) request[3];
        BiBusHeader header = null;
        String[] fault = null;
        Object result = null;
        synchronized (this) {
            String passport = "logon".equals(operation) ? null : authenticate((BiBusHeader) request[2]);
            try {
                if ("logon".equals(operation)) {
                    passport = logon(((XmlEncodedXML) args[0]).get_value());
                } else if (passport == null) {
                    throw new Fault("camAuthenticationRequired", "Authentication is required: select a namespace and log on.");
                } else if ("logoff".equals(operation)) {
                    passports.remove(passport);
                    passport = null;
                } else if ("reportService".equals(service)) {
                    result = report(operation, args, (Element) passports.get(passport));
                } else if ("contentManagerService".equals(service) && "query".equals(operation)) {
                    // Only query is served for the content manager, and any other operation there
                    // gets unknownOperation. The requested properties in args[1] are ignored, and
                    // each object comes back with the same fixed set, whereas Cognos fills in only
                    // the properties that were asked for.
                    result = query((SearchPathMultipleObject) args[0], (Sort[]) args[2], (QueryOptions) args[3],
                            (Element) passports.get(passport));
                } else {
                    throw new Fault("unknownOperation", "No operation " + operation + " in " + service + ".");
                }
            } catch (Exception ex) {
                String errorCode = ex instanceof Fault ? ((Fault) ex).errorCode : ex.getClass().getSimpleName();
                fault = new String[] { "error", errorCode, ex.getMessage() };
            }
            if (passport != null || fault != null) {
                header = header(passport);
            }
        }
        // Faults go out with status 200 in Java serialization, not as a SOAP fault response.
        exchange.sendResponseHeaders(200, 0);
        ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
        out.writeObject(header);
        out.writeObject(fault);
        out.writeObject(result);
        out.close();
    }

    // the passport of the request's CAM, or a new one for a logonAs with good credentials
    private String authenticate(BiBusHeader header) {
        if (header == null || header.getCAM() == null) {
            return null;
        }
        CAM cam = header.getCAM();
        if (cam.getCAMPassport() != null) {
            return passports.containsKey(cam.getCAMPassport().getId()) ? cam.getCAMPassport().getId() : null;
        }
        if (!"logonAs".equals(cam.getAction()) || header.getHdrSession() == null) {
            return null;
        }
        Map fields = new HashMap();
        FormFieldVar[] vars = header.getHdrSession().getFormFieldVars();
        for (int i = 0; i < vars.length; i++) {
            fields.put(vars[i].getName(), vars[i].getValue());
        }
        return passport((String) fields.get("CAMNamespace"), (String) fields.get("CAMUsername"),
                (String) fields.get("CAMPassword"));
    }

    private String logon(String credential) throws Exception {
        Document doc = parse(credential);
        String[] values = new String[3];
        String[] tags = { "namespace", "username", "password" };
        for (int i = 0; i < tags.length; i++) {
            Node node = doc.getElementsByTagName(tags[i]).item(0);
            values[i] = node == null ? null : node.getTextContent();
        }
        String passport = passport(values[0], values[1], values[2]);
        if (passport == null) {
            throw new Fault("camLogonFailed", "Logon failed for user " + values[1] + " in namespace " + values[0] + ".");
        }
        return passport;
    }

    private String passport(String namespace, String username, String password) {
        NodeList accounts = store.getElementsByTagName("account");
        for (int i = 0; i < accounts.getLength(); i++) {
            Element account = (Element) accounts.item(i);
            if (((Element) account.getParentNode()).getAttribute("name").equals(namespace)
                    && account.getAttribute("userName").equals(username)
                    && account.getAttribute("password").equals(password)) {
                String passport = UUID.randomUUID().toString();
                passports.put(passport, account);
                return passport;
            }
        }
        return null;
    }

    // a CAM that holds the passport, or, with none, an exception that prompts for the namespace
    private BiBusHeader header(String passport) {
        CAM cam = new CAM();
        if (passport != null) {
            cam.setCAMPassport(new CAMPassport());
            cam.getCAMPassport().setId(passport);
        } else {
            NodeList namespaces = store.getElementsByTagName("namespace");
            PromptOption[] options = new PromptOption[namespaces.getLength()];
            for (int i = 0; i < options.length; i++) {
                options[i] = new PromptOption();
                options[i].setId(((Element) namespaces.item(i)).getAttribute("name"));
                options[i].setValue(options[i].getId());
            }
            DisplayObject display = new DisplayObject();
            display.setName("CAMNamespace");
            display.setPromptOptions(options);
            cam.setException(new CAMException());
            cam.getException().setPromptInfo(new PromptInfo());
            cam.getException().getPromptInfo().setDisplayObjects(new DisplayObject[] { display });
        }
        BiBusHeader header = new BiBusHeader();
        header.setCAM(cam);
        return header;
    }

    // the objects that a search path names: ~ is the account, CAMID and storeID an object
    private List select(String path, Element account) throws Exception {
        Node context = store;
        String expr = path;
        if ("/".equals(path)) {
            expr = "/*";
        } else if (path.startsWith("~")) {
            context = account;
            expr = "." + path.substring(1);
        } else if (path.startsWith("CAMID(") || path.startsWith("storeID(")) {
            int end = path.indexOf(')') + 1;
            context = (Node) byId.get(path.substring(0, end));
            expr = "." + path.substring(end);
        } else if (!path.startsWith("//")) {
            expr = "/*" + path;
        }
        List objects = new ArrayList();
        if (context != null) {
            NodeList nodes = (NodeList) xpath.evaluate(expr, context, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                objects.add(nodes.item(i));
            }
        }
        return objects;
    }

    private BaseClass[] query(SearchPathMultipleObject path, final Sort[] sorts, QueryOptions options, Element account)
            throws Exception {
        List objects = select(path.get_value(), account);
        Collections.sort(objects, new Comparator() {
            public int compare(Object a, Object b) {
                for (int i = 0; sorts != null && i < sorts.length; i++) {
                    int c = property((Element) a, sorts[i].getPropName()).compareTo(property((Element) b, sorts[i].getPropName()));
                    if (c != 0) {
                        return sorts[i].getOrder() == OrderEnum.ascending ? c : -c;
                    }
                }
                return 0;
            }
        });
        int skip = options != null && options.getSkipObjects() != null ? options.getSkipObjects().intValue() : 0;
        int max = options != null && options.getMaxObjects() != null ? options.getMaxObjects().intValue() : 0;
        objects = objects.subList(Math.min(skip, objects.size()), max > 0 ? Math.min(skip + max, objects.size()) : objects.size());
        BaseClass[] result = new BaseClass[objects.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = object((Element) objects.get(i));
        }
        return result;
    }

    private static String property(Element e, PropEnum property) {
        if (property == PropEnum.defaultName) {
            return e.getAttribute("name");
        } else if (property == PropEnum.objectClass) {
            return e.getTagName();
        } else if (property == PropEnum.hasChildren) {
            return String.valueOf(hasChildren(e));
        }
        return e.getAttribute(property.name());
    }

    private static boolean hasChildren(Element e) {
        for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return true;
            }
        }
        return false;
    }

    private static BaseClass object(Element e) {
        String tag = e.getTagName();
        BaseClass object = "URL".equals(tag) ? new URL() : "output".equals(tag) ? new Output()
                : "graphic".equals(tag) ? new Graphic() : new BaseClass();
        object.setSearchPath(new StringProp(e.getAttribute("searchPath")));
        object.setDefaultName(new StringProp(e.getAttribute("name")));
        object.setObjectClass(new ObjectClassProp(new ObjectClass(tag)));
        object.setHasChildren(new BooleanProp(hasChildren(e)));
        object.setStoreID(new StoreIDProp(new StoreID(e.getAttribute("storeID"))));
        object.setSearchPathForURL(new StringProp("storeID(\"" + e.getAttribute("storeID") + "\")"));
        if (object instanceof URL) {
            ((URL) object).setUri(new StringProp(e.getAttribute("uri")));
        } else if (object instanceof Graphic) {
            ((Graphic) object).setData(new BinaryProp(Base64.getDecoder().decode(e.getTextContent())));
        }
        return object;
    }

    private static Document parse(String xml) throws Fault {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (Exception ex) {
            throw new Fault("invalidSpecification", "The specification does not parse: " + ex.getMessage());
        }
    }

    private AsynchReply report(String operation, Object[] args, Element account) throws Exception {
        AsynchReply reply = new AsynchReply();
        reply.setStatus(AsynchReplyStatusEnum.conversationComplete);
        // Runs finish within the single run call here, so wait never reports stillWorking or
        // carries outputs; it only answers conversationComplete with no details.
        if ("wait".equals(operation)) {
            return reply;
        }
        String spec = null;
        if (args[0] instanceof AsynchSpecification) {
            spec = ((AsynchSpecification) args[0]).getValue().get_value();
        } else {
            String path = ((SearchPathSingleObject) args[0]).get_value();
            List objects = select(path, account);
            Element report = objects.isEmpty() ? null : (Element) objects.get(0);
            if (report == null || !report.getTagName().matches("report|query")) {
                throw new Fault("reportNotFound", "No report at " + path + ".");
            }
            spec = report.getTextContent();
        }
        Document doc = parse(spec);
        AsynchDetail detail = null;
        // Only the names are filled in. They come from ?name? markers and parameter attributes in
        // the specification text, in order of first appearance with duplicates dropped. Types,
        // prompts and other fields stay unset, which Cognos would fill in.
        if (operation.startsWith("getParameters")) {
            Set names = new LinkedHashSet();
            Matcher m = PARAMETER.matcher(spec);
            while (m.find()) {
                names.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            BaseParameter[] parameters = new Parameter[names.size()];
            Iterator it = names.iterator();
            for (int i = 0; it.hasNext(); i++) {
                parameters[i] = new Parameter();
                parameters[i].setName((String) it.next());
            }
            detail = new AsynchDetailParameters();
            ((AsynchDetailParameters) detail).setParameters(parameters);
        } else if ("query".equals(operation)) {
            AuthoredReport report = new AuthoredReport();
            report.setSpecification(new StringProp(spec));
            detail = new AsynchDetailReportObject();
            ((AsynchDetailReportObject) detail).setReport(report);
        } else {
            reply.setStatus(AsynchReplyStatusEnum.complete);
            detail = run(doc, (ParameterValue[]) args[1], (Option[]) args[2], account);
        }
        reply.setDetails(new AsynchDetail[] { detail });
        return reply;
    }

    // renders the first list of a specification
    private AsynchDetailReportOutput run(Document doc, ParameterValue[] values, Option[] options, Element account)
            throws Exception {
        String format = "HTML";
        for (int i = 0; i < options.length; i++) {
            if (options[i] instanceof RunOptionStringArray && ((RunOptionStringArray) options[i]).getName() == RunOptionEnum.outputFormat) {
                format = ((RunOptionStringArray) options[i]).getValue()[0];
            }
        }
        // Only the first list of the specification is rendered and other layout objects are
        // skipped, unlike Cognos, which renders the whole layout.
        Element list = (Element) doc.getElementsByTagName("list").item(0);
        Element query = (Element) xpath.evaluate("//queries/query[@name='" + list.getAttribute("refQuery") + "']", doc, XPathConstants.NODE);
        // Rows come from the text of the first object at the modelPath, read as comma-separated
        // lines whose first line names the columns, instead of from a data source that Cognos
        // would query.
        List models = select(doc.getElementsByTagName("modelPath").item(0).getTextContent().trim(), account);
        String[] lines = ((Element) models.get(0)).getTextContent().trim().split("\\s*\n\\s*");
        List header = Arrays.asList(lines[0].split(","));

        NodeList bodies = list.getElementsByTagName("listColumnBody");
        String[] columns = new String[bodies.getLength()];
        int[] fields = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = ((Element) ((Element) bodies.item(i)).getElementsByTagName("dataItemValue").item(0)).getAttribute("refDataItem");
            fields[i] = header.indexOf(column(query, columns[i]));
        }

        List filterFields = new ArrayList();
        List filterValues = new ArrayList();
        NodeList filters = query.getElementsByTagName("filterExpression");
        for (int i = 0; i < filters.getLength(); i++) {
            Matcher m = FILTER.matcher(filters.item(i).getTextContent());
            // Only filters of the form expression = ?param? take effect, and only when that
            // parameter has values; other filter expressions are ignored, whereas Cognos applies
            // every filter.
            if (!m.matches() || values == null) {
                continue;
            }
            Set uses = new LinkedHashSet();
            for (int j = 0; j < values.length; j++) {
                if (values[j] != null && m.group(2).equals(values[j].getName())) {
                    for (int k = 0; k < values[j].getValue().length; k++) {
                        uses.add(((SimpleParmValueItem) values[j].getValue()[k]).getUse());
                    }
                }
            }
            if (!uses.isEmpty()) {
                filterFields.add(Integer.valueOf(header.indexOf(lastBracketed(m.group(1)))));
                filterValues.add(uses);
            }
        }

        List rows = new ArrayList();
        for (int r = 1; r < lines.length; r++) {
            String[] cells = lines[r].split(",");
            boolean kept = true;
            for (int f = 0; f < filterFields.size(); f++) {
                kept &= ((Set) filterValues.get(f)).contains(cells[((Integer) filterFields.get(f)).intValue()]);
            }
            if (kept) {
                String[] row = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = cells[fields[i]];
                }
                rows.add(row);
            }
        }

        AsynchDetailReportOutput output = new AsynchDetailReportOutput();
        if ("XML".equals(format)) {
            StringBuffer sb = new StringBuffer("<dataset xmlns=\"http://developer.cognos.com/schemas/xmldata/1/\"><metadata>");
            for (int i = 0; i < columns.length; i++) {
                sb.append("<item name=\"").append(escape(columns[i])).append("\" type=\"xs:string\"/>");
            }
            sb.append("</metadata><data>");
            append(sb, rows, "row", "value");
            output.setOutputPages(new String[] { sb.append("</data></dataset>").toString() });
        } else if (ENCODED.contains(format)) {
            StringBuffer csv = new StringBuffer();
            rows.add(0, columns);
            for (int r = 0; r < rows.size(); r++) {
                csv.append(String.join(",", (String[]) rows.get(r))).append("\r\n");
            }
            output.setOutputPages(new String[] { Base64.getEncoder().encodeToString(csv.toString().getBytes("UTF-8")) });
        } else {
            String img = "";
            NodeList all = doc.getElementsByTagName("*");
            // Only the first element whose name ends in Chart gets an output object and an img
            // tag. Any further charts in the specification get nothing.
            for (int i = 0; i < all.getLength() && img.length() == 0; i++) {
                if (all.item(i).getNodeName().endsWith("Chart")) {
                    Element graphic = store.createElement("graphic");
                    graphic.setTextContent(blankPng);
                    Element out = store.createElement("output");
                    out.setAttribute("name", UUID.randomUUID().toString());
                    out.appendChild(graphic);
                    account.appendChild(out);
                    index(out, account.getAttribute("searchPath"));
                    output.setOutputObjects(new BaseClass[] { object(out) });
                    img = "<img src=\"../graphics/" + graphic.getAttribute("storeID") + ".png\"/>";
                }
            }
            StringBuffer sb = new StringBuffer("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"../styles/report.css\"/></head><body>");
            sb.append(img).append("<table>");
            append(sb, Collections.singletonList(columns), "tr", "th");
            append(sb, rows, "tr", "td");
            output.setOutputPages(new String[] { sb.append("</table></body></html>").toString() });
        }
        return output;
    }

    // the column of the data that a query's data item names: the last [bracketed] name of its expression
    private String column(Element query, String dataItem) throws Exception {
        return lastBracketed(xpath.evaluate("selection/dataItem[@name='" + dataItem + "']/expression", query));
    }

    private static String lastBracketed(String expression) {
        String name = null;
        Matcher m = BRACKETED.matcher(expression);
        while (m.find()) {
            name = m.group(1);
        }
        return name;
    }

    private static void append(StringBuffer sb, List rows, String row, String cell) {
        for (int r = 0; r < rows.size(); r++) {
            sb.append("<" + row + ">");
            String[] cells = (String[]) rows.get(r);
            for (int i = 0; i < cells.length; i++) {
                sb.append("<" + cell + ">").append(escape(cells[i])).append("</" + cell + ">");
            }
            sb.append("</" + row + ">");
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
