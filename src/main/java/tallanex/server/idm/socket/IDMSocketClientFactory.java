/*
 * Keeps a pool of IDMSocketClient workers for the Jigsaw server. initialize reads the pool limits
 * and prestarts minFree clients. handleConnection hands each accepted socket to the most recently
 * freed client, or starts a new one while fewer than maxClients exist, and otherwise closes the
 * socket. After each connection, a client calls clientFinished to rejoin the free list or to end.
 * The free list, the client list and the counters change under the factory's monitor, and
 * management builds one LocalManagement that every client shares.
 */
package tallanex.server.idm.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import idman.mngt.impl.LocalManagement;

import org.w3c.jigsaw.http.ClientFactory;
import org.w3c.jigsaw.http.httpd;
import org.w3c.util.LRUList;
import org.w3c.util.ObservableProperties;
import org.w3c.util.SyncLRUList;

/**
 * The shop server's client factory (org.w3c.jigsaw.http.ClientFactory): a pool of clients that
 * set the IDM context of each request. It follows the socket settings that SocketConnectionProp
 * registers.
 */
public class IDMSocketClientFactory implements ClientFactory {
    /**
     * Settings are read under this prefix, e.g.
     * "org.w3c.jigsaw.http.socket.SocketClientFactory.maxClients".
     */
    public static final String PREFIX = "org.w3c.jigsaw.http.socket.SocketClientFactory.";

    /**
     * maxFree caps the free list, maxIdle the kept connections waiting at once, and maxClients the
     * live clients and the listen backlog; timeout is in milliseconds.
     */
    int minFree, maxFree, maxIdle, maxClients, timeout;
    InetAddress bindAddr = null;
    httpd server = null;
    ObservableProperties props = null;
    LRUList freeList = new SyncLRUList();
    List<IDMSocketClientState> clients = new ArrayList<>();
    int freeCount = 0;
    int idleCount = 0;
    int clientCount = 0;
    /**
     * Busy clients, and that count as a percentage of maxClients.
     */
    int clientEstim = 0;
    int loadavg = 0;
    boolean alive = true;
    LocalManagement management = null;

    public void initialize(httpd server) {
        this.server = server;
        props = server.getProperties();
        server.registerPropertySet(new SocketConnectionProp("Connection", server));
        minFree = props.getInteger(PREFIX + "minFree", 5);
        maxFree = props.getInteger(PREFIX + "maxFree", 10);
        maxIdle = props.getInteger(PREFIX + "maxIdle", 20);
        maxClients = props.getInteger(PREFIX + "maxClients", 32);
        timeout = props.getInteger(PREFIX + "idleTimeout", 10000);
        String bind = props.getString(PREFIX + "bindAddress", null);
        try {
            if (bind != null && !bind.equals("")) bindAddr = InetAddress.getByName(bind);
        } catch (IOException e) {
            server.errlog("IDMSocketClientFactory: unknown bind address " + bind);
        }
        // Each prestarted client's thread is already running and waits for a socket.
        for (int i = 0; i < minFree; i++) freeClient(newClient());
        if (props.getBoolean("org.w3c.jigsaw.client.debug", false))
            new DebugThread(this).start();
    }

    private synchronized IDMSocketClientState newClient() {
        IDMSocketClientState cs = new IDMSocketClientState();
        cs.client = new IDMSocketClient(server, this, cs);
        clients.add(cs);
        clientCount++;
        return cs;
    }

    private synchronized void freeClient(IDMSocketClientState cs) {
        // The head is the client freed last, and handleConnection takes from the head, so free
        // clients are reused last-in first-out.
        freeList.toHead(cs);
        freeCount++;
        updateLoad();
    }

    private void updateLoad() {
        clientEstim = clientCount - freeCount;
        // Integer division: 12 clients with 4 free and maxClients 32 give 8 * 100 / 32 = 25.
        loadavg = maxClients == 0 ? 0 : clientEstim * 100 / maxClients;
    }

    /**
     * Picking a client happens under the lock, while bind runs outside it. After shutdown a free
     * client is still used, but no new one is made. With none available, the connection is refused
     * by closing it.
     */
    public void handleConnection(Socket socket) {
        IDMSocketClientState cs;
        synchronized (this) {
            cs = (IDMSocketClientState)freeList.getHead();
            if (cs != null) {
                freeList.remove(cs);
                freeCount--;
            } else if (alive && clientCount < maxClients) {
                cs = newClient();
            }
            updateLoad();
        }
        if (cs == null) {
            try {
                socket.close();
            } catch (IOException e) {
                // refused anyway
            }
            return;
        }
        cs.client.bind(socket);
    }

    /** Back to the free list; false when the client is not needed any more and its thread ends. */
    synchronized boolean clientFinished(IDMSocketClientState cs) {
        // With maxFree 10 and ten clients already free, the next one to finish ends its thread
        // instead of joining them.
        if (!alive || freeCount >= maxFree) {
            clients.remove(cs);
            clientCount--;
            updateLoad();
            return false;
        }
        freeClient(cs);
        return true;
    }

    synchronized boolean notifyIdle() {
        // Refuses a further idle connection once maxIdle are waiting.
        if (idleCount >= maxIdle) return false;
        idleCount++;
        return true;
    }

    synchronized void notifyUse() {
        // Never drops below zero, even if more uses are reported than idles were granted.
        if (idleCount > 0) idleCount--;
    }

    /** The shop's management, from the tallanex.server.idm.dbi.* settings. */
    synchronized LocalManagement management() throws Exception {
        if (management == null) {
            Properties p = new Properties();
            String prefix = "tallanex.server.idm.";
            for (String name : props.stringPropertyNames())
                if (name.startsWith(prefix))
                    p.setProperty(name.substring(prefix.length()), props.getProperty(name));
            management = new LocalManagement(p);
        }
        return management;
    }

    public ServerSocket createServerSocket() throws IOException {
        // The backlog is maxClients; a null bindAddr listens on every local address.
        return new ServerSocket(server.getPort(), maxClients, bindAddr);
    }

    /**
     * Each client is killed; with force its current connection is also closed instead of being
     * served to its end.
     */
    public synchronized void shutdown(boolean force) {
        alive = false;
        for (IDMSocketClientState cs : clients) {
            cs.client.kill();
            if (force) cs.client.stopConnection();
        }
    }
}
