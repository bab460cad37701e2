/*
 * Stand-in for the security layer's class preloader (org.ssonet.util.Preload): a thread, started
 * by its constructor, that loads the JCE classes once.
 */
package org.ssonet.util;

import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;

public class Preload extends Thread {
    public Preload() {
        setDaemon(true);
        start();
    }

    public void run() {
        try {
            KeyPairGenerator.getInstance("RSA");
            Signature.getInstance("SHA256withRSA");
            CertificateFactory.getInstance("X.509");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
