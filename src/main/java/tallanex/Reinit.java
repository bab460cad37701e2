/*
 * Rebuilds the identity database while keeping its contents. reinit reads trustee partners with
 * their keys and certificates, personal pseudonyms with their key pairs and certificates,
 * configurations, rule chains and data fields. save writes them as strings and byte arrays to
 * reinit.o, and the database is then reinitialized and everything is inserted again. When no
 * trustee type can be selected, restore rebuilds the live objects from reinit.o instead. Each
 * transient live array has a serializable s-prefixed twin that save fills and restore reads, and
 * arrays describing the same pseudonym or trustee share an index.
 */
package tallanex;

import idman.dbi.Database;
import idman.dbi.Init;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import psman.data.Certificate;
import psman.data.Chain;
import psman.data.Configuration;
import psman.data.DataField;
import psman.data.Person;
import psman.data.Pseudonym;
import psman.data.PseudonymType;
import psman.data.PublicKey;
import psman.data.Rule;
import psman.data.SecretKey;
import psman.data.TPartner;
import psman.data.Type;
import psman.dbi.DBI;

public class Reinit implements java.io.Serializable {
    protected String spersonal = "personal";
    protected transient PseudonymType personal = null;
    protected String[] spseudonyms = new String[0];
    protected transient Pseudonym[] pseudonyms = new Pseudonym[0];
    /**
     * Each entry is a pair {ID, encoded bytes}. The other byte[][][] key and certificate fields
     * use the same two-slot shape, with a certificate's value in the second slot.
     */
    protected byte[][][] spublickeys = new byte[0][][];
    protected transient PublicKey[] publickeys = new PublicKey[0];
    protected byte[][][] ssecretkeys = new byte[0][][];
    protected transient SecretKey[] secretkeys = new SecretKey[0];
    protected String strustee = null;
    protected transient Type trustee = null;
    protected String[] strustees = new String[0];
    protected transient TPartner[] trustees = new TPartner[0];
    protected byte[][][] strustkeys = new byte[0][][];
    protected transient PublicKey[] trustkeys = new PublicKey[0];
    protected byte[][][] strustcerts = new byte[0][][];
    protected transient Certificate[] trustcerts = new Certificate[0];
    protected byte[][][] scerts = new byte[0][][];
    protected transient Certificate[] certs = new Certificate[0];
    /**
     * For each pseudonym, the index into trustees and trustkeys of the trustee whose certificate
     * was found; it is stored as plain ints in both forms.
     */
    protected int[] cindexs = new int[0];
    protected byte[][][] sselfcerts = new byte[0][][];
    protected transient Certificate[] selfcerts = new Certificate[0];
    /**
     * Each entry is the {ID, value} pair of one configuration.
     */
    protected String[][] sconfs = new String[0][];
    protected transient Configuration[] confs = new Configuration[0];
    protected String[] schains = new String[0];
    protected transient Chain[] chains = new Chain[0];
    /**
     * Per chain, and per rule in rank order, the triple {condition, action, parameter}.
     */
    protected String[][][] srules = new String[0][][];
    protected transient Rule[][] rules = new Rule[0][];
    /**
     * Each entry is {name bytes in the platform default charset, value}.
     */
    protected byte[][][] sdatas = new byte[0][][];
    protected transient DataField[] datas = new DataField[0];
    /**
     * Gates the rebuild after save. When false, state is read back from the file just written and
     * the database is left alone.
     */
    protected transient boolean tested = true;

