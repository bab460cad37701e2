/*
 * Stand-in for the identity manager's negotiation registry (idman.neg): keeps the names of the
 * registered handlers; the stand-in exchange (see README) negotiates nothing else.
 */
package idman.neg;

import java.util.Hashtable;

public class NegotiationHandlerFactory {
    private static final Hashtable<String, String> handlers = new Hashtable<>();

    public static void addNewNegotiationHandler(String handlerClassName, String name) {
        handlers.put(name, handlerClassName);
    }

    public static String getNegotiationHandler(String name) {
        return handlers.get(name);
    }
}
