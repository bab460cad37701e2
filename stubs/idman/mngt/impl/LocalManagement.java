/*
 * Stand-in for the identity manager's local management (idman.mngt.impl.LocalManagement). It
 * opens the store named by the settings, initializes it when there is none, and on the first
 * start makes a stand-in identity trustee that certifies the personal pseudonym.
 */
package idman.mngt.impl;

import idman.dbi.Database;
import idman.dbi.Init;
import idman.mngt.Context;
import idman.mngt.Management;
import idman.util.KeyProvider;
import idman.util.PKI;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Properties;

import psman.data.Certificate;
import psman.data.Pseudonym;
import psman.data.PseudonymType;
import psman.data.PublicKey;
import psman.data.SecretKey;
import psman.data.TPartner;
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
        // The stand-in trustee: its key and a self-signed certificate under the key's ID.
        KeyPair tk = KeyProvider.getKeyPair();
        PublicKey tpk = publicKey(tk);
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

    /** A stored pseudonym of that type with the key pair and a self-certificate. */
    public Pseudonym newPseudonym(String name, PseudonymType type, KeyPair kp) throws Exception {
        DBI dbi = Database.getDBI(settings);
        PublicKey pk = publicKey(kp);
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
    public static PublicKey publicKey(KeyPair kp) throws Exception {
        byte[] encoded = kp.getPublic().getEncoded();
        return new PublicKey(MessageDigest.getInstance("SHA-1").digest(encoded), encoded);
    }

    public boolean requestData(String[] dataNames, String[] recipients, String[] purposes,
                               String retention, Context c) {
        return false;
    }

    public byte[][] getReceivedData(String p3pName, Context c) {
        return new byte[0][];
    }
}