    public void reinit(Properties p) throws Exception  {
        DBI dbi = Database.getDBI(p);
        Type t = null;

        try {
            // If the select throws, the database is initialized first and t stays null, so the
            // backup is restored instead of being read from the database.
            t = dbi.selectType("Identitätstreuhänder");
        } catch (Exception e) {
            Init.initialize(p);
            dbi = Database.getDBI(p);
        }

        if (t != null) {
            trustee = t;
            trustees = dbi.selectTPartner(trustee);
            // Sized to trustees, so index i in trustees, trustkeys and trustcerts describes one
            // partner; the pseudonym arrays below share an index in the same way.
            trustkeys = new PublicKey[trustees.length];
            trustcerts = new Certificate[trustees.length];
            personal = dbi.selectPseudonymType("personal");
            pseudonyms = dbi.selectPseudonym(personal);
            publickeys = new PublicKey[pseudonyms.length];
            secretkeys = new SecretKey[pseudonyms.length];
            certs = new Certificate[pseudonyms.length];
            selfcerts = new Certificate[pseudonyms.length];
            cindexs = new int[pseudonyms.length];

            for (int i=0; i<trustees.length; i++) {
                trustkeys[i] = trustees[i].getPublicKey();
                // A trustee's certificate is looked up under its public key's ID.
                trustcerts[i] = dbi.selectCertificate(trustkeys[i].getID());
            }
            for (int i=0; i<pseudonyms.length; i++) {
                secretkeys[i] = pseudonyms[i].getMasterKey();
                // The public key is looked up under the ID of the pseudonym's master secret key.
                publickeys[i] = dbi.selectPublicKey(secretkeys[i].getID());
            }
            for (int i=0; i<pseudonyms.length; i++) {
                // Takes the first trustee whose certificate over this pseudonym's key exists and
                // records its index in cindexs, which later links the certificate to that
                // trustee's key. If no trustee matches, certs[i] stays null and cindexs[i] stays
                // 0; such a pseudonym is carried over without a trustee certificate.
                for (int j=0; j<trustees.length && certs[i] == null; j++) {
                    byte[] id = Certificate.computeID(publickeys[i].getEncoded(),
                                        trustees[j].getPublicKey().getEncoded());
                    certs[i] = dbi.selectCertificate(id);
                    if (certs[i] != null) cindexs[i] = j;
                }
                // The self-certificate ID is computed with the same key encoding in both
                // arguments.
                byte[] cid = Certificate.computeID(publickeys[i].getEncoded(),
                                                   publickeys[i].getEncoded());
                selfcerts[i] = dbi.selectCertificate(cid);
            }
            confs = dbi.selectConfiguration();
            chains = dbi.selectChain();
            rules = new Rule[chains.length][];
            for (int i=0; i<chains.length; i++) {
                // Rules are fetched by rank 1, 2, 3 until selectRule returns null, so a gap in
                // ranks ends the chain. tmp starts with 2 slots and doubles when full: rank 3
                // grows it to 4 and rank 5 to 8. The copy below trims it to the count found.
                Rule[] tmp = new Rule[2];
                int length = 0;
                int rank = 1;
                while (true) {
                    Rule r = dbi.selectRule(chains[i].getID(), rank);
                    if (r == null) break;
                    if (tmp.length == rank-1) {
                        Rule[] grown = new Rule[tmp.length*2];
                        System.arraycopy(tmp, 0, grown, 0, tmp.length);
                        tmp = grown;
                    }
                    tmp[rank-1] = r;
                    rank++;
                    length++;
                }
                Rule[] chainRules = new Rule[length];
                System.arraycopy(tmp, 0, chainRules, 0, length);
                rules[i] = chainRules;
            }
            datas = dbi.selectDataField((TPartner)null);
        } else // no trustee type in the database: load the saved backup
            restore();

        // The backup is written from the current state before the database is rebuilt, so state
        // restored from reinit.o is written back to it. A failed write is reported and stops the
        // run before the rebuild.
        try {
            save();
            if (!tested)
                restore();
        } catch (IOException ioe) {
            System.err.println("Backup failed: "+ioe);
            throw ioe;
        }

        if (tested) {
            Init.initialize(p);
            dbi = Database.getDBI(p);
    
            // Reinsertion order is data fields, chains with their rules, configurations, trustees,
            // pseudonyms, and then the trustee type and its links. Trustee keys go in before the
            // pseudonym certificates tied to them through cindexs.
            for (int i=0; i<datas.length; i++) {
                dbi.insert(datas[i]);
            }
            for (int i=0; i<chains.length; i++) {
                // Chains and rules are recreated from their names and contents instead of being
                // reused, and each rule gets rank j+1, so ranks run 1, 2, 3 without gaps.
                chains[i] = new Chain(chains[i].getName());
                dbi.insert(chains[i]);
                for (int j=0; j<rules[i].length; j++) {
                    rules[i][j] = new Rule(chains[i], j+1, rules[i][j].getCondition(),
                                     rules[i][j].getAction(), rules[i][j].getParameter());
                    dbi.insert(rules[i][j]);
                }
            }
            for (int i=0; i<confs.length; i++) {
                confs[i] = new Configuration(confs[i].getID(), confs[i].getValue());
                dbi.insert(confs[i]);
            }
            for (int i=0; i<trustees.length; i++) {
                // Each trustee is rebuilt without a Person. Its key and certificate are inserted
                // before the links between them and before the partner itself.
                trustees[i] = new TPartner(trustees[i].getName(), trustkeys[i],
                                           (Person)null);
                dbi.insert(trustkeys[i]);
                dbi.insert(trustcerts[i]);
                dbi.insert(trustkeys[i], new Certificate[] { trustcerts[i] });
                dbi.insert(trustcerts[i], trustkeys[i]);
                dbi.insert(trustees[i]);
            }
            // personal is not inserted here; it is selected by name from the newly initialized
            // database.
            personal = dbi.selectPseudonymType(personal.getName());
            for (int i=0; i<pseudonyms.length; i++) {
                dbi.insert(publickeys[i]);
                dbi.insert(secretkeys[i]);
                pseudonyms[i] = new Pseudonym(pseudonyms[i].getName(), secretkeys[i]);
                dbi.insert(pseudonyms[i]);               
                dbi.insert(pseudonyms[i], new PseudonymType[] { personal });
                if (certs[i] != null) dbi.insert(certs[i]);
                dbi.insert(selfcerts[i]);
                // The first entry of this certificate array is null for a pseudonym without a
                // trustee certificate.
                dbi.insert(publickeys[i], new Certificate[] { certs[i], selfcerts[i] });
                // cindexs[i] picks the trustee key found in reinit or read from the backup.
                if (certs[i] != null) dbi.insert(certs[i], trustkeys[cindexs[i]]);
                dbi.insert(selfcerts[i], publickeys[i]);
            }
            // The type is inserted after all partners, so each partner can then be linked to it.
            trustee = new Type("Identitätstreuhänder");
            dbi.insert(trustee);
            for (int i=0; i<trustees.length; i++)
                dbi.insert(trustees[i], new Type[] { trustee });
            Database.ungetDBI();
            System.out.println("All done.");
        }
    }

