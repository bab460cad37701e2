/*
 * Stand-in for the identity manager's local management (idman.mngt.impl.LocalManagement). It
 * opens the store named by the settings, initializes it when there is none, and on the first
 * start makes a stand-in identity trustee that certifies the personal pseudonym. The trustee's
 * key pair is one file, cfg/trustee.key under the working directory, so that every store made
 * here (the proxy's and the shop's) holds the same trustee.
 */
package idman.mngt.impl;

import idman.dbi.Database;
import idman.dbi.Init;
import idman.mngt.Context;
import idman.mngt.Management;
import idman.util.KeyProvider;
import idman.util.PKI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import psman.data.Certificate;
import psman.data.Chain;
import psman.data.Configuration;
import psman.data.DataField;
import psman.data.Pseudonym;
import psman.data.PseudonymType;
import psman.data.PublicKey;
import psman.data.Role;
import psman.data.Rule;
import psman.data.SecretKey;
import psman.data.TPartner;
import psman.data.Transaction;
import psman.data.Type;
import psman.dbi.DBI;

public class LocalManagement extends Management {
    public static final String TRUSTEE = "Identitätstreuhänder";
    public static final String TRUSTEE_NAME = "Identity trustee (stand-in)";

    public LocalManagement(Properties p) throws Exception {
        settings = p;
        DBI dbi = Database.getDBI(p);
        try {
            if (dbi.selectType(TRUSTEE) != null) return;
        } catch (Exception e) {
            Init.initialize(p);
        }
        // The stand-in trustee: its shared key and a self-signed certificate under the key's ID.
        KeyPair tk = trusteeKey();
        PublicKey tpk = publicKey(tk.getPublic());
        Certificate tc = new Certificate(tpk.getID(), PKI.certify(TRUSTEE_NAME, tk.getPublic(),
                                                                   TRUSTEE_NAME, tk.getPrivate()));
        TPartner trustee = new TPartner(TRUSTEE_NAME, tpk, null);
        dbi.insert(tpk);
        dbi.insert(tc);
        dbi.insert(tpk, new Certificate[] { tc });
        dbi.insert(tc, tpk);
        dbi.insert(trustee);

        // The personal pseudonym, certified by the trustee.
        String cn = p.getProperty("mngt.certificate.subjectCN", "");
        if (cn.equals("")) cn = System.getProperty("user.name");
        KeyPair kp = KeyProvider.getKeyPair();
        Pseudonym ps = newPseudonym(cn, dbi.selectPseudonymType("personal"), kp);
        PublicKey pk = dbi.selectPublicKey(ps.getMasterKey().getID());
        Certificate c = new Certificate(Certificate.computeID(pk.getEncoded(), tpk.getEncoded()),
                                        PKI.certify(cn, kp.getPublic(), TRUSTEE_NAME,
                                                    tk.getPrivate()));
        dbi.insert(c);
        dbi.insert(pk, new Certificate[] { c });
        dbi.insert(c, tpk);

        Type type = new Type(TRUSTEE);
        dbi.insert(type);
        dbi.insert(trustee, new Type[] { type });
    }

