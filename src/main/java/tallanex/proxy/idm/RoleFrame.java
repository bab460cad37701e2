/*
 * Serves an HTML page showing the authenticated user's name, an image named after that user and a
 * link to the logging servlet. getOtherResource reads the user from the request state set by
 * IDMAuthFilter. When the server root is called "proxy" and holds an IDMProxyFrame, it opens the
 * database from the shared identity manager's settings and looks up the user's role. When a role
 * is found, its ID is added to the link's query.
 */
package tallanex.proxy.idm;

import tallanex.proxy.Proxy;

import idman.dbi.Database;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.w3c.jigsaw.frames.HTTPFrame;
import org.w3c.jigsaw.html.HtmlGenerator;
import org.w3c.jigsaw.html.HtmlLink;
import org.w3c.jigsaw.http.Reply;
import org.w3c.jigsaw.http.Request;
import org.w3c.jigsaw.proxy.ProxyFrame;
import org.w3c.tools.resources.FramedResource;
import org.w3c.tools.resources.ProtocolException;
import org.w3c.www.http.HTTP;
import org.w3c.www.mime.MimeType;

import psman.data.Role;
import psman.dbi.DBI;

/**
 * Show the user his current role.
 */
public class RoleFrame extends HTTPFrame
{
    /**
     * Flag to show debug-info.
     */
    public static boolean debug = true;

    /**
     * simple role presentation.
     */
    protected Reply getOtherResource(Request request)
        throws ProtocolException
    {
        {
            HtmlGenerator page = new HtmlGenerator ("SSONET - IDMAN - Rolle");
            HtmlLink link = new HtmlLink("STYLESHEET", "idm/style.css", MimeType.TEXT_CSS);
            page.addLink(link);
            page.append("<table align=\"center\" border=\"0\"><tr><td class=\"role\">");
            // The user name is inserted unchanged into both the heading and the image path, so
            // user "alice" gives the image idm/alice.png.
            page.append("<h3>", (String)request.getState("org.w3c.jigsaw.auth.AuthFilter.user"),
                    "</h3>");
            page.append("<img src=\"idm/", (String)request.getState(
                    "org.w3c.jigsaw.auth.AuthFilter.user"), ".png\">");
            page.append("</td></tr></table><br clear=\"all\">");
            Role role = null;
            try
            {
                DBI dbi = null;
                FramedResource root = request.getClient().getServer().getRoot();

                if (root == null)
                    System.out.println("ERR: Root frame not found.");
                else
                {
                    String rootId = root.getIdentifier();
                    if (debug) System.out.println ("INF: Root is: "+root.getIdentifier());
                    if (! rootId.equals ("proxy"))
                        System.out.println ("Root is not proxy. Error.");
                    else
                    {
                        if (debug) System.out.println ("INF: Root is called proxy.");
                        ProxyFrame idm = null;
                        idm = (ProxyFrame) root.getFrame ("tallanex.proxy.idm.IDMProxyFrame");
                        // The database is opened only when the root holds an IDMProxyFrame,
                        // because that frame's registration is what fills Proxy.idManager.
                        if (idm instanceof IDMProxyFrame)
                        {
                            Properties settings = Proxy.idManager.settings;
                            try{
                                dbi = Database.getDBI(settings);
                            }catch(Exception e) {
                                System.out.println("Exception while getting the DBI. Error.");
                            }
                        }
                    }
                }
                // If any step above left dbi null, this call throws and the catch below keeps role
                // null, so the page still renders, just without a role.
                role =  dbi.selectRole((String) request.getState("org.w3c.jigsaw.auth.AuthFilter.user"));
            }
            catch(Exception e)
            {
                if(debug)
                    e.printStackTrace();
            }
            
            // With role ID 3 and locale de_DE the link ends "?selectedRole=3&lang=de_DE"; with no
            // role it ends "?lang=de_DE". The label text comes from the language bundle.
            page.append("<a href=\"/servlet/LoggingServlet"
			+(role==null? "?": ("?selectedRole="+role.getID()+"&")) 
			+ "lang="+Locale.getDefault().toString()
			+"\" target=\"_blank\">"
			+ ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("LOGGING_PSERSONAL_DATA_TRANSACTIONS_PARTNERS")
			+"</a>");

            
            Reply reply = createDefaultReply (request, HTTP.OK);
            reply.setStream (page);

            return reply;
        }
    }

    /**
     * Register a resource.
     */
    public void registerResource(FramedResource target)
    {
        // Registration goes through registerOtherResource rather than the inherited
        // registerResource.
        super.registerOtherResource(target);
    }
}
