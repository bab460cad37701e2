/*
 * Stand-in for the security layer's negotiated mechanism (org.ssonet.net.Mechanism).
 */
package org.ssonet.net;

import org.ssonet.mechanisms.MechanismConfiguration;

public class Mechanism {
    private MechanismConfiguration configuration;

    public Mechanism(MechanismConfiguration configuration) {
        this.configuration = configuration;
    }

    public MechanismConfiguration getConfiguration() { return configuration; }
}