    /** The trustee's key pair from cfg/trustee.key, made and written there the first time. */
    private static synchronized KeyPair trusteeKey() throws Exception {
        File f = new File("cfg", "trustee.key");
        if (f.exists())
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                return (KeyPair)in.readObject();
            }
        KeyPair kp = KeyProvider.getKeyPair();
        f.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(kp);
        }
        return kp;
    }

    /** The rule set of a new role, as Editor lays it out: {chain, condition, action, parameter}. */
    public static String[][] blueprint(String role) {
        return new String[][] {
            { role, "idman.rules.AllwaysTrue",
              "idman.rules.PseudonymProvider.getRoleRelationPseudonym", "" },
            { role, "idman.rules.ValidPseudonym", "ACCEPT", "" },
            { role, "idman.rules.AllwaysTrue", "REJECT", "" } };
    }

    /** A new role with its rule chain of the same name. */
    public Role addRole(String name) throws Exception {
        Role role = new Role(0, name);
        Database.getDBI(settings).insert(role);
        setRules(name, blueprint(name));
        return role;
    }

    /** The rules of the role's chain, ranked 1..n, as rows {chain, condition, action, parameter}. */
    public String[][] getRules(String role) throws Exception {
        DBI dbi = Database.getDBI(settings);
        List<String[]> rows = new ArrayList<>();
        for (Chain c : dbi.selectChain()) {
            if (!c.getName().equals(role)) continue;
            Rule r;
            for (int rank = 1; (r = dbi.selectRule(c.getID(), rank)) != null; rank++)
                rows.add(new String[] { role, r.getCondition(), r.getAction(), r.getParameter() });
        }
        return rows.toArray(new String[0][]);
    }

    /** Replaces the role's chain with these rows. */
    public void setRules(String role, String[][] rules) throws Exception {
        DBI dbi = Database.getDBI(settings);
        for (Chain c : dbi.selectChain())
            if (c.getName().equals(role)) dbi.delete(c);
        Chain chain = new Chain(role);
        dbi.insert(chain);
        for (int i = 0; i < rules.length; i++)
            dbi.insert(new Rule(chain, i + 1, rules[i][1], rules[i][2], rules[i][3]));
    }

    /** The names of the own data fields that a role releases (a Configuration entry). */
    public Set<String> getReleased(String role) throws Exception {
        Set<String> names = new TreeSet<>();
        for (Configuration c : Database.getDBI(settings).selectConfiguration())
            if (c.getID().equals("release." + role) && !c.getValue().equals(""))
                names.addAll(Arrays.asList(c.getValue().split(",")));
        return names;
    }

    public void setReleased(String role, Set<String> names) throws Exception {
        Database.getDBI(settings).insert(new Configuration("release." + role,
                                                           String.join(",", names)));
    }

    /** The currently valid own data fields (owner null), the newest of each name. */
    public Map<String, DataField> getOwnData() throws Exception {
        Map<String, DataField> own = new TreeMap<>();
        for (DataField d : Database.getDBI(settings).selectDataField((TPartner)null))
            if (d.isValid()) own.put(d.getName(), d);
        return own;
    }

    /** Stores changed values: the old field's validity ends now and a new field begins. */
    public void setOwnData(Properties values) throws Exception {
        DBI dbi = Database.getDBI(settings);
        Map<String, DataField> own = getOwnData();
        Date now = new Date();
        for (String name : values.stringPropertyNames()) {
            DataField old = own.get(name);
            byte[] value = values.getProperty(name).getBytes();
            if (old != null && Arrays.equals(old.getValue(), value)) continue;
            if (old != null)
                dbi.update(new DataField(old.getID(), null, name, old.getValue(),
                                         old.getValidFrom(), now));
            if (value.length > 0) dbi.insert(new DataField(null, name, value, now, new Date(0)));
        }
    }

    /** A stored pseudonym of that type with the key pair and a self-certificate. */
    public Pseudonym newPseudonym(String name, PseudonymType type, KeyPair kp) throws Exception {
        DBI dbi = Database.getDBI(settings);
        PublicKey pk = publicKey(kp.getPublic());
        SecretKey sk = new SecretKey(pk.getID(), kp.getPrivate().getEncoded());
        Certificate self = new Certificate(
            Certificate.computeID(pk.getEncoded(), pk.getEncoded()),
            PKI.certify(name, kp.getPublic(), name, kp.getPrivate()));
        dbi.insert(pk);
        dbi.insert(sk);
        Pseudonym ps = new Pseudonym(name, sk);
        dbi.insert(ps);
        dbi.insert(ps, new PseudonymType[] { type });
        dbi.insert(self);
        dbi.insert(pk, new Certificate[] { self });
        dbi.insert(self, pk);
        return ps;
    }

    /** The stored form of a public key; its ID is the SHA-1 of its encoding. */
    public static PublicKey publicKey(java.security.PublicKey key) throws Exception {
        byte[] encoded = key.getEncoded();
        return new PublicKey(MessageDigest.getInstance("SHA-1").digest(encoded), encoded);
    }

    /** The partner behind a pseudonym, stored with its key and certificate on first sight. */
    public synchronized TPartner partner(String name, X509Certificate cert) throws Exception {
        DBI dbi = Database.getDBI(settings);
        PublicKey pk = publicKey(cert.getPublicKey());
        byte[] encoded = pk.getEncoded();
        for (TPartner tp : dbi.selectTPartner())
            if (tp.getName().equals(name) && tp.getPublicKey() != null
                && Arrays.equals(tp.getPublicKey().getID(), pk.getID()))
                return tp;
        byte[] issuer = cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal())
            ? encoded : cert.getIssuerX500Principal().getEncoded();
        Certificate c = new Certificate(Certificate.computeID(encoded, issuer), cert.getEncoded());
        TPartner tp = new TPartner(name, pk, null);
        dbi.insert(pk);
        dbi.insert(c);
        dbi.insert(pk, new Certificate[] { c });
        dbi.insert(tp);
        return tp;
    }

    /**
     * Stores each requested item that the partner released (valid from now, no end) and records
     * the exchange as a transaction; true when at least one item arrived.
     */
    public boolean requestData(String[] dataNames, String[] recipients, String[] purposes,
                               String retention, Context c) {
        try {
            DBI dbi = Database.getDBI(settings);
            Date now = new Date();
            List<DataField> got = new ArrayList<>();
            for (String name : dataNames) {
                String value = c.getReleasedData().getProperty(name);
                if (value == null) continue;
                DataField d = received(name, c).stream()
                    .filter(x -> Arrays.equals(x.getValue(), value.getBytes())).findFirst()
                    .orElse(new DataField(c.getTPartner(), name, value.getBytes(), now,
                                          new Date(0)));
                if (d.getID() == 0) dbi.insert(d);
                got.add(d);
            }
            Transaction t = new Transaction(null, null, c.getTPartner(), now, new Date());
            dbi.insert(t);
            dbi.insert(t, got.toArray(new DataField[0]));
            return !got.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The currently valid values of that item from the partner, newest first. */
    public byte[][] getReceivedData(String p3pName, Context c) {
        try {
            return received(p3pName, c).stream().map(DataField::getValue).toArray(byte[][]::new);
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0][];
        }
    }

    private List<DataField> received(String name, Context c) throws Exception {
        List<DataField> out = new ArrayList<>();
        for (DataField d : Database.getDBI(settings).selectDataField(c.getTPartner()))
            if (d.getName().equals(name) && d.isValid()) out.add(d);
        out.sort((x, y) -> y.getValidFrom().compareTo(x.getValidFrom()));
        return out;
    }
}
