/*
 * Proxy frame that sets up the local identity manager and its window, and passes the authenticated
 * user along on forwarded requests. Loading the class runs a preload and starts the key provider.
 * registerResource then registers the IDMProxy property set once per class, builds the identity
 * manager from the server's tallanex.proxy.idm.* properties while Proxy.idManager is still null,
 * and adds the RELEVANT negotiation handler. Proxy.idManager is static state that the role page
 * also reads. dupRequest copies the user stored by the authentication filter, so the outgoing
 * client request keeps it.
 */
package tallanex.proxy.idm;

import tallanex.proxy.Proxy;
import tallanex.proxy.ProxyProperties;

import idman.gui.LocalManagementGUI;
import idman.mngt.impl.LocalManagement;
import idman.neg.NegotiationHandlerFactory;
import idman.util.KeyProvider;

import java.util.Date;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.ssonet.util.Preload;
import org.w3c.jigsaw.http.httpd;
import org.w3c.jigsaw.proxy.ProxyFrame;
import org.w3c.tools.resources.FramedResource;
import org.w3c.util.ObservableProperties;
import org.w3c.www.protocol.http.HttpIDMManager;
import org.w3c.www.protocol.http.Request;

public class IDMProxyFrame extends ProxyFrame
{
    private static boolean debug = false;

    //--- begin management part ---

    private static boolean initialized = false;
    
    /**
     * Runs once when the class loads: it waits for the preload before starting the key provider,
     * and failures of either are ignored or printed so that loading still completes.
     */
    static
    {
    	Preload p = new Preload();
        try {
            p.join();
        } catch (Exception e) {}
        try
        {
            KeyProvider.start();
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    //--- end management part ---

    /**
     * Create a new http client request from an existing request
     * and pass on the authenticated user.
     * @param rq The request to duplicate 
     * @return A newly created request, equivalent to <code>rq</code>.
     */
    public Request dupRequest(org.w3c.jigsaw.http.Request rq) {
        try {
	  Request http_request = super.dupRequest(rq);	
          // This is the same state key that IDMAuthFilter writes, so the duplicated request
          // carries the user name decoded from the credentials.
          http_request.setState("org.w3c.jigsaw.auth.AuthFilter.user", 
                            rq.getState("org.w3c.jigsaw.auth.AuthFilter.user")  
                            );
	  return(http_request);
		
        } catch (Exception e) {	
         // Any failure while duplicating yields null instead of an exception to the caller.
         return null;
        }
    }

    public void registerResource(FramedResource target)
    {
        super.registerResource(target);
        
        if(debug)
            System.out.println("IDMProxyFrame: registerResource called.");
        
        try
        {
            // Read once here and used later to build the identity manager settings.
            ObservableProperties props = getResource().getServer().getProperties();
            
            // Register our properties
            synchronized (this.getClass())
            {
                // The static flag, checked under the class lock, limits registration of the
                // IDMProxy property set to the first frame instance that reaches this point.
                if(!initialized)
                {
    
                    // register new Property village and show it in Jigsaw-Setup-Form
                    httpd aServer = (httpd) getServer();
                    aServer.registerPropertySet(new ProxyProperties("IDMProxy",aServer));
                    
                    if(debug)
                        System.out.println("IDMProxyFrame: IDM-Properties registered.");
    
                    initialized = true;
                }
            }
            
            //--- begin management part ---
    
            if(Proxy.idManager == null)
            {
              
                // initialize gui
                Properties p = new Properties();
                
                // dbi properties
                p.setProperty("dbi.username", props.getString("tallanex.proxy.idm.dbi.username",""));
                // Each dbi.* setting is copied from the matching tallanex.proxy.idm.dbi.* server
                // property, and an unset property becomes an empty string.
                p.setProperty("dbi.hostname", props.getString("tallanex.proxy.idm.dbi.hostname",""));
                p.setProperty("dbi.filename", props.getString("tallanex.proxy.idm.dbi.filename",""));
                p.setProperty("dbi.password", props.getString("tallanex.proxy.idm.dbi.password",""));
                p.setProperty("dbi.database", props.getString("tallanex.proxy.idm.dbi.database",""));
                p.setProperty("dbi.port", props.getString("tallanex.proxy.idm.dbi.port",""));
                p.setProperty("dbi.driverClass", props.getString("tallanex.proxy.idm.dbi.driverClass",""));
                p.setProperty("dbi.conceal", props.getString("tallanex.proxy.idm.dbi.conceal",""));
                p.setProperty("dbi.passphrase", props.getString("tallanex.proxy.idm.dbi.passphrase",""));
                
                // mngt properties
                p.setProperty("mngt.certificate.subjectCN", props.getString(
                  "tallanex.proxy.idm.personalpseudonym","")
                );
    
                // The debug output is printed from a copy with the password and passphrase
                // removed; p itself keeps them for the manager.
                if(debug)
                {
                    // do not show the secrets
                    Properties shown = (Properties) p.clone();
                    shown.remove("dbi.password");
                    shown.remove("dbi.passphrase");
                    System.out.println(shown);
                }
                
                //initialize idMan
                Proxy.idManager = new LocalManagement(p);
    
                try
                {
                    JFrame jf = new JFrame("Proxy IDManagement");
                    Proxy.idManagerGUI = new LocalManagementGUI(Proxy.idManager, jf, p);
                    jf.getContentPane().add(Proxy.idManagerGUI);
                    jf.setSize(400, 400);
                    // Clicking the window's close button has no effect, so the management window
                    // stays on screen.
                    jf.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                    jf.show();
                    if(debug)
                        System.out.println("IDMProxyFrame: IDManager succesfully started");
                }
                catch (Error | RuntimeException ex)
                {
                    // A failure to build the window is only reported; the identity manager created
                    // above stays in Proxy.idManager and setup continues.
                    System.err.println("IDMProxyFrame: Could not open ID-Management GUI: " +
                            ex.getMessage());
                    if(debug)
                        ex.printStackTrace();
                }
    
                // Set Management -> Certificate -> SubjectCN-field:
                Proxy.idManager.settings.setProperty("mngt.certificate.subjectCN", props.getString(
                        "tallanex.proxy.idm.personalpseudonym","")
                );
    
    
                // Negotiation
                // first add new negotiationhandler to the negotiationhandlerfactory:
    
                NegotiationHandlerFactory.addNewNegotiationHandler(
                        "idman.neg.impl.RelevantNegotiationHandler",
                        "RELEVANT");
    
            }
        }
        catch (Exception e)
        {
            // Any failure in the setup above is printed, and the manager update below still runs.
            e.printStackTrace();
        };

        //--- end management part ---


        if (debug) System.out.println (">>> registerResource: "+manager);
        // manager comes from ProxyFrame; when it is set, its properties get a lastStart timestamp
        // and the field is replaced by the HttpIDMManager built from those properties.
        if(manager != null) {
            ObservableProperties props = manager.getProperties();
            props.setProperty("org.w3c.jigsaw.idm.lastStart", new Date().toString());
            manager = HttpIDMManager.getManager(props);
        }
        if (debug) System.out.println (">>> registerResource: "+manager);
    }
}
