/*
 * Tests drive the report plugin against the dispatcher: saving output in the format chosen by the
 * file extension, parameter strings, error text in the run.errors property, and querying,
 * executing and reading the prompts of a specification. The Orders specification is fetched once
 * per class. Before each test a fresh plugin is registered on a new client and java.io.tmpdir is
 * pointed at a per-test temporary folder. It is restored afterwards so later tests see the real
 * value.
 */
package com.ixnetec.c10;

import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.ixnetec.cognos.CognosClient;
import com.ixnetec.cognos.plugins.CognosReportPlugin;
import com.ixnetec.cognos.utils.CognosHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class CognosReportPluginImplTest extends StandInTestCase {

    static final String SALES = "/content/folder[@name='Samples']/folder[@name='Sales']";
    static final String ORDERS = SALES + "/report[@name='Orders']";
    /**
     * Expected CSV for pRegion=EU: a header and two rows, each ended by CRLF.
     */
    static final String EU_CSV = "Region,Product,Revenue\r\nEU,Tents,1200\r\nEU,Stoves,800\r\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by every test in the class, and set once by querySpec.
     */
    static String spec;
    CognosReportPluginImpl plugin;
    String tmpdir;

    @BeforeClass
    public static void querySpec() throws Exception {
        CognosReportPlugin plugin = CognosHelper.getReportPlugin();
        logon("admin", "secret", "Local").setPlugin("report", plugin);
        spec = plugin.queryReportSpec(ORDERS);
    }

    @Before
    public void registerPlugin() throws Exception {
        CognosClient client = logon("admin", "secret", "Local");
        client.setPlugin("report", CognosHelper.getReportPlugin());
        plugin = (CognosReportPluginImpl) client.getPlugin("report");
        tmpdir = System.getProperty("java.io.tmpdir");
        // Output written without a save path goes to java.io.tmpdir, so redirecting it lets the
        // test find that output in the rule's folder.
        System.setProperty("java.io.tmpdir", folder.getRoot().getPath());
    }

    @After
    public void restoreTmpdir() {
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void runReportSavesEachFormat() throws Exception {
        // The first four extensions must give identical CSV text, .xml a dataset document, and the
        // rest HTML tables. Every format must honour the EU filter.
        String[] extensions = { ".pdf", ".csv", ".xlsx", ".sxls", ".xml", ".xls", ".xlwa", ".mht", ".htmlf", ".html" };
        for (int i = 0; i < extensions.length; i++) {
            File file = new File(folder.getRoot(), "orders" + extensions[i]);
            assertTrue(plugin.runReport(null, null, ORDERS, "pRegion=EU", file.getPath(), new Properties()));
            String text = read(file);
            if (i < 4) {
                assertEquals(extensions[i], EU_CSV, text);
            } else if (i == 4) {
                assertTrue(text, text.startsWith("<dataset") && text.contains("<row><value>EU</value><value>Stoves</value><value>800</value></row>"));
            } else {
                assertTrue(text, text.contains("<tr><td>EU</td><td>Stoves</td><td>800</td></tr>") && !text.contains("1500"));
            }
        }
        String html = read(new File(folder.getRoot(), "orders.html"));
        // The .html output links its stylesheet by an absolute URL made from the dispatch URL,
        // while the .xls output uses a relative path.
        assertTrue(html, html.contains("href=\"" + dispatch.replace("servlet/dispatch", "styles/report.css") + "\""));
        assertTrue(read(new File(folder.getRoot(), "orders.xls")).contains("href=\"../styles/report.css\""));

        File both = new File(folder.getRoot(), "both.csv");
        // Several parameters are joined with '|' and narrow the rows together. Passing null
        // properties is allowed.
        assertTrue(plugin.runReport(null, null, ORDERS, "pRegion=EU|pProduct=Tents", both.getPath(), null));
        assertEquals("Region,Product,Revenue\r\nEU,Tents,1200\r\n", read(both));

        File loaded = new File(folder.getRoot(), "loaded.csv");
        plugin.loadReport(null, null, ORDERS, "pRegion=EU", loaded.getPath());
        assertEquals(EU_CSV, read(loaded));
    }

    @Test
    public void parameterStringKeepsOnlyNamedValues() {
        // An empty string gives no values, and an entry without '=' is dropped.
        assertEquals(0, plugin._convertParameterValues("").length);
        ParameterValue[] values = plugin._convertParameterValues("pRegion=EU|pProduct");
        assertEquals(1, values.length);
        assertEquals("pRegion", values[0].getName());
    }

    @Test
    public void runReportOfNoReportSetsRunErrors() {
        Properties props = new Properties();
        // A missing report makes runReport return false and write the SOAP fault, with its code,
        // into run.errors.
        assertFalse(plugin.runReport(null, null, SALES + "/report[@name='None']", null, null, props));
        assertTrue(props.getProperty("run.errors"), props.getProperty("run.errors").startsWith("cognos soap error: No report at"));
        assertTrue(props.getProperty("run.errors").contains("error, reportNotFound"));
    }

    @Test
    public void runWithoutSaveAsWritesIntoTheTempFolder() throws Exception {
        // With no save path and no properties, exactly one c8temp<digits>.html file is written to
        // the redirected temp folder.
        assertTrue(plugin.runReport(null, null, ORDERS, null, null, null));
        String[] files = folder.getRoot().list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].matches("c8temp\\d+\\.html"));
    }

    @Test
    public void runSpecSavesTheSpecification() throws Exception {
        File file = new File(folder.getRoot(), "spec.csv");
        Properties props = new Properties();
        assertTrue(plugin.runSpec(null, null, spec, "pRegion=AP", file.getPath(), props));
        assertEquals("Region,Product,Revenue\r\nAP,Stoves,300\r\n", read(file));

        // A malformed specification fails and reports invalidSpecification through run.errors.
        assertFalse(plugin.runSpec(null, null, "<report>", null, file.getPath(), props));
        assertTrue(props.getProperty("run.errors"), props.getProperty("run.errors").contains("invalidSpecification"));
    }

    @Test
    public void queryReportSpecGivesTheSpecification() throws Exception {
        String queried = plugin.queryReportSpec(ORDERS);
        assertTrue(queried, queried.startsWith("<report>") && queried.contains("<list refQuery=\"Orders\" name=\"List1\">"));
    }

    @Test
    public void executeReportSpecGivesTheDataSet() throws Exception {
        String xml = plugin.executeReportSpec(spec, "pRegion=NA", "XML");
        // parseDataSet returns one Properties per row, keyed by column name.
        Properties[] rows = plugin.parseDataSet(xml);
        assertEquals(2, rows.length);
        assertEquals("NA", rows[1].getProperty("Region"));
        assertEquals("Lanterns", rows[1].getProperty("Product"));
        assertEquals("450", rows[1].getProperty("Revenue"));
    }

    @Test
    public void parametersOfReportAndSpecification() throws Exception {
        // Parameters read by path and by specification agree, in prompt order pRegion then
        // pProduct.
        BaseParameter[] byPath = plugin.getReportParameters(null, ORDERS);
        BaseParameter[] bySpec = plugin.getSpecParameters(null, spec);
        assertEquals(2, byPath.length);
        assertEquals("pRegion", byPath[0].getName());
        assertEquals("pProduct", byPath[1].getName());
        assertEquals(2, bySpec.length);
        assertEquals("pProduct", bySpec[1].getName());
    }

    @Test
    public void queryReportParamsReadsThePrompts() throws Exception {
        // Each entry maps a parameter to type, required and multiSelect as strings, a values
        // Properties from display text to use value, and the default value.
        Map params = plugin.queryReportParams(spec, null);
        Map region = (Map) params.get("pRegion");
        assertEquals("selectValue", region.get("type"));
        assertEquals("true", region.get("required"));
        assertEquals("false", region.get("multiSelect"));
        Properties regions = (Properties) region.get("values");
        assertEquals(3, regions.size());
        assertEquals("NA", regions.getProperty("North America"));
        assertEquals("", region.get("value").toString());

        Map product = (Map) params.get("pProduct");
        assertEquals("false", product.get("required"));
        assertEquals("true", product.get("multiSelect"));
        assertEquals("Camping Stoves", ((Properties) product.get("values")).getProperty("Stoves"));
        assertEquals("Camping Stoves", product.get("value").toString());

        // A specification naming a missing package still yields the parameter, with empty values
        // instead of an error.
        Map noModel = (Map) plugin.queryReportParams(spec.replace("package[@name='Sales']", "package[@name='None']"), null).get("pRegion");
        assertEquals(0, ((Properties) noModel.get("values")).size());
    }

    @Test
    public void chartGraphicIsSavedBesideTheFragment() throws Exception {
        File file = new File(folder.getRoot(), "chart.htmlf");
        // The chart's graphic is saved as graphicToDisplay.png in the output folder and referenced
        // from the fragment by its file URI. Bytes 1 to 3 of a PNG file read "PNG".
        assertTrue(plugin.runReport(null, null, SALES + "/report[@name='Revenue Chart']", null, file.getPath(), null));
        String html = read(file);
        File graphic = new File(folder.getRoot(), "graphicToDisplay.png");
        assertTrue(html, html.contains("<body><img src='" + graphic.toURI() + "'><table>"));
        byte[] png = Files.readAllBytes(graphic.toPath());
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        // With java.io.tmpdir pointing at a missing folder, the graphic replacement fails, the run
        // returns false with the error in run.errors, and no output file is left.
        System.setProperty("java.io.tmpdir", new File(folder.getRoot(), "missing").getPath());
        File failed = new File(folder.getRoot(), "failed.htmlf");
        Properties props = new Properties();
        assertFalse(plugin.runReport(null, null, SALES + "/report[@name='Revenue Chart']", null, failed.getPath(), props));
        assertTrue(props.getProperty("run.errors"), props.getProperty("run.errors").contains("replaceLocalGraphicsInOutput errors"));
        assertFalse(failed.exists());
    }
}
