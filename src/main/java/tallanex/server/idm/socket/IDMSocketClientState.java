package tallanex.server.idm.socket;

import org.w3c.util.LRUAble;

/**
 * The pool's entry for one client: it sits in the factory's free list while its client waits
 * for a connection.
 */
class IDMSocketClientState implements LRUAble {
    private static int nextid = 0;

    LRUAble next = null;
    LRUAble prev = null;
    IDMSocketClient client = null;
    int id;

    IDMSocketClientState() {
        synchronized (IDMSocketClientState.class) {
            id = nextid++;
        }
    }

    public LRUAble getNext() { return next; }
    public LRUAble getPrev() { return prev; }
    public void setNext(LRUAble next) { this.next = next; }
    public void setPrev(LRUAble prev) { this.prev = prev; }
}
