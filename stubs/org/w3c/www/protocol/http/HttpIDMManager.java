/*
 * Stand-in for the identity manager's client side of Jigsaw
 * (org.w3c.www.protocol.http.HttpIDMManager): a request of a known role goes out under the
 * pseudonym that the role's rules ask for, with the IDM headers, and is recorded as a
 * transaction in the proxy's store.
 */
package org.w3c.www.protocol.http;

import idman.dbi.Database;
import idman.mngt.impl.LocalManagement;
import idman.util.KeyProvider;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import psman.data.Certificate;
import psman.data.DataField;
import psman.data.Pseudonym;
import psman.data.PseudonymType;
import psman.data.PublicKey;
import psman.data.Role;
import psman.data.TPartner;
import psman.data.Transaction;
import psman.dbi.DBI;
import tallanex.proxy.Proxy;

public class HttpIDMManager extends HttpManager {
    static final String PROVIDER = "idman.rules.PseudonymProvider.";

    public static HttpManager getManager(Properties props) {
        return HttpManager.getManager(HttpIDMManager.class, props);
    }

    public Reply runRequest(Request request) throws HttpException {
        Object user = request.getState("org.w3c.jigsaw.auth.AuthFilter.user");
        LocalManagement m = Proxy.idManager;
        Transaction t = null;
        try {
            if (user instanceof String && m != null)
                t = identify(m, request, (String)user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Reply reply = super.runRequest(request);
        if (t != null) {
            try {
                t.setStopTime(new Date());
                Database.getDBI(m.settings).update(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reply;
    }

    /** Adds the IDM headers; null when the user is no known role. */
    private synchronized Transaction identify(LocalManagement m, Request request, String user)
            throws Exception {
        DBI dbi = Database.getDBI(m.settings);
        Role role = dbi.selectRole(user);
        if (role == null) return null;
        Date start = new Date();
        URL url = request.getURL();
        String host = url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort());
        TPartner partner = null;
        for (TPartner tp : dbi.selectTPartner())
            if (tp.getName().equals(host)) partner = tp;
        if (partner == null) {
            partner = new TPartner(host, null, null);
            dbi.insert(partner);
        }
        String[][] rules = m.getRules(user);
        String action = rules.length > 0 ? rules[0][2] : PROVIDER + "getRoleRelationPseudonym";
        Pseudonym ps = pseudonym(m, dbi, action, role, partner);

        Set<String> released = m.getReleased(user);
        List<DataField> sent = new ArrayList<>();
        StringBuilder data = new StringBuilder();
        for (DataField d : m.getOwnData().values()) {
            if (!released.contains(d.getName())) continue;
            if (data.length() > 0) data.append('&');
            data.append(URLEncoder.encode(d.getName(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(new String(d.getValue()), StandardCharsets.UTF_8));
            sent.add(d);
        }
        PublicKey pk = dbi.selectPublicKey(ps.getMasterKey().getID());
        byte[] selfID = Certificate.computeID(pk.getEncoded(), pk.getEncoded());
        Certificate cert = null;
        for (Certificate c : dbi.selectCertificate(pk, false))
            if (cert == null || !java.util.Arrays.equals(c.getID(), selfID)) cert = c;
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(KeyFactory.getInstance("RSA").generatePrivate(
            new PKCS8EncodedKeySpec(ps.getMasterKey().getEncoded())));
        s.update(data.toString().getBytes(StandardCharsets.UTF_8));

        request.setValue("IDM-Pseudonym", ps.getName());
        request.setValue("IDM-Certificate", Base64.getEncoder().encodeToString(cert.getValue()));
        request.setValue("IDM-Data", data.toString());
        request.setValue("IDM-Signature", Base64.getEncoder().encodeToString(s.sign()));
        Transaction t = new Transaction(role, ps, partner, start, start);
        dbi.insert(t);
        dbi.insert(t, sent.toArray(new DataField[0]));
        return t;
    }

    /** The pseudonym that row 0's action asks for, made new when there is none yet. */
    private Pseudonym pseudonym(LocalManagement m, DBI dbi, String action, Role role,
                                TPartner partner) throws Exception {
        String type;
        Pseudonym[] used;
        if (action.equals(PROVIDER + "getPersonalPseudonym")) {
            type = "personal";
            used = dbi.selectPseudonym(dbi.selectPseudonymType(type));
        } else if (action.equals(PROVIDER + "getRolePseudonym")) {
            type = "role";
            used = dbi.selectPseudonym(role);
        } else if (action.equals(PROVIDER + "getRoleRelationPseudonym")) {
            type = "role-relation";
            used = dbi.selectPseudonym(role, partner);
        } else if (action.equals(PROVIDER + "getRelationPseudonym")) {
            type = "relation";
            List<Pseudonym> withPartner = new ArrayList<>();
            for (Transaction t : dbi.selectTransaction(partner))
                withPartner.add(t.getPseudonym());
            used = withPartner.toArray(new Pseudonym[0]);
        } else {
            type = "transaction";
            used = new Pseudonym[0];
        }
        for (Pseudonym p : used) {
            PseudonymType[] types = dbi.selectPseudonymType(p);
            if (types.length > 0 && types[0].getName().equals(type)) return p;
        }
        return m.newPseudonym("P-" + UUID.randomUUID().toString().substring(0, 8),
                              dbi.selectPseudonymType(type), KeyProvider.getKeyPair());
    }
}
