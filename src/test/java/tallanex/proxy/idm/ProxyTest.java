/*
 * Runs end-to-end tests of the proxy program. LocalManagement makes a store holding one role,
 * work, a proxy process starts on it, and the setup servlet runs once. The tests then send
 * requests through the proxy to a loopback Site and check proxy authentication, the role page, a
 * restart and a start without a display. Tests that stop the proxy start it again so the others
 * find it running.
 */
package tallanex.proxy.idm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import idman.dbi.Database;
import idman.mngt.impl.LocalManagement;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psman.data.Role;
import tallanex.JigsawProcess;
import tallanex.Site;
import tallanex.Stores;

/** The proxy program, started as the README says; the setup runs once for all tests. */
public class ProxyTest {
    static JigsawProcess proxy;
    static Site site;
    /**
     * ID given to role work on insert; the role page links to the log with it.
     */
    static int roleID;
    static String setup;

    @BeforeClass
    public static void startProxy() throws Exception {
        Properties p = Stores.fresh();
        new LocalManagement(p);
        Role work = new Role(0, "work");
        Database.getDBI(p).insert(work);
        // The role was built with ID 0, and its stored ID is read after the insert.
        roleID = work.getID();
        Database.ungetDBI();

        site = new Site();
        proxy = new JigsawProcess("proxy/Jigsaw", Map.of(
            "tallanex.proxy.idm.dbi.filename", p.getProperty("dbi.filename"),
            "tallanex.proxy.idm.personalpseudonym", "Alice"));
        // The setup output is kept for the first test, because setup runs only once for the whole
        // class.
        setup = proxy.local("/servlet/SetupServlet", null);
    }

    @AfterClass
    public static void stopProxy() throws Exception {
        proxy.stop();
        site.server.stop(0);
        JigsawProcess.delete(proxy.root);
    }

    private HttpURLConnection throughProxy(String user) throws Exception {
        // The path and query let the test check that the full URI reached the site unchanged.
        return proxy.get(site.url("/page?x=1"), true, user);
    }

    @Test
    public void setupRegistersEverythingAndSurvivesRestart() throws Exception {
        for (String step : new String[] { "ACT: Changed root to: proxy",
                "ACT: Registered RoleFrame.", "ACT: Registered IDMProxyFrame.",
                "ACT: Registered Authorisation for ProxyFrame." })
            assertTrue(setup, setup.contains(step));
        // Setup must persist across a restart: a request without a user still gets 407, and the
        // setup servlet reports the root by name.
        proxy.stop();
        proxy.start();
        assertEquals(407, throughProxy(null).getResponseCode());
        assertTrue(proxy.local("/servlet/SetupServlet", "work").contains("Root is called proxy."));
    }

    @Test
    public void proxyAsksForCredentials() throws Exception {
        HttpURLConnection c = throughProxy(null);
        assertEquals(407, c.getResponseCode());
        assertEquals("Basic realm=\"Proxy\"", c.getHeaderField("Proxy-Authenticate"));
    }

    @Test
    public void proxyPassesAuthenticatedRequest() throws Exception {
        HttpURLConnection c = throughProxy("work");
        assertEquals(200, c.getResponseCode());
        assertEquals("site got /page?x=1", JigsawProcess.body(c));
    }

    @Test
    public void rolePageShowsTheRole() throws Exception {
        String page = proxy.local("/role", "work");
        assertTrue(page, page.contains("<h3>work</h3>") && page.contains("idm/work.png"));
        assertTrue(page.contains("/servlet/LoggingServlet?selectedRole=" + roleID + "&lang="));
        // A user name with no role in the store still gets a page showing that name, but with no
        // link to the log.
        page = proxy.local("/role", "stranger");
        assertTrue(page.contains("<h3>stranger</h3>"));
        assertFalse(page.contains("selectedRole"));
    }

    @Test
    public void startsWithoutDisplay() throws Exception {
        // headless is read when the proxy starts, so the proxy is stopped first. The finally block
        // brings back a normal proxy for the other tests even if an assertion fails.
        proxy.stop();
        proxy.headless = true;
        proxy.start();
        try {
            assertEquals(200, throughProxy("work").getResponseCode());
            String log = proxy.log();
            // Without a display the GUI failure is logged as a message rather than as a
            // HeadlessException, and proxying still works.
            assertTrue(log, log.contains("IDMProxyFrame: Could not open ID-Management GUI"));
            assertFalse(log, log.contains("java.awt.HeadlessException"));
        } finally {
            proxy.stop();
            proxy.headless = false;
            proxy.start();
        }
    }
}
