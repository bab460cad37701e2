/*
 * Runs end-to-end tests of the proxy's LoggingServlet on records the proxy itself wrote. A proxy
 * process starts on a prepared store and sends three requests: two sites under role shop and one
 * under anon. The tests then open the store directly to learn the IDs that the servlet's pages
 * link to. Each test takes a session ID from the frame set page and requests single frames (head,
 * listContent, list, content) by sorting type or data type, checking the generated HTML.
 */
package tallanex.proxy.idm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import idman.dbi.Database;

import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psman.data.DataField;
import psman.data.Pseudonym;
import psman.data.TPartner;
import psman.data.Transaction;
import psman.dbi.DBI;
import tallanex.JigsawProcess;
import tallanex.Site;
import tallanex.Stores;

/** The logging site of the running proxy, on data that the proxy recorded. */
public class LoggingServletTest {
    static JigsawProcess proxy;
    static Site a, b;
    static DBI dbi;
    /**
     * IDs read back from the store after the requests: role shop, the first transaction with site
     * a, partner a, that transaction's given-name field and the first personal pseudonym.
     */
    static int shop, transaction, partnerA, given, personal;

    @BeforeClass
    public static void start() throws Exception {
        Properties p = Stores.proxy();
        a = new Site();
        b = new Site();
        proxy = new JigsawProcess("proxy/Jigsaw", Map.of("tallanex.proxy.idm.dbi.filename",
                                                         p.getProperty("dbi.filename")));
        proxy.local("/servlet/SetupServlet", null);
        // getResponseCode makes each request actually go out and waits for its answer before the
        // next one is sent.
        proxy.get(a.url("/"), true, "shop").getResponseCode();
        proxy.get(b.url("/"), true, "shop").getResponseCode();
        proxy.get(a.url("/"), true, "anon").getResponseCode();
        // Releases the earlier handle before a fresh getDBI on the same store file.
        Database.ungetDBI();
        dbi = Database.getDBI(p);
        shop = dbi.selectRole("shop").getID();
        // Partners are named by host and port, so site a is found by comparing with Site.host().
        for (TPartner tp : dbi.selectTPartner())
            if (tp.getName().equals(a.host())) partnerA = tp.getID();
        Transaction t = dbi.selectTransaction(dbi.selectTPartner(partnerA))[0];
        transaction = t.getID();
        for (DataField d : dbi.selectDataField(t))
            if (d.getName().equals("#user.name.given")) given = d.getID();
        personal = dbi.selectPseudonym(dbi.selectPseudonymType("personal"))[0].getID();
    }

    @AfterClass
    public static void stop() throws Exception {
        proxy.stop();
        JigsawProcess.delete(proxy.root);
    }

    private static String get(String query) throws Exception {
        return proxy.local("/servlet/LoggingServlet?" + query, "shop");
    }

    /** A new session in that language; its ID from the frame set. */
    private static String session(String lang) throws Exception {
        // The frame set writes its frame URLs with &amp; escaping, and a session ID can be
        // negative, hence the optional minus sign.
        Matcher m = Pattern.compile("frame=head&amp;sessionId=(-?\\d+)\"")
            .matcher(get("lang=" + lang));
        assertTrue(m.find());
        return "sessionId=" + m.group(1);
    }

    @Test
    public void frameSetAndHeadInBothLanguages() throws Exception {
        String de = get("lang=de");
        assertTrue(de.contains("<title>Protokoll des Identit"));
        assertTrue(de.contains("frame=listContent&amp;sessionId="));
        assertTrue(get("lang=en").contains("<title>Log of the identity manager</title>"));
        assertTrue(get(session("en") + "&frame=head").contains("<h1>Log: what was given"));
        // listContent passes listSelected on into the URL of its inner list frame.
        String lc = get(session("en") + "&frame=listContent&listSelected=" + shop
                        + "&dataType=Role&contentSelected=" + shop);
        assertTrue(lc.contains("<frame name=\"list\" src=\"LoggingServlet?frame=list&amp;sessionId="));
        assertTrue(lc.contains("&amp;listSelected=" + shop));
    }

