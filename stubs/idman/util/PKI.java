/*
 * Stand-in for the identity manager's certificate checks (idman.util.PKI); it also issues the
 * X.509 certificates of the stand-ins, with BouncyCastle.
 */
package idman.util;

import idman.dbi.Database;
import idman.mngt.Context;
import idman.mngt.impl.LocalManagement;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import psman.data.TPartner;
import psman.data.Type;
import psman.dbi.DBI;

public class PKI {
    private Context context;

    public PKI(Context c) {
        context = c;
    }

    /** Issues a certificate (DER) with subject CN=subjectCN, valid for five years from now. */
    public static byte[] certify(String subjectCN, PublicKey subjectKey, String issuerCN,
                                 PrivateKey issuerKey) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(
            new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, issuerCN).build(),
            new BigInteger(63, new SecureRandom()), new Date(now - 60000L),
            new Date(now + 5L * 365 * 24 * 3600 * 1000),
            new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, subjectCN).build(),
            subjectKey);
        return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey))
            .getEncoded();
    }

    /** The certificate's key when it is valid now and issued by a trustee of the store. */
    public PublicKey checkCertificate(X509Certificate cert) {
        if (cert == null) return null;
        try {
            cert.checkValidity();
            DBI dbi = Database.getDBI(context);
            Type trustee = dbi.selectType(LocalManagement.TRUSTEE);
            if (trustee == null) return null;
            for (TPartner tp : dbi.selectTPartner(trustee)) {
                try {
                    cert.verify(KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(tp.getPublicKey().getEncoded())));
                    return cert.getPublicKey();
                } catch (GeneralSecurityException e) {
                    // not issued by this trustee
                }
            }
        } catch (Exception e) {
            // expired, not yet valid, or no store
        }
        return null;
    }
}
