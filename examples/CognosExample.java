/*
 * The client is built from the arguments and logged on first. Its content tree comes back as
 * nested maps, which print walks depth-first. The report plugin is attached to the client, lists
 * the report's parameters and runs the report once per file, and the client logs off at the end.
 */
import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.ixnetec.cognos.CognosClient;
import com.ixnetec.cognos.plugins.CognosReportPlugin;
import com.ixnetec.cognos.utils.CognosHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Logs on to a Cognos dispatcher, prints the public folders, then runs a report with a parameter.
 * Arguments: dispatch URL, username, password, namespace.
 */
public class CognosExample {

    static final String REPORT = "/content/folder[@name='Samples']/folder[@name='Sales']/report[@name='Orders']";

    /**
     * Each node is a map with name, clazz and an optional children list, printed one level deeper
     * with two more spaces of indent; a null children entry ends that branch.
     */
    static void print(List tree, String indent) {
        for (Iterator it = tree.iterator(); it.hasNext();) {
            Map node = (Map) it.next();
            System.out.println(indent + node.get("name") + " (" + node.get("clazz") + ")");
            if (node.get("children") != null) {
                print((List) node.get("children"), indent + "  ");
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // The arguments are passed in the order username, password, namespace and then the
        // dispatch URL, with the other two left null.
        CognosClient client = CognosHelper.getClient(args[1], args[2], args[3], null, args[0], null);
        client.logon();
        System.out.println("Logged on as " + client.getFullname() + " (" + client.getUid() + ")");
        print(client.getTree("/content", 0), "");

        CognosReportPlugin plugin = CognosHelper.getReportPlugin();
        client.setPlugin("report", plugin);
        BaseParameter[] params = plugin.getReportParameters(null, REPORT);
        for (int i = 0; i < params.length; i++) {
            System.out.println("Parameter: " + params[i].getName());
        }

        String[] extensions = { ".html", ".csv", ".pdf" };
        for (int i = 0; i < extensions.length; i++) {
            File file = new File(System.getProperty("java.io.tmpdir"), "orders" + extensions[i]);
            // Each pass runs the same report with pRegion=EU and prints the path only when
            // runReport returns true; a false result is skipped silently.
            if (plugin.runReport(null, null, REPORT, "pRegion=EU", file.getPath(), null)) {
                System.out.println("Saved: " + file.getAbsolutePath());
            }
        }
        client.logoff();
    }
}
