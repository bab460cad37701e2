/*
 * Stand-in for the identity manager's key source (idman.util.KeyProvider): a background thread
 * keeps a few RSA key pairs ready.
 */
package idman.util;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class KeyProvider {
    private static final BlockingQueue<KeyPair> ready = new ArrayBlockingQueue<>(4);
    private static Thread thread = null;

    public static synchronized void start() {
        if (thread != null) return;
        thread = new Thread("KeyProvider") {
            public void run() {
                try {
                    while (true) ready.put(generate());
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** A ready key pair, or a new one when none is waiting. */
    public static KeyPair getKeyPair() {
        KeyPair kp = ready.poll();
        return kp != null ? kp : generate();
    }

    private static KeyPair generate() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
