package tallanex.server.idm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import idman.dbi.Database;
import idman.mngt.impl.LocalManagement;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tallanex.JigsawProcess;
import tallanex.Site;
import tallanex.Stores;

/** The shop server reached through the running proxy, as the README starts both. */
public class ShopTest {
    static JigsawProcess proxy, shop;
    static Properties proxyStore;

    @BeforeClass
    public static void start() throws Exception {
        proxyStore = Stores.proxy();
        LocalManagement m = new LocalManagement(proxyStore);
        m.addRole("me");
        String[][] rules = m.getRules("me");
        // Row 0's action chooses the pseudonym; for me it is the personal one, which
        // SecInfoServlet later reports as certified.
        rules[0][2] = "idman.rules.PseudonymProvider.getPersonalPseudonym";
        m.setRules("me", rules);
        m.addRole("work"); // releases a business city, no business address
        Properties own = new Properties();
        // Only a business city is stored, so work's business address is incomplete; the delivery
        // test depends on that.
        own.setProperty("#user.business-info.postal.city", "Bonn");
        m.setOwnData(own);
        m.setReleased("work", Set.of("#user.name.given", "#user.name.family",
                                     "#user.home-info.postal.postalcode",
                                     "#user.home-info.postal.city",
                                     "#user.business-info.postal.city"));
        Properties shopStore = Stores.fresh();
        Database.ungetDBI();

        shop = new JigsawProcess("server/Jigsaw", Map.of("tallanex.server.idm.dbi.filename",
                                                         shopStore.getProperty("dbi.filename")));
        proxy = new JigsawProcess("proxy/Jigsaw", Map.of("tallanex.proxy.idm.dbi.filename",
                                                         proxyStore.getProperty("dbi.filename")));
        // Setup runs on the proxy only; the shop process is used as it started.
        proxy.local("/servlet/SetupServlet", null);
    }

    @AfterClass
    public static void stop() throws Exception {
        proxy.stop();
        shop.stop();
        JigsawProcess.delete(proxy.root);
        JigsawProcess.delete(shop.root);
    }

    static String page(String servlet, String query, String role) throws Exception {
        // The shop is addressed on loopback by its port in both cases. With a role the request
        // goes through the proxy, and without one it goes straight to the shop, which then reports
        // that no identity manager is in use.
        String url = "http://127.0.0.1:" + shop.port + "/servlet/" + servlet + "?" + query;
        return JigsawProcess.body(role == null ? shop.get(url, false, null)
                                                : proxy.get(url, true, role));
    }

    @Test
    public void buysWithReleasedAddress() throws Exception {
        // Without lang the page is German. Role shop releases the name and the home address, so
        // the order completes with them.
        String de = page("ShopServlet", "article=3", "shop");
        assertTrue(de, de.contains("Vielen Dank f"));
        assertTrue(de.contains("<b> Kugelschreiber</b>"));
        assertTrue(de.contains("Erika ") && de.contains("<br>\n12345 K")); // the home address
        assertTrue(page("ShopServlet", "article=3&lang=en", "shop")
                   .contains("Thank you for your purchase!"));
        assertTrue(de.startsWith("<!DOCTYPE") && de.contains("<a href=\"../servlet/SecInfoServlet\">"));
    }

    @Test
    public void asksForAddressWhenNothingReleased() throws Exception {
        // Role anon releases nothing, so the shop asks for name and address instead of thanking.
        String en = page("ShopServlet", "article=3&lang=en", "anon");
        assertTrue(en.contains("For the delivery we need your name and your address."));
        assertTrue(en.contains("We got no data from you."));
        assertFalse(en.contains("Thank you"));
    }

    @Test
    public void refusesStraightVisitsAndUnknownArticles() throws Exception {
        assertTrue(page("ShopServlet", "article=3&lang=en", null)
                   .contains("You are not using an identity manager."));
        assertTrue(page("ShowDataServlet", "lang=en", null)
                   .contains("You are not using an identity manager."));
        // Article 21 is not in the catalogue, and an empty query gets a German request to pick an
        // article first.
        assertTrue(page("ShopServlet", "article=21&lang=en", "shop")
                   .contains("There is no such article."));
        assertTrue(page("ShopServlet", "", "shop").contains("zuerst einen Artikel"));
    }

    @Test
    public void refusesBadSignature() throws Exception {
        Site site = new Site();
        // getResponseCode waits for the site's answer, so site.last holds the headers the proxy
        // added before they are copied.
        proxy.get(site.url("/"), true, "shop").getResponseCode();
        HttpURLConnection c = shop.get("http://127.0.0.1:" + shop.port
                                       + "/servlet/SecInfoServlet?lang=en", false, null);
        for (String h : new String[] { "IDM-Pseudonym", "IDM-Certificate", "IDM-Signature" })
            c.setRequestProperty(h, site.last.getFirst(h));
        // The pseudonym, certificate and signature are replayed unchanged while Erika becomes Eve
        // in IDM-Data, so the signature no longer matches and the shop must reject the request.
        c.setRequestProperty("IDM-Data", site.last.getFirst("IDM-Data").replace("Erika", "Eve"));
        assertTrue(JigsawProcess.body(c).contains("You are not using an identity manager."));
        site.server.stop(0);
    }

