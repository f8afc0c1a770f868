/*
 * Gives the client and plugin tests a shared base: a Dispatcher server started once per test class
 * on port 0, the dispatch URL built from the port it actually bound, and a logon helper.
 */
package com.ixnetec.c10;

import com.ixnetec.cognos.CognosClient;
import com.ixnetec.cognos.utils.CognosHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.Dispatcher;

/**
 * Starts the stand-in dispatcher in-process on a free port.
 */
public abstract class StandInTestCase {

    /**
     * Static so that the class-level start and stop methods and the subclass tests share one
     * server and URL.
     */
    static HttpServer server;
    static String dispatch;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 lets the system choose a free port, so runs never clash on a fixed one.
        server = Dispatcher.start(0, "stubs/contentstore.xml");
        dispatch = "http://localhost:" + server.getAddress().getPort() + "/p2pd/servlet/dispatch";
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop(0);
    }

    static CognosClient logon(String username, String password, String namespace) throws Exception {
        // No passport and a null version, so the default client implementation is built and logs
        // on with the given credentials.
        CognosClient client = CognosHelper.getClient(username, password, namespace, null, dispatch, null);
        client.logon();
        return client;
    }
}
