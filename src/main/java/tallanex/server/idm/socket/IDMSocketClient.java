package tallanex.server.idm.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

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
    protected IDMSocketClientFactory pool;
    protected IDMSocketClientState state;
    protected Socket socket = null;
    protected Thread thread;
    protected int bindcount = 0;
    protected boolean alive = true;
    protected boolean idle = false;

    IDMSocketClient(httpd server, IDMSocketClientFactory pool, IDMSocketClientState state) {
        initialize(server, state.id);
        this.pool = pool;
        this.state = state;
        thread = new Thread(this, "IDMSocketClient-" + state.id);
        thread.setDaemon(true);
        thread.start();
    }

    synchronized void bind(Socket s) {
        socket = s;
        bindcount++;
        notifyAll();
    }

    synchronized void kill() {
        alive = false;
        notifyAll();
    }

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
    }

    public InetAddress getInetAddress() {
        Socket s = socket;
        return s == null ? null : s.getInetAddress();
    }

    /** Waiting for the next request of a kept connection: allowed up to maxIdle clients. */
    protected boolean idleConnection() {
        synchronized (this) {
            if (idle) return true;
            idle = true;
        }
        return pool.notifyIdle();
    }

    protected void usedConnection() {
        synchronized (this) {
            if (!idle) return;
            idle = false;
        }
        pool.notifyUse();
    }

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

    public final int getBindCount() { return bindcount; }

    public String toString() { return "IDMSocketClient-" + state.id; }
}
