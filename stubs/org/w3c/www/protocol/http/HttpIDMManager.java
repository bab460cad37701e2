/*
 * Stand-in for the identity manager's client side of Jigsaw
 * (org.w3c.www.protocol.http.HttpIDMManager).
 */
package org.w3c.www.protocol.http;

import java.util.Properties;

public class HttpIDMManager extends HttpManager {
    public static HttpManager getManager(Properties props) {
        return HttpManager.getManager(HttpIDMManager.class, props);
    }
}