    public void restore() throws IOException, ClassNotFoundException {
        System.out.println("Restoring.");
        Reinit tmp;
        // Only tmp's s-prefixed fields are used, because deserialization does not restore its
        // transient fields.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("reinit.o"))) {
            tmp = (Reinit)in.readObject();
        }
        personal = new PseudonymType(tmp.spersonal);
        pseudonyms = new Pseudonym[tmp.spseudonyms.length];
        publickeys = new PublicKey[tmp.spublickeys.length];
        secretkeys = new SecretKey[tmp.ssecretkeys.length];
        // strustee is not read back; the trustee type is recreated under the fixed name.
        trustee = new Type("Identitätstreuhänder");
        trustees = new TPartner[tmp.strustees.length];
        trustkeys = new PublicKey[tmp.strustkeys.length];
        trustcerts = new Certificate[tmp.strustcerts.length];
        certs = new Certificate[tmp.scerts.length];
        selfcerts = new Certificate[tmp.sselfcerts.length];
        // cindexs is taken over as is, so it must still match the trustee order in strustees.
        cindexs = tmp.cindexs;
        confs = new Configuration[tmp.sconfs.length];
        chains = new Chain[tmp.schains.length];
        rules = new Rule[tmp.srules.length][];
        datas = new DataField[tmp.sdatas.length];

        for (int i=0; i<chains.length; i++) {
            chains[i] = new Chain(tmp.schains[i]);
            rules[i] = new Rule[tmp.srules[i].length];
            // Rules are rebuilt from their chain and {condition, action, parameter} only; reinit
            // gives them new ranks later.
            for (int j=0; j<tmp.srules[i].length; j++)
                rules[i][j] = new Rule(chains[i], tmp.srules[i][j][0], tmp.srules[i][j][1],
                                       tmp.srules[i][j][2]);
        }
    
        for (int i=0; i<confs.length; i++)
            confs[i] = new Configuration(tmp.sconfs[i][0], tmp.sconfs[i][1]);
    
        for (int i=0; i<pseudonyms.length; i++) {
            // A null scerts entry stands for a missing trustee certificate and becomes null again.
            certs[i] = tmp.scerts[i] == null ? null
                : new Certificate(tmp.scerts[i][0], tmp.scerts[i][1]);
            selfcerts[i] = new Certificate(tmp.sselfcerts[i][0], tmp.sselfcerts[i][1]);
            publickeys[i] = new PublicKey(tmp.spublickeys[i][0], tmp.spublickeys[i][1]);
            secretkeys[i] = new SecretKey(tmp.ssecretkeys[i][0], tmp.ssecretkeys[i][1]);
            // Each pseudonym is recreated with its restored secret key, which keeps index i
            // aligned.
            pseudonyms[i] = new Pseudonym(tmp.spseudonyms[i], secretkeys[i]);
        }
    
