/*
 * Stand-in for the security layer's helpers (org.ssonet.net.CryptoTools).
 */
package org.ssonet.net;

import java.security.Principal;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class CryptoTools {
    /** The value of one element (CN, O, OU, C) of a distinguished name, or "". */
    public static String getPrincipalElement(Principal dn, String element) {
        try {
            for (Rdn rdn : new LdapName(dn.getName()).getRdns())
                if (rdn.getType().equalsIgnoreCase(element)) return rdn.getValue().toString();
        } catch (Exception e) {
            // not a distinguished name
        }
        return "";
    }
}
