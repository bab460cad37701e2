/*
 * Stand-in for the identity manager's negotiation context (idman.mngt.Context).
 */
package idman.mngt;

import java.security.cert.X509Certificate;

import org.ssonet.net.Mechanism;

import psman.data.TPartner;

public class Context {
    private Management management;
    private TPartner partner;
    private X509Certificate certificate;
    private Mechanism accountabilityAccept;

    public Context(Management management, TPartner partner, X509Certificate certificate,
                   Mechanism accountabilityAccept) {
        this.management = management;
        this.partner = partner;
        this.certificate = certificate;
        this.accountabilityAccept = accountabilityAccept;
    }

    public Management getManagement() { return management; }
    public TPartner getTPartner() { return partner; }
    public X509Certificate getPartnerTestCertificate() { return certificate; }
    public Mechanism getAccountabilityAcceptMechanism() { return accountabilityAccept; }
    public Mechanism getAccountabilitySignMechanism() { return null; }
    public Mechanism getConfidentialityMechanism() { return null; }
    public Mechanism getIntegrityMechanism() { return null; }
}
