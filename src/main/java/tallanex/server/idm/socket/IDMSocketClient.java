/*
 * Runs one pooled HTTP client on its own daemon thread. The thread sleeps until the factory binds
 * an accepted socket, then serves that connection through startConnection. It then asks the
 * factory through clientFinished whether to wait for another socket or to end. Before the
 * inherited request handling, setContext checks the IDM signature headers and stores a Context
 * built from the factory's shared LocalManagement. The fields socket, alive and idle are shared
 * between the worker thread and callers of bind, kill and stopConnection, so they change only
 * under this client's monitor.
 */
package tallanex.server.idm.socket;

import idman.mngt.Context;
import idman.mngt.impl.LocalManagement;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;

import org.ssonet.mechanisms.MechanismConfiguration;
import org.ssonet.net.Mechanism;

import org.w3c.jigsaw.http.Client;
import org.w3c.jigsaw.http.ClientException;
import org.w3c.jigsaw.http.Reply;
import org.w3c.jigsaw.http.Request;
import org.w3c.jigsaw.http.httpd;

/**
 * A client of the IDM shop server: its own thread serves the connections that the factory binds
 * to it, and each request of an identity manager gets its IDM context before it is handled.
 */
public class IDMSocketClient extends Client implements Runnable {
    /**
     * The factory that owns this client; it supplies the read timeout and the shared management,
     * and decides after each connection whether the thread goes on.
     */
    protected IDMSocketClientFactory pool;
    protected IDMSocketClientState state;
    protected Socket socket = null;
    protected Thread thread;
    /**
     * Counts every socket bound over the client's whole life, not only the current one.
     */
    protected int bindcount = 0;
    protected boolean alive = true;
    /**
     * True while this client holds one of the factory's idle slots, so each slot is taken and
     * given back once.
     */
    protected boolean idle = false;

    /**
     * The thread starts at once and parks in run until bind; as a daemon it does not keep the JVM
     * alive on its own.
     */
    IDMSocketClient(httpd server, IDMSocketClientFactory pool, IDMSocketClientState state) {
        initialize(server, state.id);
        this.pool = pool;
        this.state = state;
        thread = new Thread(this, "IDMSocketClient-" + state.id);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Called by the factory on the accepting thread; notifyAll wakes the worker waiting in run.
     */
    synchronized void bind(Socket s) {
        socket = s;
        bindcount++;
        notifyAll();
    }

    /**
     * A worker waiting for a socket returns from run; one that is serving a connection finishes it
     * first.
     */
    synchronized void kill() {
        alive = false;
        notifyAll();
    }

    /**
     * The worker's loop: an interrupt counts as a kill. The socket is copied under the lock, so
     * stopConnection clearing the field cannot pull it away mid-use. The finally block closes and
     * clears the socket before clientFinished puts this client back on the free list. Otherwise a
     * socket bound in between could be closed by that late stopConnection.
     */
    public void run() {
        do {
            Socket s;
            synchronized (this) {
                while (alive && socket == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        alive = false;
                    }
                }
                if (!alive) return;
                s = socket;
            }
            try {
                // Blocking reads give up after pool.timeout milliseconds (idleTimeout, 10000 by
                // default).
                s.setSoTimeout(pool.timeout);
                startConnection(new BufferedInputStream(s.getInputStream()),
                                new DataOutputStream(new BufferedOutputStream(s.getOutputStream())));
            } catch (Exception e) {
                if (debug) e.printStackTrace();
            } finally {
                usedConnection();
                stopConnection();
            }
        } while (pool.clientFinished(state));
    }

    /**
     * The context is set first, so the handlers run by the inherited processing can already read
     * it.
     */
    protected Reply processRequest(Request request) throws ClientException {
        setContext(request);
        return super.processRequest(request);
    }

    /**
     * A request that carries the IDM headers with a valid signature gets the state
     * org.ssonet.context: the shop's management, the partner behind the pseudonym, its
     * certificate, the data it released and the verified signature mechanism.
     */
    protected void setContext(Request request) {
        String pseudonym = request.getValue("IDM-Pseudonym");
        String certificate = request.getValue("IDM-Certificate");
        String signature = request.getValue("IDM-Signature");
        String data = request.getValue("IDM-Data");
        // A request missing any of the three headers passes on with no context; a missing IDM-Data
        // counts as an empty string.
        if (pseudonym == null || certificate == null || signature == null) return;
        if (data == null) data = "";
        try {
            // The header holds the certificate Base64-encoded; a decode or parse failure falls to
            // the catch below.
            X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(
                    Base64.getDecoder().decode(certificate)));
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(cert.getPublicKey());
            // The signature covers the UTF-8 bytes of IDM-Data exactly as received, before any URL
            // decoding; if it fails to verify, no context is set.
            s.update(data.getBytes(StandardCharsets.UTF_8));
            if (!s.verify(Base64.getDecoder().decode(signature))) return;
            Properties released = new Properties();
            // Data is name=value pairs joined by &, each side URL-decoded:
            // "#user.home-info.postal.city=K%C3%B6ln+%26+Bonn" gives the value "Köln & Bonn".
            // Pairs with no '=' or an empty name are skipped, and a repeated name keeps its last
            // value.
            for (String pair : data.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    released.setProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                                         URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            MechanismConfiguration mc = new MechanismConfiguration();
            // Records the algorithm actually used ("SHA256withRSA") and the header it covered.
            mc.put("algorithm", s.getAlgorithm());
            mc.put("signed", "IDM-Data");
            // The first call may build the management and throw; like any other failure here, that
            // leaves the request without a context and prints only in debug mode.
            LocalManagement m = pool.management();
            request.setState("org.ssonet.context", new Context(m, m.partner(pseudonym, cert), cert,
                                                               new Mechanism(mc), released));
        } catch (Exception e) {
            if (debug) e.printStackTrace();
        }
    }

    public InetAddress getInetAddress() {
        // Reads the field once, so a concurrent stopConnection cannot null it between the check
        // and the call.
        Socket s = socket;
        return s == null ? null : s.getInetAddress();
    }

    /** Waiting for the next request of a kept connection: allowed up to maxIdle clients. */
    protected boolean idleConnection() {
        // Only the first call of a waiting period asks the factory; later calls return true while
        // the flag is still set.
        synchronized (this) {
            if (idle) return true;
            idle = true;
        }
        return pool.notifyIdle();
    }

    /**
     * Gives the idle slot back only if this client had set the flag, so a busy client never lowers
     * the factory's count.
     */
    protected void usedConnection() {
        synchronized (this) {
            if (!idle) return;
            idle = false;
        }
        pool.notifyUse();
    }

    /**
     * Also called from shutdown on another thread; closing the socket makes the worker's blocking
     * I/O fail, which ends the connection.
     */
    protected synchronized void stopConnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }

    protected Thread getThread() { return thread; }

    /**
     * Not synchronized; the value read may lag a concurrent bind.
     */
    public final int getBindCount() { return bindcount; }

    public String toString() { return "IDMSocketClient-" + state.id; }
}
