package tallanex.server.idm;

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
        rules[0][2] = "idman.rules.PseudonymProvider.getPersonalPseudonym";
        m.setRules("me", rules);
        Properties shopStore = Stores.fresh();
        Database.ungetDBI();

        shop = new JigsawProcess("server/Jigsaw", Map.of("tallanex.server.idm.dbi.filename",
                                                         shopStore.getProperty("dbi.filename")));
        proxy = new JigsawProcess("proxy/Jigsaw", Map.of("tallanex.proxy.idm.dbi.filename",
                                                         proxyStore.getProperty("dbi.filename")));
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
        String url = "http://127.0.0.1:" + shop.port + "/servlet/" + servlet + "?" + query;
        return JigsawProcess.body(role == null ? shop.get(url, false, null)
                                                : proxy.get(url, true, role));
    }

    @Test
    public void buysWithReleasedAddress() throws Exception {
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
        assertTrue(page("ShopServlet", "article=21&lang=en", "shop")
                   .contains("There is no such article."));
        assertTrue(page("ShopServlet", "", "shop").contains("zuerst einen Artikel"));
    }

    @Test
    public void refusesBadSignature() throws Exception {
        Site site = new Site();
        proxy.get(site.url("/"), true, "shop").getResponseCode();
        HttpURLConnection c = shop.get("http://127.0.0.1:" + shop.port
                                       + "/servlet/SecInfoServlet?lang=en", false, null);
        for (String h : new String[] { "IDM-Pseudonym", "IDM-Certificate", "IDM-Signature" })
            c.setRequestProperty(h, site.last.getFirst(h));
        c.setRequestProperty("IDM-Data", site.last.getFirst("IDM-Data").replace("Erika", "Eve"));
        assertTrue(JigsawProcess.body(c).contains("You are not using an identity manager."));
        site.server.stop(0);
    }

    @Test
    public void showsDataAndDeletesAndChanges() throws Exception {
        page("ShopServlet", "article=1", "shop");
        String shown = page("ShowDataServlet", "lang=en", "shop");
        assertTrue(shown.contains("Family name</td>\n<td class=\"secgoalother\" background=\"mitte_bg.png\">Musterfrau"));
        assertTrue(shown.contains("value=\"delete\"") && shown.contains("value=\"change\""));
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
        assertTrue(page("ShowDataServlet", "lang=en", "shop").contains("Musterfrau"));
        String asked = page("ShowDataServlet", "%23user.name.family=aendern", "shop");
        assertTrue(asked.contains(">Beispiel</td>") && !asked.contains("Musterfrau"));
    }

    @Test
    public void securityInformationForBothVerdicts() throws Exception {
        String not = page("SecInfoServlet", "lang=en", "shop");
        assertTrue(not, not.contains("Your pseudonym is not certified."));
        assertTrue(not.contains("Accountability of the user"));
        assertTrue(not.contains("algorithm = SHA256withRSA"));
        String yes = page("SecInfoServlet", "", "me");
        assertTrue(yes, yes.contains("Ihr Pseudonym ist von einem Identit"));
        assertTrue(yes.contains(">Alice</td>") && yes.contains(">Identity trustee (stand-in)</td>"));
        assertTrue(yes.contains("Seriennummer"));
    }
}
