/*
 * Serves every path on a loopback port the system picks, answering 200 with a body that echoes the
 * request URI. It keeps the headers of the latest request so a test can check what reached the
 * site.
 */
package tallanex;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/** A small web site on loopback that records the request headers it got last. */
public class Site {
    public final HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile; null
     * until the first request arrives.
     */
    public volatile Headers last;

    public Site() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            last = x.getRequestHeaders();
            byte[] b = ("site got " + x.getRequestURI()).getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }
}