        for (int i=0; i<trustees.length; i++) {
            trustkeys[i] = new PublicKey(tmp.strustkeys[i][0], tmp.strustkeys[i][1]);
            trustcerts[i] = new Certificate(tmp.strustcerts[i][0], tmp.strustcerts[i][1]);
            trustees[i] = new TPartner(tmp.strustees[i], trustkeys[i], (Person)null);
        }

        // Every data field gets the restore time for both date arguments. Its name is decoded with
        // the platform default charset, which matches the encoding used in save.
        Date date = new java.util.Date();
        for (int i=0; i<datas.length; i++)
            datas[i] = new DataField(null, new String(tmp.sdatas[i][0]),
                                     tmp.sdatas[i][1], date, date);
    }

    /**
     * Fills the serializable fields from the live ones and writes this object to reinit.o.
     * Transient fields are not written. trustee and every self-certificate must be non-null here;
     * a missing trustee certificate is written as null.
     */
    public void save() throws IOException {
        spseudonyms = new String[pseudonyms.length];
        spublickeys = new byte[pseudonyms.length][][];
        ssecretkeys = new byte[pseudonyms.length][][];
        scerts = new byte[pseudonyms.length][][];
        sselfcerts = new byte[pseudonyms.length][][];
        strustee = trustee.getName();
        strustees = new String[trustees.length];
        strustkeys = new byte[trustees.length][][];
        strustcerts = new byte[trustees.length][][];
        sconfs = new String[confs.length][];
        schains = new String[chains.length];
        srules = new String[chains.length][][];
        sdatas = new byte[datas.length][][];

        // Indexes stay aligned with the live arrays, so restore can rebuild entry i of each array
        // from entry i of its twin.
        for (int i=0; i<pseudonyms.length; i++) {
            spseudonyms[i] = pseudonyms[i].getName();
            spublickeys[i] = new byte[][] { publickeys[i].getID(), publickeys[i].getEncoded() };
            ssecretkeys[i] = new byte[][] { secretkeys[i].getID(), secretkeys[i].getEncoded() };
            scerts[i] = certs[i] == null ? null
                : new byte[][] { certs[i].getID(), certs[i].getValue() };
            sselfcerts[i] = new byte[][] { selfcerts[i].getID(), selfcerts[i].getValue() };
        }
        for (int i=0; i<trustees.length; i++) {
            strustees[i] = trustees[i].getName();
            strustkeys[i] = new byte[][] { trustkeys[i].getID(), trustkeys[i].getEncoded() };
            strustcerts[i] = new byte[][] { trustcerts[i].getID(), trustcerts[i].getValue() };
        }
        for (int i=0; i<confs.length; i++) {
            sconfs[i] = new String[] { confs[i].getID(), confs[i].getValue() };
        }
        for (int i=0; i<chains.length; i++) {
            schains[i] = chains[i].getName();
            srules[i] = new String[rules[i].length][];
            for (int j=0; j<rules[i].length; j++)
                srules[i][j] = new String[] { rules[i][j].getCondition(), rules[i][j].getAction(),
                                              rules[i][j].getParameter() };
        }
        for (int i=0; i<datas.length; i++) {
            // getBytes uses the platform default charset, and restore decodes with the same
            // default.
            sdatas[i] = new byte[][] { datas[i].getName().getBytes(), datas[i].getValue() };
        }

        // reinit.o in the working directory is overwritten on each call.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("reinit.o"))) {
            out.writeObject(this);
        }
    }

    public static void main(String[] args) throws Exception
    {
        // Exactly one argument, the path of the properties file, is accepted; anything else prints
        // a hint and does nothing.
        if (args.length != 1) {
            System.out.println("Specify config-file");
        } else {
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(args[0])) {
                p.load(in);
            }
            // convert runs before reinit, so the short aliases exist before Database.getDBI sees
            // the properties.
            convert(p);
            new Reinit().reinit(p);
        }
    }

    private static void convert(Properties p) {
        Enumeration e = p.propertyNames();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            if (name.startsWith("dbi.")) {
                String val = p.getProperty(name);
                p.setProperty(name, val);
            } else if (name.startsWith("tallanex.server.idm.")) {
                String val = p.getProperty(name);
                p.setProperty(name.substring(20), val);
            } else if (name.startsWith("tallanex.proxy.idm.")) {
                String val = p.getProperty(name);
                p.setProperty(name.substring(19), val);
            }
        }
    }
}
