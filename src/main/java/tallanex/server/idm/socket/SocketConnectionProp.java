/*
 * Registers the socket client factory settings as editable attributes of this property set when
 * the class loads. Six integer limits and a string bind address are registered, each under its
 * full Jigsaw property name and with the default shown next to it. Instances only carry a name and
 * a server, and get their attributes from the registry.
 */
package tallanex.server.idm.socket;

import org.w3c.jigsaw.config.PropertySet;
import org.w3c.jigsaw.http.httpd;
import org.w3c.tools.resources.Attribute;
import org.w3c.tools.resources.AttributeRegistry;
import org.w3c.tools.resources.IntegerAttribute;
import org.w3c.tools.resources.StringAttribute;

public class SocketConnectionProp extends PropertySet {
    
    /**
     * The title string associated to this property set
     */
    private static String title =  "Socket connection properties";
    
    /**
     * Register the socket client factory properties.
     */
    static {
        Class         propertyClass = null;
        Attribute     attribute = null;
        
        // Ooops: This should never happen !?
        try {
            // The Class object is the key for every registration below. If the lookup fails, the
            // JVM exits with status 1, so no attribute is ever registered against a null class.
            propertyClass = Class.forName("tallanex.server.idm.socket.SocketConnectionProp");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }

        // Attach the different (and all ?) attributes
        attribute = new IntegerAttribute("org.w3c.jigsaw.http.socket.SocketClientFactory.minFree",
										 new Integer(5),
										 Attribute.EDITABLE);
        AttributeRegistry.registerAttribute(propertyClass, attribute);
        
        // The defaults keep minFree (5) below maxFree (10), which in turn is below maxIdle (20)
        // and maxClients (32).
        attribute = new IntegerAttribute("org.w3c.jigsaw.http.socket.SocketClientFactory.maxFree",
										 new Integer(10),
										 Attribute.EDITABLE);
        AttributeRegistry.registerAttribute(propertyClass, attribute);
       
        attribute = new IntegerAttribute("org.w3c.jigsaw.http.socket.SocketClientFactory.maxIdle",
										 new Integer(20),
										 Attribute.EDITABLE);
        AttributeRegistry.registerAttribute(propertyClass, attribute);
        
        attribute = new IntegerAttribute("org.w3c.jigsaw.http.socket.SocketClientFactory.maxClients",
										 new Integer(32),
										 Attribute.EDITABLE);
		AttributeRegistry.registerAttribute(propertyClass, attribute);
        
        // The idle timeout default of 10000 equals the sleep interval of the debug thread in this
        // package.
        attribute = new IntegerAttribute("org.w3c.jigsaw.http.socket.SocketClientFactory.idleTimeout",
										 new Integer(10000),
										 Attribute.EDITABLE);
		AttributeRegistry.registerAttribute(propertyClass, attribute);
        
        attribute = new IntegerAttribute("org.w3c.jigsaw.http.socket.SocketClientFactory.maxThreads",
										 new Integer(40),
										 Attribute.EDITABLE);
		AttributeRegistry.registerAttribute(propertyClass, attribute);
        
        // The bind address is the only string attribute, and unlike the integer limits it has no
        // default value.
        attribute = new StringAttribute("org.w3c.jigsaw.http.socket.SocketClientFactory.bindAddress",
										 null,
										 Attribute.EDITABLE);
		AttributeRegistry.registerAttribute(propertyClass, attribute);
    }
    
    public String getTitle () {
        return title;
    }

    /**
     * Constructor
     */
    
    SocketConnectionProp (String name, httpd server) {
        // The constructor is package-private, so only code in this package can create the set for
        // a server.
        super(name, server);
    }
}
