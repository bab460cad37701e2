/*
 * Runs a proxy started from proxy/Jigsaw against three local sites and checks the IDM headers that
 * role-authenticated requests carry. It also checks what the proxy records in its store. The tests
 * cover how pseudonyms are reused or renewed per site and role, the signed IDM-Data of the shop
 * role, and a role the proxy does not know.
 */
package org.w3c.www.protocol.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import idman.dbi.Database;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psman.data.DataField;
import psman.data.Role;
import psman.data.TPartner;
import psman.data.Transaction;
import psman.dbi.DBI;
import tallanex.JigsawProcess;
import tallanex.Site;
import tallanex.Stores;

/** Requests of two roles through the running proxy to two sites. */
public class HttpIDMManagerTest {
    /**
     * One proxy and three sites serve every test in the class.
     */
    static JigsawProcess proxy;
    static Site a, b, c;
    static Properties p;

    @BeforeClass
    public static void start() throws Exception {
        p = Stores.proxy();
        a = new Site();
        b = new Site();
        c = new Site();
        // The proxy's IDM store is the file named by the dbi.filename of Stores.proxy(), so the
        // test can open the same database afterwards.
        proxy = new JigsawProcess("proxy/Jigsaw", Map.of("tallanex.proxy.idm.dbi.filename",
                                                         p.getProperty("dbi.filename")));
        // Requested before any test, under the path /servlet/SetupServlet.
        proxy.local("/servlet/SetupServlet", null);
    }

    @AfterClass
    public static void stop() throws Exception {
        proxy.stop();
        JigsawProcess.delete(proxy.root);
    }

    /**
     * Sends a proxied GET as user role and returns the IDM-Pseudonym that site.last holds
     * afterwards, or null if there is none.
     */
    private static String pseudonym(Site site, String role) throws Exception {
        assertEquals(200, proxy.get(site.url("/"), true, role).getResponseCode());
        return site.last.getFirst("IDM-Pseudonym");
    }

    @Test
    public void picksPseudonymsByRowZeroAndRecordsTransactions() throws Exception {
        // The shop role keeps one pseudonym per site: the same one twice at c, another at b. The
        // anon role gets a new one on every request.
        String shopA = pseudonym(c, "shop");
        assertEquals(shopA, pseudonym(c, "shop"));
        assertNotEquals(shopA, pseudonym(b, "shop"));
        String anon = pseudonym(c, "anon");
        assertNotEquals(anon, pseudonym(c, "anon"));
        assertNotEquals(shopA, anon);

        // Reopens the database so the rows the proxy wrote are read.
        Database.ungetDBI();
        DBI dbi = Database.getDBI(p);
        Role shop = dbi.selectRole("shop");
        TPartner partnerA = null;
        for (TPartner tp : dbi.selectTPartner())
            if (tp.getName().equals(c.host())) partnerA = tp;
        // Only one shop pseudonym exists for c, even though c was visited twice under that role.
        assertEquals(shopA, dbi.selectPseudonym(shop, partnerA)[0].getName());
        assertEquals(1, dbi.selectPseudonym(shop, partnerA).length);
        assertEquals(2, dbi.selectTransaction(dbi.selectRole("anon")).length);
        Transaction[] withA = dbi.selectTransaction(partnerA);
        // Four transactions with c: two under shop and two under anon.
        assertEquals(4, withA.length);
        Transaction t = withA[0];
        assertEquals("shop", t.getRole().getName());
        assertTrue(!t.getStopTime().before(t.getStartTime()));
        DataField[] sent = dbi.selectDataField(t);
        // The shop role's first transaction carries five fields, the same five that
        // sendsReleasedDataSigned expects in IDM-Data.
        assertEquals(5, sent.length);
        assertEquals(0, dbi.selectDataField(withA[3]).length); // anon releases nothing
        assertEquals("role-relation",
                     dbi.selectPseudonymType(t.getPseudonym())[0].getName());
    }

    @Test
    public void sendsReleasedDataSigned() throws Exception {
        pseudonym(a, "shop");
        String data = a.last.getFirst("IDM-Data");
        // Each &-separated pair is URL-decoded before comparing, so the "&" inside "Köln & Bonn"
        // must arrive encoded.
        assertEquals(List.of("#user.home-info.postal.city=Köln & Bonn",
                             "#user.home-info.postal.postalcode=12345",
                             "#user.home-info.postal.street=Musterweg 1",
                             "#user.name.family=Musterfrau", "#user.name.given=Erika"),
            java.util.Arrays.stream(data.split("&"))
                .map(x -> URLDecoder.decode(x, StandardCharsets.UTF_8)).sorted().toList());
        X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(
                Base64.getDecoder().decode(a.last.getFirst("IDM-Certificate"))));
        // The certificate's subject is the pseudonym itself, and its public key verifies the
        // signature over the raw IDM-Data bytes.
        assertEquals("CN=" + a.last.getFirst("IDM-Pseudonym"),
                     cert.getSubjectX500Principal().getName());
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initVerify(cert.getPublicKey());
        s.update(data.getBytes(StandardCharsets.UTF_8));
        assertTrue(s.verify(Base64.getDecoder().decode(a.last.getFirst("IDM-Signature"))));
    }

    @Test
    public void unknownRoleGoesOutPlain() throws Exception {
        // For a role the proxy does not know, none of the three IDM headers is present.
        assertNull(pseudonym(b, "stranger"));
        assertNull(b.last.getFirst("IDM-Data"));
        assertNull(b.last.getFirst("IDM-Signature"));
    }
}
