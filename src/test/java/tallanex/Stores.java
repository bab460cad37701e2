package tallanex;

import idman.dbi.Database;
import idman.mngt.impl.LocalManagement;

import java.io.File;
import java.util.Properties;
import java.util.Set;

/** Stores made as the identity manager's window makes them, for the programs under test. */
public class Stores {
    /** A fresh store file name. */
    public static Properties fresh() throws Exception {
        File db = File.createTempFile("idm", ".db");
        db.delete();
        Properties p = new Properties();
        p.setProperty("dbi.filename", db.getPath());
        p.setProperty("mngt.certificate.subjectCN", "Alice");
        return p;
    }

    /**
     * The proxy's store: role "shop" (one pseudonym per site) releasing the name and the home
     * address (not the e-mail address), role "anon" (one per request) releasing nothing.
     */
    public static Properties proxy() throws Exception {
        Properties p = fresh();
        LocalManagement m = new LocalManagement(p);
        m.addRole("shop");
        m.addRole("anon");
        String[][] rules = m.getRules("anon");
        rules[0][2] = "idman.rules.PseudonymProvider.getTransactionPseudonym";
        m.setRules("anon", rules);
        Properties own = new Properties();
        own.setProperty("#user.name.given", "Erika");
        own.setProperty("#user.name.family", "Musterfrau");
        own.setProperty("#user.home-info.postal.street", "Musterweg 1");
        own.setProperty("#user.home-info.postal.postalcode", "12345");
        own.setProperty("#user.home-info.postal.city", "Köln & Bonn");
        own.setProperty("#user.home-info.online.email", "erika@example.org");
        m.setOwnData(own);
        m.setReleased("shop", Set.of("#user.name.given", "#user.name.family",
                                     "#user.home-info.postal.street",
                                     "#user.home-info.postal.postalcode",
                                     "#user.home-info.postal.city"));
        Database.ungetDBI();
        return p;
    }
}