    @Test
    public void showsDataAndDeletesAndChanges() throws Exception {
        // A purchase first gives the shop data to show.
        page("ShopServlet", "article=1", "shop");
        String shown = page("ShowDataServlet", "lang=en", "shop");
        assertTrue(shown.contains("Family name</td>\n<td class=\"secgoalother\" background=\"mitte_bg.png\">Musterfrau"));
        assertTrue(shown.contains("value=\"delete\"") && shown.contains("value=\"change\""));
        // %23 encodes #, so this deletes the field #user.home-info.postal.street; the name stays.
        String deleted = page("ShowDataServlet", "%23user.home-info.postal.street=delete&lang=en",
                              "shop");
        assertFalse(deleted.contains("Musterweg 1"));
        assertTrue(deleted.contains("Erika"));

        proxy.stop(); // the user changes the family name in the identity manager
        Database.ungetDBI();
        Properties changed = new Properties();
        changed.setProperty("#user.name.family", "Beispiel");
        new LocalManagement(proxyStore).setOwnData(changed);
        Database.ungetDBI();
        proxy.start();
        // The shop keeps showing the old family name until it is asked for that key with aendern,
        // and the page then shows Beispiel without Musterfrau.
        assertTrue(page("ShowDataServlet", "lang=en", "shop").contains("Musterfrau"));
        String asked = page("ShowDataServlet", "%23user.name.family=aendern", "shop");
        assertTrue(asked.contains(">Beispiel</td>") && !asked.contains("Musterfrau"));
    }

    @Test
    public void securityInformationForBothVerdicts() throws Exception {
        // Role shop's pseudonym is not certified. Role me's personal pseudonym is certified, and
        // without lang the German page names the holder Alice, the trustee and a serial number.
        String not = page("SecInfoServlet", "lang=en", "shop");
        assertTrue(not, not.contains("Your pseudonym is not certified."));
        assertTrue(not.contains("Accountability of the user"));
        assertTrue(not.contains("algorithm = SHA256withRSA"));
        String yes = page("SecInfoServlet", "", "me");
        assertTrue(yes, yes.contains("Ihr Pseudonym ist von einem Identit"));
        assertTrue(yes.contains(">Alice</td>") && yes.contains(">Identity trustee (stand-in)</td>"));
        assertTrue(yes.contains("Seriennummer"));
    }

    @Test
    public void deliversToTheHomeAddressBesideAnIncompleteBusinessOne() throws Exception {
        // With no home street released, the page for role work mentions City (business).
        assertTrue(page("ShopServlet", "article=3&lang=en", "work").contains("City (business)"));
        proxy.stop(); // the user releases the home street too
        Database.ungetDBI();
        LocalManagement m = new LocalManagement(proxyStore);
        // The released set is copied into a HashSet before the street is added.
        Set<String> released = new java.util.HashSet<>(m.getReleased("work"));
        released.add("#user.home-info.postal.street");
        m.setReleased("work", released);
        Database.ungetDBI();
        proxy.start();
        String en = page("ShopServlet", "article=3&lang=en", "work");
        assertTrue(en, en.contains("Thank you") && en.contains("Musterweg 1<br>"));
        // The page must not print null for the incomplete business address.
        assertFalse(en.contains("null"));
    }

    /**
     * A step run while a servlet is still working on a request.
     */
    interface Meanwhile { void run() throws Exception; }

    /** The servlet's page for a request without identity manager, run in this JVM. */
    static String render(HttpServlet servlet, String query, Meanwhile meanwhile) throws Exception {
        StringWriter page = new StringWriter();
        // The request answers getMethod with GET and getQueryString with the given query, and
        // returns null for everything else. Every getAttribute call runs meanwhile, so a second
        // request can start while the first page is still being made.
        HttpServletRequest req = (HttpServletRequest)Proxy.newProxyInstance(
            ShopTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
            (o, method, args) -> {
                if (method.getName().equals("getMethod")) return "GET";
                if (method.getName().equals("getQueryString")) return query;
                if (method.getName().equals("getAttribute") && meanwhile != null) meanwhile.run();
                return null;
            });
        // Each getWriter call returns a new PrintWriter writing into the same StringWriter, which
        // becomes the returned page.
        HttpServletResponse res = (HttpServletResponse)Proxy.newProxyInstance(
            ShopTest.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
            (o, method, args) -> method.getName().equals("getWriter") ? new PrintWriter(page) : null);
        servlet.service(req, res);
        return page.toString();
    }

    @Test
    public void eachRequestKeepsItsLanguage() throws Exception {
        // The English page must stay English although a German request to the same servlet object
        // ran while it was made.
        for (HttpServlet servlet : new HttpServlet[] { new SecInfoServlet(), new ShowDataServlet() }) {
            // a German request to the same servlet runs while the English page is being made
            String en = render(servlet, "lang=en", () -> render(servlet, "lang=de", null));
            assertTrue(en, en.contains("You are not using an identity manager."));
        }
    }
}