    @Test
    public void listsByEachSorting() throws Exception {
        String s = session("en");
        // Under Role-Pseudo-Trans the selected role is bold, the other role is a link, and every
        // pseudonym used under the selected role appears as a link.
        String roles = get(s + "&frame=list&sortingType=Role-Pseudo-Trans&listSelected=" + shop);
        Pseudonym[] used = dbi.selectPseudonym(dbi.selectRole(shop));
        assertTrue(roles.contains(">shop</a></strong>") && roles.contains(">anon</a>"));
        for (Pseudonym ps : used) assertTrue(roles.contains(">" + ps.getName() + "</a>"));
        String partners = get(s + "&frame=list&sortingType=Role-Partner-Pseudo&listSelected="
                              + shop);
        assertTrue(partners.contains(">" + a.host() + "</a>")
                   && partners.contains(">" + b.host() + "</a>"));
        // Under DataName-DataValue-Partner with the given-name field selected, its label is bold
        // and its value Erika is a link, while other data names such as E-mail (home) are listed
        // as links.
        String data = get(s + "&frame=list&sortingType=DataName-DataValue-Partner&listSelected="
                          + given);
        assertTrue(data, data.contains("<strong>Given name</strong>") && data.contains(">Erika</a>"));
        assertTrue(data.contains(">E-mail (home)</a>"));
        // Partner-DataName-DataValue lists what was sent to partner a: the released name and
        // street.
        String sent = get(s + "&frame=list&sortingType=Partner-DataName-DataValue&listSelected="
                          + partnerA);
        assertTrue(sent.contains(">" + a.host() + "</a></strong>"));
        assertTrue(sent.contains("Given name") && sent.contains("Street (home)"));
        assertFalse(sent.contains("E-mail (home)")); // not released to the partner
    }

    @Test
    public void rolePageSelectsTheRole() throws Exception {
        // The role page for anon links to the logging site with selectedRole and lang. Following
        // that link opens a session whose list shows anon in bold.
        String link = proxy.local("/role", "anon");
        Matcher m = Pattern.compile("LoggingServlet\\?(selectedRole=\\d+&lang=\\w+)").matcher(link);
        assertTrue(m.find());
        Matcher id = Pattern.compile("sessionId=(-?\\d+)").matcher(get(m.group(1)));
        assertTrue(id.find());
        assertTrue(get("sessionId=" + id.group(1) + "&frame=list").contains(">anon</a></strong>"));
    }

    @Test
    public void showsEachContent() throws Exception {
        // Each dataType takes its ID from contentSelected. The role page names partner a, the
        // transaction shows its pseudonym kind and the released given name, and the data field
        // shows its categories, its description and the partner. The personal pseudonym shows its
        // holder Alice and a trustee entry.
        String s = session("en") + "&frame=content&dataType=";
        assertTrue(get(s + "Role&contentSelected=" + shop).contains(a.host()));
        String t = get(s + "Trans&contentSelected=" + transaction);
        assertTrue(t.contains("role-relation pseudonym") && t.contains("Erika"));
        assertTrue(get(s + "Partner&contentSelected=" + partnerA).contains(a.host()));
        String d = get(s + "Data&contentSelected=" + given);
        assertTrue(d, d.contains("physical") && d.contains("demographic"));
        assertTrue(d.contains("Given Name (First Name)") && d.contains(a.host()));
        String ps = get(s + "Pseudo&contentSelected=" + personal);
        assertTrue(ps.contains("person pseudonym") && ps.contains("Alice"));
        assertTrue(ps, ps.contains("Identity trustee (stand-in)"));
    }

    @Test
    public void answersBadSessionsFramesAndIds() throws Exception {
        // An unknown session gets a new frame set that does not carry the old ID. An unknown frame
        // name gives "Bad request" and an unknown transaction ID gives "not found".
        String unknown = get("sessionId=12345&frame=list");
        assertTrue(unknown.contains("<frameset") && !unknown.contains("sessionId=12345"));
        assertTrue(get(session("en") + "&frame=nothing").contains("Bad request: "));
        assertTrue(get(session("en") + "&frame=content&dataType=Trans&contentSelected=99999")
                   .contains("not found"));
    }
}
