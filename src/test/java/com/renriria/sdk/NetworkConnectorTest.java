/*
 * Runs NetworkConnector.getNetworkResponse against a local HTTP server and checks the success flag
 * and body that it hands to its callback. The server answers 200 with a small JSON body only for
 * /gdpr_info, and 500 with a plain body for every other path. Each test starts a fresh server and
 * stops it afterwards.
 */
package com.renriria.sdk;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectorTest {

    private HttpServer server;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into baseUrl once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean ok = exchange.getRequestURI().getPath().equals("/gdpr_info");
            byte[] body = (ok ? "{\"applies\":true}" : "broken").getBytes("UTF-8");
            exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private List<Object> get(String path) throws Exception {
        final List<Object> answer = new ArrayList<Object>();
        NetworkConnector.getNetworkResponse(baseUrl + path, (isSuccess, response) -> {
            answer.add(isSuccess);
            answer.add(response);
        });
        // Waits through CorePage.await until the callback has added its flag and response, instead
        // of assuming the callback ran before getNetworkResponse returned.
        CorePage.await(() -> !answer.isEmpty());
        return answer;
    }

    @Test
    public void okStatusAnswersSuccessWithBody() throws Exception {
        assertEquals(Arrays.<Object>asList(true, "{\"applies\":true}"), get("/gdpr_info"));
    }

    @Test
    public void errorStatusAnswersFailure() throws Exception {
        assertEquals(false, get("/missing").get(0));
    }
}
