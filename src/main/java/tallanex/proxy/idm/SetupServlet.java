/*
 * Servlet that, when fetched inside Jigsaw, installs the identity-managed proxy into the running
 * server and prints a log of each step. If the root is a directory resource, doGet registers child
 * resources "role" and "proxy", checkpoints the server, renames the root to "proxy" and saves that
 * name in the property file; a root already called "proxy" skips this. It then attaches a
 * RoleFrame to the new role resource, an IDMProxyFrame to the root and an IDMAuthFilter to that
 * proxy frame, each only when a lookup finds none. Output lines are tagged INF, ACT or ERR.
 */
package tallanex.proxy.idm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.jigsaw.http.httpd;
import org.w3c.jigsaw.servlet.JigsawServletContext;
import org.w3c.tools.resources.DirectoryResource;
import org.w3c.tools.resources.FramedResource;
import org.w3c.tools.resources.InvalidResourceException;
import org.w3c.tools.resources.Resource;
import org.w3c.tools.resources.ServerInterface;

public class SetupServlet extends HttpServlet
{
    public void doGet (HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException
    {
        res.setContentType ("text/html");
        PrintWriter out = res.getWriter();

        // parse the servlet config
        ServletConfig sc = getServletConfig();
        ServletContext ctx = sc.getServletContext();
        ServerInterface server = null;

        out.println ("<html><head><title>SetupServlet</title></head><body>");
        out.println ("Diagnostics:<br><pre>");
        // The server object can be reached only through a JigsawServletContext; in any other
        // container the servlet prints an error and changes nothing.
        if (ctx instanceof JigsawServletContext)
        {
            server = ((JigsawServletContext)ctx).getServer ();
            out.println ("INF: Server is: "+server.getClass().toString());
            boolean isHttpd = (server instanceof httpd);
            out.println ("INF: Server is httpd compliant: "+isHttpd);
            FramedResource root;
            root = server.getRoot ();
            if (root == null)
                out.println ("ERR: Root not found.");
            else
            {
                String rootId = root.getIdentifier();
                out.println ("INF: Root is: "+root.getIdentifier());
                FramedResource proxy = null;
                FramedResource role  = null;

                // A root already named "proxy" marks a finished setup: no resources are created,
                // role stays null, and only the proxy frame and filter steps below run.
                if (rootId.equals ("proxy"))
                {
                    out.println ("INF: Root is called proxy.");
                }
                else if (root instanceof DirectoryResource)
                {
                    /*
                     * Create new resources for role and proxy.
                     */
                    Hashtable proxyAttributes = new Hashtable (3);
                    proxy = new FramedResource ();
                    Hashtable roleAttributes = new Hashtable (3);
                    role  = new FramedResource ();
                    // Both resources must be registered before the checkpoint so that it stores
                    // them with the root directory.
                    try
                    {
                        /*
                         * Register new resources.
                         */
                        ((DirectoryResource) root).registerResource (
                            "role", role, roleAttributes
                        );
                        ((DirectoryResource) root).registerResource (
                            "proxy", proxy, proxyAttributes
                        );
                        /*
                         * Save these resources into the root directory, use
                         * name "role" and "proxy".
                         */
                        server.checkpoint();
                        /*
                         * Force the new root name.
                         */
                        if (isHttpd)
                        {
                            // Setting the value on the "general" property set and then calling
                            // propertyChanged switches the running server to the new root name;
                            // saveRootName also writes it to the property file.
                            Properties props = ((httpd) server).getProperties();
                            Resource r = ((httpd) server).getPropertySet("general");
                            if (r != null)
                            {
                                r.setValue("org.w3c.jigsaw.root.name", "proxy");
                                ((httpd) server).propertyChanged("org.w3c.jigsaw.root.name");
                                saveRootName(props, out);
                            }
                            else
                                out.println ("ERR: r was null.");
                            out.println ("INF: props: "+
                                props.getProperty("org.w3c.jigsaw.root.name"));
                        }
                        else
                            out.println ("ERR: root anchnaged, server incompatible.");
                        // The root is read again so the log shows which resource the server now
                        // uses.
                        root = server.getRoot ();
                        out.println ("ACT: Changed root to: "+root.getIdentifier());
                    }
                    catch (InvalidResourceException ire)
                    {
                        out.println ("ERR: Change failed. Exception occured.");
                        out.println (ire);
                        // Clearing root makes every later frame registration skip.
                        root = null;
                    }
                }
                else
                {
                    out.println ("ERR: Unknown root. Can't proceed.");
                    out.println ("INF: Rootclass: "+root.getClass().toString());
                    root = null;
                }
                RoleFrame roleFrame = null;
                // role is non-null only when the resources were created in this call, so running
                // the servlet again after setup skips the RoleFrame.
                if (null != role && null != root)
                {
                    Hashtable attributes = new Hashtable (3);
                    attributes.put ("identifier", "role-0");
                    // The lookup for an existing RoleFrame is made on the root, while a new
                    // RoleFrame is attached to the role resource.
                    roleFrame = (RoleFrame) root.getFrame (
                        "tallanex.proxy.idm.RoleFrame"
                    );
                    if (null == roleFrame)
                    {
                        roleFrame = new RoleFrame();
                        role.registerFrame (
                            roleFrame, 
                            attributes
                        );
                        out.println ("ACT: Registered RoleFrame.");
                    }
                    else
                        out.println ("INF: Skipped RoleFrame.");
                }
                else
                    out.println ("INF: Skipped RoleFrame for nonexistend resource.");
                IDMProxyFrame idmproxyFrame = null;
                if (null != root)
                {
                    Hashtable attributes = new Hashtable (3);
                    attributes.put ("identifier","proxy-0");
                    // The proxy frame is given the identifier proxy-0 and a local-root attribute
                    // with the value "root".
                    attributes.put ("local-root", "root");
                    idmproxyFrame = (IDMProxyFrame) root.getFrame (
                        "tallanex.proxy.idm.IDMProxyFrame"
                    );
                    if (null == idmproxyFrame)
                    {
                        idmproxyFrame = new IDMProxyFrame();
                        root.registerFrame (
                            idmproxyFrame,
                            attributes
                        );
                        out.println ("ACT: Registered IDMProxyFrame.");
                    }
                    else
                        out.println ("INF: Skipped IDMProxyFrame for nonexistend resource.");
                }
                IDMAuthFilter idmauthFilter = null;
                // The filter is registered on the IDMProxyFrame, not on the root, and only if that
                // frame exists or was just created.
                if (null != idmproxyFrame)
                {
                    Hashtable attributes = new Hashtable (6);
                    attributes.put ("identifier", "auth-0");
                    idmauthFilter = (IDMAuthFilter) idmproxyFrame.getFrame (
                        "tallanex.proxy.idm.IDMAuthFilter"
                    );
                    if (null == idmauthFilter)
                    {
                        idmauthFilter = new IDMAuthFilter();
                        idmproxyFrame.registerFrame (
                            idmauthFilter, 
                            attributes
                        );
                        out.println ("ACT: Registered Authorisation for ProxyFrame.");
                    }
                    else
                        out.println ("INF: Skipped Authorisation for ProxyFrame.");
                }
                else
                    out.println ("INF: Skipped Authorisation for nonexistend ProxyFrame.");
                if (null != root)
                    out.println ("INF: Root is now: "+root.getIdentifier());
            }
        }
        else
        {
            out.println ("! Error !");
            out.println ("");
            out.println ("Not running within Jigsaw. Servlet failed. Do not try again.");
        }
        out.println ("</pre><hr>The IDMAN Team</body></html>");
    }

    /**
     * Writes the new root name into the server's property file too, so that it survives a
     * restart.
     */
    private void saveRootName(Properties props, PrintWriter out)
    {
        // The file path is read from the server property named by httpd.PROPS_P; when that
        // property is unset the path is empty.
        File file = new File(props.getProperty(httpd.PROPS_P, ""));
        try
        {
            // ISO-8859-1 is the encoding of Java properties files, and it maps every byte to one
            // character, so the rest of the file is written back unchanged.
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            // Blanks every existing root name line, so "org.w3c.jigsaw.root.name=root" becomes an
            // empty line and the appended entry is the only one left.
            text = text.replaceAll("(?m)^org\\.w3c\\.jigsaw\\.root\\.name=.*$", "");
            text += "org.w3c.jigsaw.root.name=proxy\n";
            Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
            out.println ("ACT: Saved root name in "+file);
        }
        catch (IOException e)
        {
            // A failed read or write is only reported; the root name already set on the running
            // server stays in place.
            out.println ("ERR: Could not save root name: "+e);
        }
    }
}
