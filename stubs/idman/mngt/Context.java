/*
 * Stand-in for the identity manager's negotiation context (idman.mngt.Context): what the shop
 * server learned from one request of an identity manager (see the IDM exchange in the README).
 * The stand-in negotiates only the user's accountability (the signature over the released data).
 */
package idman.mngt;

import java.security.cert.X509Certificate;
import java.util.Properties;

import org.ssonet.net.Mechanism;

import psman.data.TPartner;

public class Context {
    private Management management;
    private TPartner partner;
    private X509Certificate certificate;
    private Mechanism accountabilityAccept;
    private Properties releasedData;

    /** The partner's pseudonym, its certificate, its verified signature and released data. */
    public Context(Management management, TPartner partner, X509Certificate certificate,
                   Mechanism accountabilityAccept, Properties releasedData) {
        this.management = management;
        this.partner = partner;
        this.certificate = certificate;
        this.accountabilityAccept = accountabilityAccept;
        this.releasedData = releasedData;
    }

    public Properties getReleasedData() { return releasedData; }

    public Management getManagement() { return management; }
    public TPartner getTPartner() { return partner; }
    public X509Certificate getPartnerTestCertificate() { return certificate; }
    public Mechanism getAccountabilityAcceptMechanism() { return accountabilityAccept; }
    public Mechanism getAccountabilitySignMechanism() { return null; }
    public Mechanism getConfidentialityMechanism() { return null; }
    public Mechanism getIntegrityMechanism() { return null; }
}
