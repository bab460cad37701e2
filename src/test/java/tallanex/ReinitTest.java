/*
 * Tests the tallanex.Reinit tool, which rebuilds an IDM store named in dbi.properties. makeStore
 * creates the store with a personal pseudonym for Alice, a configuration entry, a two-rule chain
 * and one own data field. It remembers the personal key's ID. checkStore then asserts that after a
 * rebuild there is one trustee partner with a certificate, and that Alice's pseudonym keeps its
 * key and carries both a trustee-signed and a self-signed certificate. The other contents must
 * survive, both on a live store and when the store was reinitialized and must be restored.
 */
package tallanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import idman.dbi.Database;
import idman.dbi.Init;
import idman.mngt.impl.LocalManagement;
import idman.util.KeyProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import psman.data.Certificate;
import psman.data.Chain;
import psman.data.Configuration;
import psman.data.DataField;
import psman.data.Pseudonym;
import psman.data.PublicKey;
import psman.data.Rule;
import psman.data.TPartner;
import psman.data.Type;
import psman.dbi.DBI;

public class ReinitTest {
    File dir;
    Properties p = new Properties();
    byte[] personalKeyID;

    @Before
    public void makeStore() throws Exception {
        dir = Files.createTempDirectory("reinit").toFile();
        p.setProperty("dbi.filename", new File(dir, "idm.db").getPath());
        // The personal pseudonym created with the store is named by this CN, which checkStore
        // expects as "Alice".
        p.setProperty("mngt.certificate.subjectCN", "Alice");
        Properties file = new Properties(); // the shop's key for the store
        file.setProperty("tallanex.server.idm.dbi.filename", p.getProperty("dbi.filename"));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "dbi.properties"))) {
            file.store(out, null);
        }
        Database.ungetDBI();
        // Constructing the management on a missing file creates the store, including the personal
        // pseudonym read below.
        new LocalManagement(p);
        DBI dbi = Database.getDBI(p);
        dbi.insert(new Configuration("proxy.port", "8004"));
        Chain c = new Chain("work");
        dbi.insert(c);
        dbi.insert(new Rule(c, 1, "idman.rules.AllwaysTrue", "ACCEPT", ""));
        dbi.insert(new Rule(c, 2, "idman.rules.ValidPseudonym", "REJECT", "x"));
        // An own data field (no partner), so checkStore can find it with a null TPartner.
        dbi.insert(new DataField(null, "#user.name.given", "Alice".getBytes(), new Date(),
                                 new Date(0)));
        // The key ID is kept to check that the rebuild keeps this very key instead of making a new
        // one.
        personalKeyID = dbi.selectPseudonym(dbi.selectPseudonymType("personal"))[0]
            .getMasterKey().getID();
        Database.ungetDBI();
    }

    private String reinit() throws Exception {
        // Runs the tool in dir with dbi.properties as its argument; a nonzero exit fails with the
        // tool's output as the message.
        Tools t = Tools.run(dir, "tallanex.Reinit", "dbi.properties");
        assertEquals(t.out, 0, t.exit);
        Database.ungetDBI();
        return t.out;
    }

    private void checkStore() throws Exception {
        DBI dbi = Database.getDBI(p);
        Type t = dbi.selectType("Identitätstreuhänder");
        assertNotNull(t);
        // Exactly one partner of the trustee type, and its public key has a certificate.
        TPartner[] trustees = dbi.selectTPartner(t);
        assertEquals(1, trustees.length);
        PublicKey tk = trustees[0].getPublicKey();
        assertNotNull(dbi.selectCertificate(tk.getID()));

        Pseudonym[] ps = dbi.selectPseudonym(dbi.selectPseudonymType("personal"));
        assertEquals(1, ps.length);
        assertEquals("Alice", ps[0].getName());
        assertArrayEquals(personalKeyID, ps[0].getMasterKey().getID());
        PublicKey pk = dbi.selectPublicKey(personalKeyID);
        // The certificate ID is computed from the encodings of Alice's key and the trustee's key;
        // a second one, from Alice's key twice, is her self-certificate.
        Certificate trusted = dbi.selectCertificate(
            Certificate.computeID(pk.getEncoded(), tk.getEncoded()));
        assertNotNull(trusted);
        assertNotNull(dbi.selectCertificate(
            Certificate.computeID(pk.getEncoded(), pk.getEncoded())));
        // Alice's key has exactly these two certificates, and the trustee's key lists the
        // trustee-signed one among those it issued.
        assertEquals(2, dbi.selectCertificate(pk, false).length);
        assertTrue(java.util.Arrays.asList(dbi.selectCertificate(tk, true)).contains(trusted));

        // The single configuration entry, the chain with both rules and the own data field come
        // through unchanged.
        Configuration[] confs = dbi.selectConfiguration();
        assertEquals(1, confs.length);
        assertEquals("8004", confs[0].getValue());
        Chain[] chains = dbi.selectChain();
        assertEquals(1, chains.length);
        assertEquals("work", chains[0].getName());
        assertEquals("REJECT", dbi.selectRule(chains[0].getID(), 2).getAction());
        assertEquals("x", dbi.selectRule(chains[0].getID(), 2).getParameter());
        DataField[] own = dbi.selectDataField((TPartner)null);
        assertEquals(1, own.length);
        assertEquals("Alice", new String(own[0].getValue()));
    }

    @Test
    public void rebuildsLiveStore() throws Exception {
        String out = reinit();
        assertTrue(out, out.endsWith("All done.\n"));
        // The run leaves reinit.o in the store's directory.
        assertTrue(new File(dir, "reinit.o").exists());
        checkStore();
    }

    @Test
    public void restoresFromBackup() throws Exception {
        reinit();
        Init.initialize(p); // a store without the trustee type
        Database.ungetDBI();
        String out = reinit();
        // After the store was reinitialized, the tool's output starts with "Restoring." and the
        // same checks must hold.
        assertTrue(out, out.startsWith("Restoring.") && out.endsWith("All done.\n"));
        checkStore();
    }

    @Test
    public void keepsPseudonymWithoutTrusteeCertificate() throws Exception {
        DBI dbi = Database.getDBI(p);
        // A second personal pseudonym that has only its self-certificate and no trustee
        // certificate.
        new LocalManagement(p).newPseudonym("Bob", dbi.selectPseudonymType("personal"),
                                            KeyProvider.getKeyPair());
        Database.ungetDBI();
        reinit();
        Init.initialize(p); // and once more from the backup
        Database.ungetDBI();
        assertTrue(reinit().startsWith("Restoring."));
        dbi = Database.getDBI(p);
        Pseudonym[] ps = dbi.selectPseudonym(dbi.selectPseudonymType("personal"));
        assertEquals(2, ps.length);
        // The order of the two pseudonyms is not fixed, so Bob is picked by name.
        Pseudonym bob = ps[0].getName().equals("Bob") ? ps[0] : ps[1];
        PublicKey pk = dbi.selectPublicKey(bob.getMasterKey().getID());
        assertEquals(1, dbi.selectCertificate(pk, false).length); // its self-certificate
    }
}
