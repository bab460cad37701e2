/*
 * Serves a browser view, split into HTML frames, of the identity manager's records: roles,
 * pseudonyms, transactions, transaction partners and personal data fields, all read through a DBI
 * built from the proxy's settings. doGet parses the query string itself, finds or creates an entry
 * in the static sessions table, and checks that it runs inside the Jigsaw proxy with an
 * IDMProxyFrame attached. It then hands off, by the frame parameter, to the frameset, head,
 * listContent, list or content writer. The list frame is a tree: getList turns a sorting type such
 * as Role-Pseudo-Trans into layer names and a path of selected ids, and the show*List methods call
 * one another layer by layer, expanding only the highlighted entry. The writers read the session's
 * ResourceBundle without checking for it, so a session entry must exist before any of them runs.
 */
package tallanex.proxy.idm;

import tallanex.proxy.Proxy;

import idman.dbi.Database;
import idman.dbi.P3PMapper;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ssonet.net.CryptoTools;
import org.w3c.jigsaw.proxy.ProxyFrame;
import org.w3c.jigsaw.servlet.JigsawServletContext;
import org.w3c.tools.resources.FramedResource;
import org.w3c.tools.resources.ServerInterface;

import psman.data.Category;
import psman.data.Certificate;
import psman.data.DataField;
import psman.data.Pseudonym;
import psman.data.PseudonymType;
import psman.data.PublicKey;
import psman.data.Role;
import psman.data.TPartner;
import psman.data.Transaction;
import psman.dbi.DBI;

/**
 * Keeps no per-request state except dbi, which each doGet overwrites. All visitor state lives in
 * the static sessions table, which every instance and every request share. The methods below pass
 * the session id around and look up the session's bundle and selections on each call instead of
 * holding them in fields.
 */
public class LoggingServlet
    extends HttpServlet
{

    /**
     * Static switch for console tracing. When true, the methods print their steps, counts and
     * stack traces to standard output. Being static, a change made during one request affects
     * every later request and every instance.
     */
    public static boolean debug = false;
    // query parameters and session parameter names
    public static String SESSION_LAST_TIME_USED = "lastTimeUsed";
    /**
     * Key of the session's Locale. Its language code picks the localized templates, so the en
     * locale reads files such as loggingHead_en.html.
     */
    public static String SESSION_LOCALE = "locale";
    /**
     * Key of the ResourceBundle that supplies every translated text. generateSession and doGet
     * store it together with the locale, so both keys describe the same language.
     */
    public static String SESSION_RESOURCE_BUNDLE = "resourceBundle";
    /**
     * Key of the last sorting type that passed validation. getList falls back to it when a list
     * request carries no sortingType, which is the case for every link inside the tree.
     */
    public static String SESSION_SORTING_TYPE = "sortingType";
    /**
     * This key and the SESSION_SELECTED_* keys below it hold the entry last drawn as selected on
     * each kind of tree layer. A list request that gives no id for a layer reopens the tree at the
     * same place, for example after the user switches the sorting.
     */
    public static String SESSION_SELECTED_ROLE = "selectedRole";
    public static String SESSION_SELECTED_PSEUDONYM = "selectedPseudonym";
    public static String SESSION_SELECTED_TRANSACTION = "selectedTransaction";
    public static String SESSION_SELECTED_TPARTNER = "selectedTPartner";
    /**
     * Key of the DataField whose name row is highlighted. showDataFieldNameList stores it on every
     * call, and also when the stored field was only a fallback to the first field.
     */
    public static String SESSION_SELECTED_DATA_FIELD_NAME =
        "selectedDataFieldName";
    /**
     * Key of the DataField whose value row was last drawn selected by showDataFieldValueList.
     */
    public static String SESSION_SELECTED_DATA_FIELD_VALUE =
        "selectedDataFieldValue";
    /**
     * Names of the query parameters. The text of QUERY_SESSION_ID followed by '=' is also the
     * marker that getFrame and getListContent look for in the HTML templates.
     */
    public static String QUERY_SESSION_ID = "sessionId";
    /**
     * Only de and en are accepted, see getLocale. Any other value leaves the session's language
     * unchanged.
     */
    public static String QUERY_LANG = "lang";
    /**
     * Picks the writer doGet runs for a known session: head, listContent, list or content. Without
     * it the frameset is sent again.
     */
    public static String QUERY_FRAME = "frame";
    /**
     * Has the same text as SESSION_SORTING_TYPE. The select element of the list form submits it
     * under this name.
     */
    public static String QUERY_SORTING_TYPE = "sortingType";
    /**
     * Slash-separated ids of the selected entry per tree layer, for example 3/7 for role 3 and
     * pseudonym 7. getSelectedIds parses it.
     */
    public static String QUERY_LIST_SELECTED = "listSelected";
    /**
     * Id of the single item the content frame shows. Only the part before the first slash is used.
     */
    public static String QUERY_CONTENT_SELECTED = "contentSelected";
    /**
     * Kind of item for the content frame: Role, Trans, Partner, Pseudo or Data. Any other value
     * gives an empty page body.
     */
    public static String QUERY_DATA_TYPE = "dataType";
    /**
     * Maps each session id string to a Hashtable of that session's data under the SESSION_* keys.
     * Being static, it outlives servlet instances, and entries leave it only through the one-day
     * purge in generateSession.
     */
    private static Hashtable sessions = new Hashtable();
    /**
     * Set by doGet once the proxy and its settings are found. Every list and content method reads
     * it without a null check, so they may only run after that lookup has succeeded.
     */
    private DBI dbi = null;
    // P3P names
    static HashSet p3pNames = new HashSet();

    /**
     * Fills the shared p3pNames set, which getP3PShortDescription uses to decide whether a name
     * has a translated short label. The set is static and a HashSet ignores duplicates, so each
     * further instance adds nothing new.
     */
    public LoggingServlet() 
    {
        //initalize P3P-Names for ease of translation
        p3pNames.add("#user.department");
        p3pNames.add("#user.name.prefix");
        p3pNames.add("#user.name.given");
        p3pNames.add("#user.name.family");
        p3pNames.add("#user.home-info.telecom.telephone.loccode");
        p3pNames.add("#user.home-info.telecom.telephone.number");
        p3pNames.add("#user.home-info.online.email");
        p3pNames.add("#user.home-info.postal.street");
        p3pNames.add("#user.home-info.postal.postalcode");
        p3pNames.add("#user.home-info.postal.city");
        p3pNames.add("#user.business-info.telecom.telephone.loccode");
        p3pNames.add("#user.business-info.telecom.telephone.number");
        p3pNames.add("#user.business-info.online.email");
        p3pNames.add("#user.business-info.postal.street");
        p3pNames.add("#user.business-info.postal.postalcode");
        p3pNames.add("#user.business-info.postal.city");
    }

    /**
     * Handle GETS
     * from the remote site
     * @param req the request
     * @param res the response
     * @exception IOException if an I/O error occured
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws java.io.IOException, ServletException
    {
        // The whole request runs inside one try. Any exception is only reported on the server
        // console, and whatever HTML was already written stays as the response.
        try
        {
            if (debug)
            {
                System.out.println(
                    "QueryString: " + req.getQueryString());
                System.out.println(
                    "Parameternames: " + req.getParameterNames().toString());
                System.out.println(
                    "URI:         " + req.getRequestURI());
            }

            // 1. set content type
            res.setContentType("text/html");
            /* 2. get a print stream: the servlet writer */
            PrintWriter out = res.getWriter();
            /* 3. get the servlet configuration for this servlet */
            ServletConfig cfg = getServletConfig();

            /* 5. get the servlet context from the config */
            ServletContext ctx = cfg.getServletContext();

            // Stays null unless the context is a JigsawServletContext. It gives access to the
            // proxy server's root resource.
            ServerInterface inf = null;

            // Parsed by getQueries rather than by req.getParameter, so values keep the exact text
            // of the query string. The table is changed below, for example by adding the chosen
            // session id, and it is passed on to getListContent.
            Hashtable queries = getQueries(req.getQueryString());
            if (debug)
            {
                System.out.println(
                    "Number of elements in QueryString: " + queries.size());
            }
            // Stays true when no known session id is found. A new session is answered with the
            // frameset, whatever frame was asked for, once the server checks pass.
            boolean isNewSession = true;

            // session id already given as query?
            String sessionId = null;
            // A sessionId parameter takes precedence over the container's HttpSession id. Only the
            // one id chosen here is looked up in sessions, so an unknown explicit id leads to a
            // new session even when the container id would be known.
            if (queries.containsKey(QUERY_SESSION_ID)
                && queries.get(QUERY_SESSION_ID) != null)
            {
                sessionId = (String)queries.get(QUERY_SESSION_ID);
            }
            else if (
                req.getSession().getId() != null
                    && !req.getSession().getId().equals(""))
            {
                // req.getSession() creates a container session when none exists, so without a
                // sessionId parameter this branch supplies an id.
                sessionId = req.getSession().getId();
            }

            // session id given and known to the servlet?
            if (sessionId != null && sessions.get(sessionId) != null)
            {
                // session is already known
                queries.put(QUERY_SESSION_ID, sessionId);
                // The timestamp is refreshed on every request, so a session in use is not removed
                // by the one-day purge.
                isNewSession = false;
                ((Hashtable)sessions.get(sessionId)).put(
                    SESSION_LAST_TIME_USED,
                    new Long(System.currentTimeMillis()));
                // set language if specified
                Locale locale = getLocale((String)queries.get(QUERY_LANG));

                // getLocale returns null for anything other than de or en. In that case the
                // session keeps its current locale and bundle.
                if (locale != null)
                {
                    ((Hashtable)sessions.get(queries.get(QUERY_SESSION_ID)))
                        .put(
                            SESSION_LOCALE,
                            locale);
                    // Loads the localeLoggingServlet bundle for the new locale and stores it next
                    // to the locale. A missing bundle throws MissingResourceException, which ends
                    // the request in the outer catch.
                    ResourceBundle newRb =
                        ResourceBundle.getBundle(
                            "tallanex/proxy/idm/localeLoggingServlet" ,
                            locale);
                    if (newRb != null)
                    {
                        ((Hashtable)sessions.get(queries.get(QUERY_SESSION_ID)))
                            .put(SESSION_RESOURCE_BUNDLE, newRb);
                    }
                }
            }
            else
            {
                // session is unknown
                sessionId = generateSession(queries);
            }

            //get the ResourceBundle for I18N of the site
            ResourceBundle rb =
                (ResourceBundle)((Hashtable)sessions.get(sessionId))
                    .get(SESSION_RESOURCE_BUNDLE);
            // Becomes true only when the context type, a root frame named proxy, an attached
            // IDMProxyFrame and the DBI are all found. Otherwise the translated error page is
            // written.
            boolean serverOK = false;

            // Outside a Jigsaw servlet context there is no server to ask, so serverOK stays false.
            if (ctx instanceof JigsawServletContext)
            {
                // getServer gives the Jigsaw ServerInterface whose root resource is checked next.
                inf = ((JigsawServletContext)ctx).getServer();

                /* 6. get the root resource */
                FramedResource fr = inf.getRoot();
                // Without a root frame only a console line is written. serverOK stays false, and
                // the client gets the error page.
                if (fr == null)
                {
                    System.out.println("ERR: Root frame not found.");
                }
                else
                {
                    String rid = fr.getIdentifier();
                    if (debug)
                    {
                        System.out.println(
                            "INF: Root is: " + fr.getIdentifier());
                    }
                    // The root resource must be identified as proxy. Any other root means the
                    // servlet does not sit inside the proxy, and the error page follows.
                    if (!rid.equals("proxy"))
                    {
                        System.out.println("Root is not proxy. Error.");
                    }
                    else
                    {
                        if (debug)
                        {
                            System.out.println("INF: Root is called proxy.");
                        }
                        ProxyFrame idm = null;

                        // and from there we should be able to find
                        // the idman framework..
                        idm =
                            (ProxyFrame)fr.getFrame(
                                "tallanex.proxy.idm.IDMProxyFrame");
                        // The instanceof test is false for null, so a root without this frame
                        // leaves serverOK false.
                        if (idm instanceof IDMProxyFrame)
                        {
                            // The DBI is built from the shared Proxy.idManager settings, not from
                            // the frame found above. It is stored in the dbi field for all the
                            // methods this request calls.
                            Properties settings =
                                Proxy.idManager.settings;
                            try
                            {
                                dbi = Database.getDBI(settings);
                                // Set only after getDBI returns normally. An exception there
                                // leaves it false.
                                serverOK = true;
                            }
                            catch (Exception e)
                            {
                                System.out.println(
                                    "Exception while getting the DBI. Error.");
                            }
                        }

                    } //if root is 'proxy'

                } //if there is a root frame
            }

            // The error page reads rb, which generateSession stores for every new session, so rb
            // is present here for both new and known sessions.
            if (!serverOK)
            {
                if (debug)
                {
                    System.out.println("IDM-Proxy or DBI not found.");
                }

                out.println(
                    "<html><head><title>"
                        + rb.getString("ERROR")
                        + "</title></head><body>");
                out.println("<h1>" + rb.getString("Error") + "</h1>");
                out.println(rb.getString("NOT_RUNNING_JIGSAW"));
                out.println("</body></html>");
            }
            else
            {
                if (debug)
                {
                    System.out.println("IDM-Proxy and DBI found.");
                }

                // Server is running. Let's look, what to show (Frameset or individual frame) ...
                if (isNewSession)
                {
                    // new session: retrieve the frame set.
                    getFrame(sessionId, out);
                }
                else
                {
                    // A known session is dispatched by frame. Each writer gets the session id from
                    // queries, which now holds the id chosen above.
                    if (queries.containsKey(QUERY_FRAME)
                        && queries.get(QUERY_FRAME) != null)
                    {
                        // Frame names are compared exactly. A name in other letter case gets the
                        // bad-request reply.
                        if (((String)queries.get(QUERY_FRAME)).equals("head"))
                        {
                            // frame "head" is requested. retrieve it.
                            getHead((String)queries.get(QUERY_SESSION_ID), out);
                        }
                        else if (
                            ((String)queries.get(QUERY_FRAME)).equals(
                                "listContent"))
                        {
                            // frame "listContent" is requested. retrieve it.
                            getListContent(
                                (String)queries.get(QUERY_SESSION_ID),
                                queries,
                                out);
                        }
                        else if (
                            ((String)queries.get(QUERY_FRAME)).equals("list"))
                        {
                            // frame "list" is requested. retrieve it.
                            getList(
                                req,
                                (String)queries.get(QUERY_SESSION_ID),
                                (String)queries.get(QUERY_SORTING_TYPE),
                                (String)queries.get(QUERY_LIST_SELECTED),
                                out);
                        }
                        else if (
                            ((String)queries.get(QUERY_FRAME)).equals(
                                "content"))
                        {
                            // The content frame needs only dataType and the id in contentSelected.
                            // The list path plays no part here.
                            getContent(
                                (String)queries.get(QUERY_SESSION_ID),
                                (String)queries.get(QUERY_DATA_TYPE),
                                (String)queries.get(QUERY_CONTENT_SELECTED),
                                out);
                        }
                        else
                        {
                            // The unknown query string is echoed back through escapeHtml, so its
                            // characters are shown as text and do not form markup in the page.
                            out.println(
                                "<html><body>"
                                    + rb.getString("BAD_REQUEST")
                                    + ": "
                                    + escapeHtml(req.getQueryString())
                                    + "</body></html>");
                        }
                    }
                    else
                    {
                        // no query string names a frame. so retrieve the frame set.
                        getFrame((String)queries.get(QUERY_SESSION_ID), out);
                    }
                }

            } //server is running?

        }
        catch (Exception e)
        {
            // The message goes to the console only in debug mode, but the stack trace is printed
            // in every case. The client gets no error page.
            if (debug)
            {
                System.out.println(
                    "general Exception occurred: " + e.getMessage());
            }
            e.printStackTrace();
        }

    } //doGet()

    /**
     * Splits a raw query string into name/value pairs with a two-state scanner. Empty names are
     * dropped, a later pair with the same name replaces an earlier one, and no percent-decoding is
     * done. Example: sessionId=42&frame=list&x gives sessionId→42, frame→list and x→"".
     */
    private Hashtable getQueries(String queryString)
    {
        String name = "";
        String value = "";
        Hashtable queries = new Hashtable();

        // A request without a query string gives an empty table, so doGet falls back to the
        // container session id.
        if (queryString == null)
        {
            return queries;
        }

        // state 0: reading a name; state 1: reading a value
        int state = 0;
        for (int i = 0; i < queryString.length(); i++)
        {
            switch (state)
            {
                case 0: //name
                //found '='? -> value comes
                //Note: a query name can be interrupted by '&'
                if (queryString.charAt(i) == '=')
                {
                    state = 1;

                    //actual character is a special character (i.e. '&')?
                } else if (queryString.charAt(i) == '&')
                {
                    // An '&' met while a name is still being read ends a pair that had no '=', and
                    // it is stored with an empty value. For example, a&b=1 gives a→"" and b→1.
                    state = 0;

                    // Empty names, as produced by && or a leading '&', are not stored.
                    if (name.length() > 0)
                    {
                        queries.put(name,
                        value);
                        name = "";
                        value = "";
                    }

                    //otherwise it's a normal character; append it to query name:
                } else
                {
                    name = name + queryString.charAt(i);
                }
                break;

                // Inside a value, '=' is ordinary text, so a=b=c gives a→b=c. Only '&' ends the
                // value.
                case 1: //value
                //found '&'?
                if (queryString.charAt(i) == '&')
                {
                    state = 0;

                    if (name.length() > 0)
                    {
                        queries.put(name,
                        value);
                        name = "";
                        value = "";
                    }

                    //otherwise it's a normal character; append it to query value
                } else
                {
                    value = value + queryString.charAt(i);
                }
                break;
            }

        } //for
        //need to ensure the last query is inserted, too, if the string ends after a value
        if (name.length() > 0)
        {
            queries.put(name,
            value);
            name = "";
            value = "";
        }
        return queries;
    }

    /**
     * Sends the localized frameset template /servlet/logging/loggingFrameSet_<lang>.html,
     * inserting the session id after every sessionId= in it, so the frames it loads come back to
     * this session. It needs a session entry with locale and bundle. A missing or unreadable file
     * gives a translated one-line message instead.
     */
    private void getFrame(String sessionId, PrintWriter out)
    {
        if (debug)
        {
            System.out.println("LoggingServlet.getFrame() called.");
        }

        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);

        // The web path is turned into a file path by the servlet context. Try-with-resources
        // closes the stream on every exit, including the early return.
        try (FileInputStream fio =
                new FileInputStream(
                    getServletContext().getRealPath(
                        "/servlet/logging/loggingFrameSet_"
                            + ((Locale)((Hashtable)sessions.get(
                                sessionId)).get(SESSION_LOCALE)).getLanguage()
                        + ".html")))
        {
            // The whole template is kept in a buffer, because each insertion shifts the text that
            // follows it.
            StringBuffer sb = new StringBuffer();

            // Reads in chunks sized by available(). The bytes become text in the platform's
            // default charset.
            while (fio.available() > 0)
            {
                byte[] ba = new byte[fio.available()];
                fio.read(ba);
                sb.append(new String(ba));
            }

            if (debug)
            {
                System.out.println("Frameset File read.");
            }

            // Starts at -1, which indexOf treats as 0, so the first search begins at the start of
            // the buffer.
            int i = -1;
            // iterate through the file, insert the session id after all
            // occurrences of "sessionId="
            while ((i =
                sb.indexOf("sessionId=", i))
                    >= 0)
            {
                // 10 is the length of sessionId=, so the id lands right after the '='. For
                // example, with id 123, list.html?sessionId=&frame=head becomes
                // list.html?sessionId=123&frame=head.
                sb.insert(i + 10, sessionId);
                // The next search starts just past the marker, inside the inserted id. Generated
                // ids contain only digits and an optional minus sign, so they never contain the
                // marker again.
                i += 10;
            }

            // finally print out the frameset again
            out.print(sb.toString());
            // Returns after a successful copy. The catch blocks run only when opening or reading
            // the file failed.
            return;
        }
        catch (FileNotFoundException fnfe)
        {
            out.println(rb.getString("ERROR_FRAMESET_FILE_NOT_FOUND"));
        }
        catch (IOException ioe)
        {
            out.println(rb.getString("ERROR_FRAMESET_FILE_NOT_READABLE"));
        }
    }

    /**
     * Creates and registers a session entry for a new visitor and returns its id, a random long
     * written in decimal, possibly with a minus sign. It stores the time of use, a locale and
     * bundle, and an optional role from the selectedRole parameter. It then removes every session
     * not used for more than a day.
     */
    private String generateSession(Hashtable queries)
    {
        if (debug)
        {
            System.out.println("Generate new sessionId...");
        }
        // generate new session and insert
        String sessionId = Long.toString(new SecureRandom().nextLong());
        Hashtable sessionData = new Hashtable();
        sessionData.put(
            SESSION_LAST_TIME_USED,
            new Long(System.currentTimeMillis()));
        // set language if specified
        Locale locale = getLocale((String)queries.get(QUERY_LANG));

        // if no supported locale is given or no resource bundle is found,
        // use German as standard language.
        // TODO: change in multilanguage-prod.-system!
        ResourceBundle rb = null;

        // getBundle throws NullPointerException for a null locale. So an unsupported or missing
        // lang ends here with rb null and takes the German fallback below.
        try
        {
            rb =
                ResourceBundle.getBundle(
                    "tallanex/proxy/idm/localeLoggingServlet" ,
                    locale);
        }
        catch (Exception e)
        {
            rb = null;
        }

        // German is used both when no supported language was asked for and when the asked language
        // has no bundle. This second getBundle has no catch, so a missing German bundle ends the
        // request in doGet's catch.
        if (locale == null || rb == null)
        {
            locale = getLocale("de");
            rb =
                ResourceBundle.getBundle(
                    "tallanex/proxy/idm/localeLoggingServlet" ,
                    locale);
        }

        // Both keys are set for every new session. The writers read the bundle straight from the
        // entry without a null check.
        sessionData.put(SESSION_LOCALE, locale);
        sessionData.put(SESSION_RESOURCE_BUNDLE, rb);

        // set selected role if specified
        Role role = null;
        // Integer.parseInt also throws NumberFormatException for null, so a missing parameter
        // simply leaves role null. The Role built here carries only the id and an empty name; the
        // list code compares nothing but getID().
        try
        {
            role =
                new Role(
                    Integer.parseInt((String)queries.get("selectedRole")),
                    "");
        }
        catch (NumberFormatException nfe)
        {
            if (debug && (String)queries.get("selectedRole") != null)
            {
                System.out.println(
                    "LoggingServlet.generateSession: Invalid role number given:"
                        + (String)queries.get("selectedRole"));
            }
        }

        if (role != null)
        {
            sessionData.put(SESSION_SELECTED_ROLE, role);
        }

        // The new session is registered before the purge, and its fresh timestamp keeps it from
        // being removed.
        sessions.put(sessionId, sessionData);
        // now delete all sessions older than 1 day
        long limit = System.currentTimeMillis() - (1000 * 60 * 60 * 24);

        // Every session is checked each time a new one is created. Sessions expire only here, so
        // on a server that sees no new visitors the idle entries stay.
        for (Enumeration e = sessions.keys(); e.hasMoreElements();)
        {
            String id = (String)e.nextElement();
            long lastTimeUsed =
                ((Long)((Hashtable)sessions.get(id)).get(
                    SESSION_LAST_TIME_USED)).longValue();

            if (lastTimeUsed < limit)
            {
                sessions.remove(id);
            }
        }

        if (debug)
        {
            System.out.println("Generated new sessionId: " + sessionId);
        }

        return sessionId;
    }

    /**
     * Copies the localized head template loggingHead_<lang>.html to the response unchanged. Unlike
     * the frameset, no session id is inserted.
     */
    private void getHead(String sessionId, PrintWriter out)
    {
        //get the ResourceBundle for I18N of the site
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);

        try (FileInputStream fio =
                new FileInputStream(
                    getServletContext().getRealPath(
                        "/servlet/logging/loggingHead_"
                            + ((Locale)((Hashtable)sessions.get(
                                sessionId)).get(SESSION_LOCALE)).getLanguage()
                        + ".html")))
        {
            // Same chunked read as in getFrame, but each chunk is written straight to out without
            // buffering the whole file.
            while (fio.available() > 0)
            {
                byte[] ba = new byte[fio.available()];
                fio.read(ba);
                out.write(new String(ba));
            }

            return;
        }
        catch (FileNotFoundException fnfe)
        {
            out.println(rb.getString("ERROR_HEAD_FILE_NOT_FOUND"));
        }
        catch (IOException ioe)
        {
            out.println(rb.getString("ERROR_HEAD_FILE_NOT_READABLE"));
        }
    }

    /**
     * Sends the localized template loggingListContent_<lang>.html with the current request's
     * parameters inserted after every sessionId= in it. The frame parameter is left out, so the
     * frames inside the template receive the same selection and content parameters as this
     * request.
     */
    private void getListContent(String sessionId, Hashtable queries, PrintWriter out)
    {
        //get the ResourceBundle for I18N of the site
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);

        try (FileInputStream fio =
                new FileInputStream(
                    getServletContext().getRealPath(
                        "/servlet/logging/loggingListContent_"
                            + ((Locale)((Hashtable)sessions.get(
                                sessionId)).get(SESSION_LOCALE)).getLanguage()
                        + ".html")))
        {
            StringBuffer sb = new StringBuffer();

            while (fio.available() > 0)
            {
                byte[] ba = new byte[fio.available()];
                fio.read(ba);
                sb.append(new String(ba));
            }

            if (debug)
            {
                System.out.println("Frameset File read.");
            }

            // create query string
            String query = (String)queries.get(QUERY_SESSION_ID);
            // The string starts with the bare session id, because the template already holds
            // sessionId=. For example, sessionId=42, listSelected=3/7, dataType=Role and
            // contentSelected=7 give 42&listSelected=3/7&dataType=Role&contentSelected=7, with the
            // pairs in Hashtable order.
            for (Enumeration e = queries.keys(); e.hasMoreElements();){
                String key = (String)e.nextElement();
                if(!key.equals(QUERY_SESSION_ID) && !key.equals(QUERY_FRAME))
                    query+="&"+key+"="+queries.get(key);
            }

            int i = -1;
            // iterate through the file, insert the query string after all
            // occurrences of "sessionId="
            while ((i =
                sb.indexOf(
                    QUERY_SESSION_ID + "=",
                    i))
                    >= 0)
            {
                // The query is escaped with escapeHtml, so each & becomes &amp; inside the
                // template's attribute values, which browsers read back as &. The step of 10 moves
                // past the marker, as in getFrame.
                sb.insert(i + 10, escapeHtml(query));
                i += 10;
            }

            // finally print out the frameset
            out.print(sb.toString());
            return;
        }
        catch (FileNotFoundException fnfe)
        {
            out.println(rb.getString("ERROR_LISTCONTENT_FILE_NOT_FOUND"));
        }
        catch (IOException ioe)
        {
            out.println(rb.getString("ERROR_LISTCONTENT_FILE_NOT_READABLE"));
        }
    }

    /**
     * Writes the list frame: a form to choose the grouping, then the tree rows. The sorting comes
     * from the request if valid, else from the session, else Role-Pseudo-Trans, and it is stored
     * back. selected is the slash path of ids. Only the first layer is called here; each layer
     * method draws the next one under its highlighted row.
     */
    private void getList(
        HttpServletRequest req,
        String sessionId,
        String sortingType,
        String selected,
        PrintWriter out)
    {
        // Read first, because the labels of the grouping choices below are translated.
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        // possible sorting types:
        // "Role-Pseudo-Trans", "Role-Partner-Pseudo",
        // "DataName-DataValue-Partner", "Partner-DataName-DataValue"
        // default: "Role-Pseudo-Trans"
        /**********************************/
        /* get sorting type from request: */
        /**********************************/
        if (debug)
        {
            System.out.println("SortingType: " + sortingType);
        }
        // An unknown sorting in the request is replaced by the default and then stored, so only
        // the four known values reach the session.
        if (sortingType != null)
        {
            if (!sortingType.equals("Role-Pseudo-Trans")
                && !sortingType.equals("Role-Partner-Pseudo")
                && !sortingType.equals("DataName-DataValue-Partner")
                && !sortingType.equals("Partner-DataName-DataValue"))
            {
                sortingType = "Role-Pseudo-Trans";
            }
            ((Hashtable)sessions.get(sessionId)).put(
                SESSION_SORTING_TYPE,
                sortingType);
        }
        else
        {
            // No sorting in the request, as for every link inside the tree: the session's sorting
            // is reused, and the default is created and stored if none was kept yet.
            sortingType =
                (String)((Hashtable)sessions.get(sessionId)).get(
                    SESSION_SORTING_TYPE);
            if (sortingType == null)
            {
                sortingType = "Role-Pseudo-Trans";
                ((Hashtable)sessions.get(sessionId)).put(
                    SESSION_SORTING_TYPE,
                    sortingType);
            }
        }
        if (debug)
        {
            System.out.println("SortingType: " + sortingType);
        }
        // getSortings splits at '-', so Role-Partner-Pseudo gives Role, Partner and Pseudo. The
        // number of parts is the number of tree layers.
        String[] sortings = getSortings(sortingType);
        /****************************************/
        /* get selection string from the query: */
        /****************************************/
        // string with selected items (indices seperated by "/")
        // LoggingServlet?sessionId=...&frame=list&listSelected=1/2/...
        int[] selections = getSelectedIds(selected, sortings.length);
                /*header*/
        out.println(
            "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
        out.println(
            "<html><head><meta name=\"GENERATOR\" content=\"Quanta Plus\">");
        out.println(
            "<link rel=\"STYLESHEET\" type=\"text/css\" href=\"logging/style.css\"></head>");
        out.println(
            "<body TOPMARGIN=\"0\" LEFTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" bgcolor=\"#efe590\">");
        // The form reloads this servlet in the same frame. The hidden fields added after the
        // select carry the session id and frame=list, so changing the select yields a list request
        // with the new sortingType and no selection path.
        out.println("<form name=\"sortingForm\" "+
                "action=\"LoggingServlet\" method=\"GET\" target=\"_self\">");
        out.println(
            "<table align=\"left\" bgcolor=\"#efe590\" border=\"0\">");
        out.println("<tr><td><strong>" +
                rb.getString("LIST_GOUP_BY")+"</strong><br></td></tr>");
        out.println(
            "<tr><td><select name=\"sortingType\" tabindex=\"1\"");
        out.println(
            "onchange=\"document.sortingForm.submit()\">");
        out.print(
            "<option value=\"Role-Pseudo-Trans\" ");
        // The option matching the current sorting is marked selected, so the dropdown shows the
        // grouping in use.
        if (sortingType.equals("Role-Pseudo-Trans"))
        {
            out.print("selected ");
        }
        out.println(">"+rb.getString("LIST_ROLE")+"/"+
                    rb.getString("LIST_PSEUDONYM")+"/"+
                    rb.getString("LIST_TRANSACTION")+"</option>");
        out.print(
            "<option value=\"Role-Partner-Pseudo\" ");
        if (sortingType.equals("Role-Partner-Pseudo"))
        {
            out.print("selected ");
        }
        out.println(">"+rb.getString("LIST_ROLE")+"/"+
                    rb.getString("LIST_TRANSACTION_PARTNER")+"/"+
                    rb.getString("LIST_PSEUDONYM")+"</option>");
        out.print(
            "<option value=\"DataName-DataValue-Partner\" ");
        if (sortingType.equals("DataName-DataValue-Partner"))
        {
            out.print("selected ");
        }
        out.print(">"+rb.getString("LIST_PERSONAL_DATA")+"/"+
                rb.getString("LIST_RECEIVER")+"</option>");
        out.print(
            "<option value=\"Partner-DataName-DataValue\" ");
        if (sortingType.equals("Partner-DataName-DataValue"))
        {
            out.print("selected ");
        }
        
        out.print(">"+rb.getString("LIST_TRANSACTION_PARTNER")+"/"+
                rb.getString("LIST_TRANSMITTED_DATA")+"</option>");

        out.println("</select><input type=\"hidden\" name=\"sessionId\" "+
                        "value=\""+sessionId+"\">"+
                        "<input type=\"hidden\" name=\"frame\" value=\"list\">"+
                        "</form></td></tr>");

        // The first part of the sorting names the top layer, which is drawn at layer 0 with no
        // parent selection.
        if (sortings[0].equals("Role"))
        {
            showRoleList(sessionId, 0, sortings, selections, out);
        }
        else if (sortings[0].equals("DataName"))
        {
            showDataFieldNameList(sessionId, 0, sortings, selections, out);
        }
        else if (sortings[0].equals("Pseudo"))
        {
            showPseudonymList(sessionId, 0, sortings, selections, out);
        }
        else if (sortings[0].equals("Trans"))
        {
            showTransactionList(sessionId, 0, sortings, selections, out);
        }
        else if (sortings[0].equals("Partner"))
        {
            showTPartnerList(sessionId, 0, sortings, selections, out);
        }

        // footer
        out.println("</table></body></html>");
    }

    /**
     * Draws the role layer: it fetches all roles (only layer 0 is supported), settles which role
     * is selected, prints one row per role and, right after the selected role's row, draws the
     * next layer. Rows of lower layers are printed inside this loop, which is how the flat table
     * rows nest into a tree.
     */
    private void showRoleList(
        String sessionId,
        int layer, String[] sortings,
        int[] selections,
        PrintWriter out)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        // Starts empty, so a failed query or an unsupported layer falls through to the empty-list
        // return below.
        Role[] roles = new Role[0];
        /*******************************/
        /* get data from the database: */
        /*******************************/
        if (layer == 0)
        { //get all roles
            try
            {
                // All roles come from the DBI. A failure prints its message as a table row and
                // leaves the list empty.
                roles = dbi.selectRole();
            }
            catch (Exception e)
            {
                out.println(
                    "<tr><td>Database access error: "
                        + e.getMessage()
                        + "</td></tr>");
            }

        }
        else
        {
            out.println(
                "<td><tr>Roles in layer "
                    + layer
                    + " is not implemented.</td></tr>");
        }
        // if no data available, quit
        if (roles.length == 0)
        {
            // Only the top layer reports an empty list. An empty lower layer just shows nothing
            // under its parent.
            if (layer == 0)
            {
                out.println(
                    "<tr><td>"
                        + rb.getString("LIST_NO_DATA_AVAILABLE")
                        + "</td></tr>");
            }
            return;
        }



        /*************************************/
        /* update the selected ID on layer: */
        /*************************************/
        /*needs to adapt the selections-array up till the actual layer,
           since there may be errors introduced before this function,
           which append a wrong selection on layer
           (e.g. the requested role does not belong to the actual trans partner)*/

        boolean found = false;
        // A path id of 0 or more is looked up among the roles. If it is absent, the deeper entries
        // are reset to -1 but this one keeps its value, so no row matches it and nothing below is
        // drawn.
        if (selections[layer] >= 0)
        {
            // roleSelected is contained in selection string?
            for (int i = 0; i < roles.length; i++)
            {
                if (roles[i].getID() == selections[layer])
                {
                    found = true;
                    break;
                }
            }
            //if the selection on this layer is wrong, remove all
            // selections from this one to the last shown
            if (!found)
            {
                // Only entries after this layer are reset. They belonged to the path under the
                // missing role and would name items of another branch.
                for (int i = layer + 1; i < selections.length; i++)
                {
                    selections[i] = -1;
                }
            }

        }
        else if (
            ((Hashtable)sessions.get(sessionId)).get(SESSION_SELECTED_ROLE)
                != null)
        {
            // "selectedRole" is in session data
            int id = ((Role)((Hashtable)sessions.get(sessionId)).get(SESSION_SELECTED_ROLE)).getID();
            // With no path entry for this layer, the role stored in the session is reused if it is
            // still in the list, for example after the user switches the sorting.
            for (int i = 0; i < roles.length; i++)
            {
                if (roles[i].getID() == id)
                {
                    selections[layer] = id;
                    found = true;
                    break;
                }
            }
        }
        // Still unset: the first role is taken, so a fresh tree opens with roles[0] expanded.
        if (selections[layer] < 0)
        { //selectedRole not given or not found
            selections[layer] = roles[0].getID();
        }


        /*********************************/
        /* print out all the Roles now:  */
        /*********************************/
        for (int i = 0; i < roles.length; i++)
        {
            out.print("<tr><td>");
            // One blank icon per parent layer indents the row. Layer 0 has none.
            for (int j = 0; j < layer; j++)
            {
                out.print(
                    "<img src=\"logging/treeEmpty.png\" width=\"32\" "+
                        "height=\"32\" hspace=\"0\" vspace=\"0\" "+
                        "align=\"left\" border=\"0\">");
            }

            // create the selection string for the layer sortings
            String selectionString = "";
            // The path of the parent selections, for example 4/ at layer 1 under role 4. The row's
            // own id is appended in its link.
            for (int j = 0; j < layer; j++)
            {
                selectionString = selectionString + selections[j] + "/";
            }
            out.print(
                "<img src=\"logging/treeRole.png\" width=\"32\" height=\"32\" "
                + "hspace=\"0\" vspace=\"0\" align=\"middle\" border=\"0\">");
            // Rows not selected link to listContent with the path extended by their own id and
            // that id as the shown item. For example, role 7 at layer 0 gives
            // listSelected=7&dataType=Role&contentSelected=7. The selected row instead links only
            // to its details in the content frame.
            if (roles[i].getID() != selections[layer])
            {
                // print the link to display the content
                // LoggingServlet?sessionId=...&frame=listContent&listSelected=1/2&dataType=Role&contentSelected=1
                out.print(
                    "<a href=\"LoggingServlet?"
                        + "sessionId="
                        + sessionId
                        + "&"
                        + "frame=listContent&");
                // The listSelected path makes the clicked role the selected one when the list
                // frame is requested with it, and contentSelected names the same role for the
                // content frame.
                out.println(
                    "listSelected="
                        + selectionString
                        + roles[i].getID()
                        + "&"
                        + "dataType=Role&"
                        + "contentSelected="
                        + roles[i].getID()
                        + "\" "
                        + "target=\"listContent\""
                        + ">"
                        + roles[i].getName()+"</a></td></tr>"
                        );
            }
            else
            {
                //store the current selected role
                ((Hashtable)sessions.get(sessionId)).put(SESSION_SELECTED_ROLE, roles[i]);
                out.println(
                    "<strong>"+
                        "<a href=\"LoggingServlet?"
                        + "sessionId="
                        + sessionId
                        + "&"
                        + "frame=content&"
                        + "dataType=Role&contentSelected="
                        + roles[i].getID()
                        + "\" "
                        + "target=\"content\""
                        + ">"
                        + roles[i].getName()
                        + "</a>"+
                        "</strong></td></tr>");
                // Role Layer expanded;
                // if next sorting is "Pseudo" or "Partner", show that list as next layer ...
                if (sortings.length > (layer + 1))
                {
                    // Role-Pseudo-Trans continues with pseudonyms, Role-Partner-Pseudo with
                    // partners. Both receive the shared selections array, so their checks can
                    // reset the entries after their own.
                    if (sortings[layer + 1].equals("Pseudo"))
                    {
                        showPseudonymList(sessionId, layer + 1, sortings, selections, out);
                    }
                    else if (sortings[layer + 1].equals("Partner"))
                    {
                        showTPartnerList(sessionId, layer + 1, sortings, selections, out);
                    }

                    }
            } //if this roleID equals roleSelected..

        } //for all roles

    } //showRoleList

    /**
     * Draws a pseudonym layer. Its items depend on its position: all pseudonyms at layer 0, those
     * of the selected role at layer 1 under Role, or those of the selected role and partner at
     * layer 2 under Role-Partner. Selection, row links and expansion work as in showRoleList. A
     * following Trans layer lists the selected pseudonym's transactions.
     */
    private void showPseudonymList(
        String sessionId,
        int layer, String[] sortings,
        int[] selections,
        PrintWriter out)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        Pseudonym[] pseudonyms = new Pseudonym[0];
        /*******************************/
        /* get data from the database: */
        /*******************************/

        if (layer == 0)
        { //get all pseudonyms
            try
            {
                pseudonyms = dbi.selectPseudonym();
            }
            catch (Exception e)
            {

                out.println(
                    "<tr><td>Database access error: "
                        + e.getMessage()
                        + "</td></tr>");
            }

        }
        else if (layer == 1)
        { // get pseudonyms according to the defined sorting
            // on layer 1
            if (sortings[0].equals("Role"))
            { // the only sorting, for which we know, what to do
                try
                {
                    // A nested layer is drawn only under the row whose id equals selections[layer
                    // - 1], so the parent id read here names a role that is on screen.
                    pseudonyms =
                        dbi.selectPseudonym(
                            dbi.selectRole(selections[0]));
                    if (debug)
                    {
                        System.out.println(
                            "Layer 1: Number of pseudonyms to show: "
                                + pseudonyms.length);
                    }

                }
                catch (Exception e)
                {

                    out.println(
                        "<tr><td>Database access error: "
                            + e.getMessage()
                            + "</td></tr>");

                }
            }
            else
            { // other sortings are not known, and therefore not implemented
                out.println(
                    "<tr><td>Pseudonyms in this layer for this sorting type are not implemented.</td></tr>");
            }

        }
        else if (layer == 2)
        { // get pseudonyms according to the defined sorting
            // on layer 2
            if (sortings[0].equals("Role") && sortings[1].equals("Partner"))
            { // the only sorting, for which we know, what to do
                try
                {
                    // Both parent ids come from rows drawn as selected above: the role at layer 0
                    // and the partner at layer 1.
                    pseudonyms =
                        dbi.selectPseudonym(
                            dbi.selectRole(selections[0]),
                            dbi.selectTPartner(selections[1]));
                }
                catch (Exception e)
                {

                    out.println(
                        "<tr><td>Database access error: "
                            + e.getMessage()
                            + "</td></tr>");
                    if (debug)
                    {
                        e.printStackTrace();
                    }

                }
            }
            else
            { // other sortings are not known, and therefore not implemented
                out.println(
                    "<tr><td>Pseudonyms in this layer for this sorting type are not implemented.</td></tr>");
            }

        }
        else
        { // other layer are not known, and therefore not implemented
            out.println(
                "<tr><td>Pseudonyms in layer "
                    + layer
                    + " is not implemented.</td></tr>");
        }

        // if no data available, quit
        if (pseudonyms.length == 0)
        {
            if (layer == 0)
            {
                out.println(
                    "<tr><td>"
                        + rb.getString("LIST_NO_DATA_AVAILABLE")
                        + "</td></tr>");
            }
            return;
        }

        /*************************************/
        /* update the selected ID on layer: */
        /*************************************/

        /*needs to adapt the selections-array up till the actual layer,
           since there may be errors introduced before this function,
           which append a wrong selection on layer
           (e.g. the requested role does not belong to the actual trans partner)*/

        boolean found = false;
        // Same check as for roles, with the pseudonym remembered in the session as the fallback.
        if (selections[layer] >= 0)
        {
            // PseudonymSelected is contained in selection string?
            for (int i = 0; i < pseudonyms.length; i++)
            {
                if (pseudonyms[i].getID() == selections[layer])
                {
                    found = true;
                    break;
                }
            }
            //if the selection on this layer is wrong, remove all
            // selections from this one to the last shown
            if (!found)
            {
                for (int i = layer + 1; i < selections.length; i++)
                {
                    selections[i] = -1;
                }
            }
        }
        else if (
            ((Hashtable)sessions.get(sessionId)).get(SESSION_SELECTED_PSEUDONYM)
                != null)
        {
            // "selectedPseudonym" is in session data
            int id = ((Pseudonym)((Hashtable)sessions.get(sessionId)).get(SESSION_SELECTED_PSEUDONYM)).getID();
            for (int i = 0; i < pseudonyms.length; i++)
            {
                if (pseudonyms[i].getID() == id)
                {
                    selections[layer] = id;
                    found = true;
                    break;
                }
            }
        }
        if (selections[layer] < 0)
        { //selectedPseudonym not given or not found
            selections[layer] = pseudonyms[0].getID();
        }

        /**********************************/
        /* print out all the Pseudonym:  */
        /********************************/
        if (debug)
        {
            System.out.println(
                "Number of pseudonyms to show: " + pseudonyms.length);
        }

        for (int i = 0; i < pseudonyms.length; i++)
        {
            out.print("<tr><td><nobr>");
            // initial insertion of empty icons for all previous layer
            for (int j = 0; j < layer; j++)
            {
                out.println(
                    "<img src=\"logging/treeEmpty.png\" width=\"32\" "+
                        "height=\"32\" hspace=\"0\" vspace=\"0\" "+
                        "align=\"left\" border=\"0\">");
            }

            // now give the pseudonym type, if we can
            PseudonymType[] pt = null;
            // A failed type lookup is replaced by one placeholder type with id -1, so the switch
            // below still has an element to read.
            try
            {
                pt = dbi.selectPseudonymType(pseudonyms[i]);
            }
            catch (Exception e)
            {
                out.println(
                    "Database access error while selecting pseudonym type: "
                        + e.getMessage()
                        + "</td></tr>");
                pt = new PseudonymType[] { new PseudonymType(null) };
                pt[0].setID(-1);
            }

            String iconName = null;
            String description = null;
            // Ids 1 to 5 each choose an icon file and a fixed German label for the alt text. Any
            // other id, including the -1 placeholder, takes the default branch and chooses
            // neither.
            switch (pt[0].getID())
            {
                case 1 : //Personenpseudonym
                    iconName = "treePseudoPers.png";
                    description = "Personenpseudonym";
                    break;
                case 2 : //Rollenpseudonym
                    iconName = "treePseudoRole.png";
                    description = "Rollenpseudonym";
                    break;
                case 3 : //Beziehungspseudonym
                    iconName = "treePseudoRel.png";
                    description = "Beziehungspseudonym";
                    break;
                case 4 : //Rollen-Beziehungs-Pseudonym
                    iconName = "treePseudoRoleRel.png";
                    description = "Rollen-Beziehungs-Pseudonym";
                    break;
                case 5 : //Transaktionspseudonym
                    iconName = "treePseudoTrans.png";
                    description = "Transaktionspseudonym";
                    break;
                default :
                    break;
            }

            out.println(
                "<img src=\"logging/"
                    + iconName
                    + "\" alt=\""
                    + description
                    + "\" width=\"32\" height=\"32\" hspace=\"0\" vspace=\"0\" align=\"middle\" border=\"0\">");

            // Same parent path as in showRoleList. Its length equals the layer, so at layer 2 it
            // holds two ids, for example 3/9/.
            String selectionString = "";
            for (int j = 0; j < layer; j++)
            {
                selectionString = selectionString + selections[j] + "/";
            }
            if (pseudonyms[i].getID() != selections[layer])
            {
                // print the link to display the content
                // LoggingServlet?sessionId=...&frame=listContent&listSelected=1/2&dataType=Pseudo&contentSelected=1
                out.print(
                    "<a href=\"LoggingServlet?"
                        + "sessionId="
                        + sessionId
                        + "&"
                        + "frame=listContent&");
                out.println(
                    "listSelected="
                        + selectionString
                        + pseudonyms[i].getID()
                        + "&"
                        + "dataType=Pseudo&"
                        + "contentSelected="
                        + pseudonyms[i].getID()
                        + "\" "
                        + "target=\"listContent\""
                        + ">"
                        + pseudonyms[i].getName()
                        + "</a></nobr></td></tr>");
            }
            else
            { 
                //store the current selected pseudonym
                ((Hashtable)sessions.get(sessionId)).put(SESSION_SELECTED_PSEUDONYM, pseudonyms[i]);
                out.println(
                    "<strong>"+
                        "<a href=\"LoggingServlet?"
                        + "sessionId="
                        + sessionId
                        + "&"
                        + "frame=content&"
                        + "dataType=Pseudo&contentSelected="
                        + pseudonyms[i].getID()
                        + "\" "
                        + "target=\"content\""
                        + ">"
                        + pseudonyms[i].getName()
                        + "</a>"+
                        "</nobr></strong></td></tr>");
                // Pseudonym Layer expanded;
                // if next sorting is "Trans", show Trans list as next layer ...
                if (sortings.length > (layer + 1))
                {
                    // Only a following Trans layer is drawn under a pseudonym.
                    if (sortings[layer + 1].equals("Trans"))
                    {
                        showTransactionList(sessionId, layer + 1, sortings, selections, out);
                    }

                    }
            } //if this pseudonymID equals pseudonymSelected..

        } //for all pseudonyms

    } //showPseudonymList

    /**
     * Draws a transaction layer: all transactions at layer 0, or the transactions of the pseudonym
     * selected on the layer above when that layer is Pseudo. Rows are labelled with the start
     * time. Transactions are leaves, so a selected row is highlighted and stored, but nothing is
     * drawn under it.
     */
    private void showTransactionList(
        String sessionId,
        int layer, String[] sortings,
        int[] selections,
        PrintWriter out)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        Transaction[] transactions = new Transaction[0];
        /*******************************/
        /* get data from the database: */
        /*******************************/
        if (layer == 0)
        { //get all transactions
            try
            {
                transactions = dbi.selectTransaction();
            }
            catch (Exception e)
            {
                out.println(
                    "Database access error: " + e.getMessage());
            }

        }
        else
        {
            if (layer > 0)
            {
                // only Leaf Nodes possible
                if (sortings[layer - 1].equals("Pseudo"))
                { // the only sorting, for which we know, what to do
                    try
                    {
                        // The parent layer is Pseudo, so selections[layer - 1] is the pseudonym
                        // drawn as selected just above.
                        transactions =
                            dbi.selectTransaction(
                                dbi.selectPseudonym(selections[layer - 1]));
                    }
                    catch (Exception e)
                    {
                        out.println(
                            "Database access error: " + e.getMessage());
                    }

                } //sortings[layer]..
                else
                {
                    out.println(
                        "Transactions sind für diese Sortierung "
                            + "nicht implementiert.");
                }

            } //if(layer > 0)
        } //else(layer = 0)

        // if no data available, quit
        if (transactions == null || transactions.length == 0)
        {
            if (layer == 0)
            {
                out.println(
                    "<tr><td>"
                        + rb.getString("LIST_NO_DATA_AVAILABLE")
                        + "</td></tr>");
            }
            return;
        }

        /*************************************/
        /* update the selected ID on layer: */
        /*************************************/
        /* needs to adapt the selections-array up till the actual layer,
     * since there may be errors introduced before this function,
     * which append a wrong selection on layer
     * (e.g. the requested role does not belong to the actual trans partner)
     */

        boolean found = false;
        // Same check as for roles, with the transaction remembered in the session as the fallback.
        if (selections[layer] >= 0)
        {
            // TransactionSelected is contained in selection string?
            for (int i = 0; i < transactions.length; i++)
            {
                if (transactions[i].getID() == selections[layer])
                {
                    found = true;
                    break;
                }
            }
            //if the selection on this layer is wrong, remove all
            // selections from this one to the last shown
            if (!found)
            {
                for (int i = layer + 1; i < selections.length; i++)
                {
                    selections[i] = -1;
                }
            }

        }
        else if (
            ((Hashtable)sessions.get(sessionId)).get(SESSION_SELECTED_TRANSACTION)
                != null)
        {
            // "selectedTransaction" is in session data
            int id = ((Transaction)((Hashtable)sessions.get(sessionId)).get(SESSION_SELECTED_TRANSACTION)).getID();
            for (int i = 0; i < transactions.length; i++)
            {
                if (transactions[i].getID() == id)
                {
                    selections[layer] = id;
                    found = true;
                    break;
                }
            }
        }
        if (selections[layer] < 0)
        { //selectedTransaction not given or not found
            if (debug && transactions[0] == null)
            {
                System.out.println("Transactions[0]=null!!!!!!!");
            }
            selections[layer] = transactions[0].getID();
        }



        /**********************************/
        /* print out all the Transaction: */
        /**********************************/
        for (int i = 0; i < transactions.length; i++)
        {
            out.print("<tr><td><nobr>");
            for (int j = 0; j < layer; j++)
            {
                out.print(
                    "<img src=\"logging/treeEmpty.png\" width=\"32\" "+
                        "height=\"32\" hspace=\"0\" vspace=\"0\" "+
                        "align=\"left\" border=\"0\">");
            }

            // create the selection string for the layer sortings
            String selectionString = "";
            for (int j = 0; j < layer; j++)
            {
                selectionString = selectionString + selections[j] + "/";
            }
            out.print(
                "<img src=\"logging/treeTrans.png\" width=\"32\" height=\"32\" "+
                    "hspace=\"0\" vspace=\"0\" align=\"middle\" border=\"0\">");
            // Rows are labelled with the start time's toString(), so two transactions with equal
            // start times look the same and differ only in the id of their links.
            if (transactions[i].getID() != selections[layer])
            {
                // print the link to display the content
                // LoggingServlet?sessionId=...&frame=listContent&listSelected=1/2&dataType=Trans&contentSelected=1

                out.print(
                    "<a href=\"LoggingServlet?"
                        + "sessionId="
                        + sessionId
                        + "&"
                        + "frame=listContent&");
                out.println(
                    "listSelected="
                        + selectionString
                        + transactions[i].getID()
                        + "&"
                        + "dataType=Trans&"
                        + "contentSelected="
                        + transactions[i].getID()
                        + "\" "
                        + "target=\"listContent\""
                        + ">"
                        + transactions[i].getStartTime().toString()
                        + "</a></nobr></td></tr>");
            }
            else
            {
                //store the current selected Transaction
                ((Hashtable)sessions.get(sessionId)).put(SESSION_SELECTED_TRANSACTION, transactions[i]);
                out.println(
                    "<strong>"+
                        "<a href=\"LoggingServlet?"
                        + "sessionId="
                        + sessionId
                        + "&"
                        + "frame=content&"
                        + "dataType=Trans&contentSelected="
                        + transactions[i].getID()
                        + "\" "
                        + "target=\"content\""
                        + ">"
                        + transactions[i].getStartTime().toString()
                        + "</a>"+
                        "</strong></nobr></td></tr>");
                // Transaction Layer expanded; there is no list below transactions
                if (sortings.length > (layer + 1))
                {
                }
            } //if this TransactionID equals TransactionSelected..

        } //for all Transaction

    } //showTransactionList

    /**
     * Draws a partner layer: all partners at layer 0; at layer 1 under Role, the partners met in
     * the selected role's transactions; at layer 2 under DataName-DataValue, the partners of the
     * transactions that carried the selected data value. Under a selected partner, the next layer
     * is Pseudo or DataName, as the sorting says.
     */
    private void showTPartnerList(
        String sessionId,
        int layer, String[] sortings,
        int[] selections,
        PrintWriter out)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        TPartner[] tpartners = new TPartner[0];
        /*******************************/
        /* get data from the database: */
        /*******************************/
        if (layer == 0)
        { //get all TPartners
            try
            {
                tpartners = dbi.selectTPartner();
            }
            catch (Exception e)
            {

                out.println(
                    "<tr><td>Database access error: "
                        + e.getMessage()
                        + "</td></tr>");
                debug = true;
                if (debug)
                {
                    e.printStackTrace();
                }

            }

        }
        else if (layer == 1)
        { // get tpartners according to the defined sorting
            // on layer 1
            if (sortings[0].equals("Role"))
            { // the only sorting, for which we know, what to do
                try
                {
                    Transaction[] trans =
                        dbi.selectTransaction(
                            dbi.selectRole(selections[0]));
                    // Keyed by partner id, so each partner appears once even when the role has
                    // many transactions with it. The first TPartner object seen for an id is kept.
                    Hashtable tempPartners = new Hashtable();
                    if (debug)
                    {
                        System.out.println(".");
                    }
                    for (int i = 0; i < trans.length; i++)
                    {
                        if (tempPartners.get(
                            new Integer(
                                trans[i].getPartner().getID()))
                            == null)
                        {
                            tempPartners.put(
                                new Integer(trans[i].getPartner().getID()),
                                trans[i].getPartner());
                        }
                    }
                    if (debug)
                    {
                        System.out.println("..");
                    }
                    // values() of a Hashtable has no defined order, so the partners appear in no
                    // particular order.
                    Object[] tpArray = tempPartners.values().toArray();
                    tpartners = new TPartner[tpArray.length];
                    for (int i = 0; i < tpArray.length; i++)
                    {
                        tpartners[i] = (TPartner)tpArray[i];
                    }
                    if (debug)
                    {
                        System.out.println("....");
                    }
                    if (debug)
                    {
                        System.out.println(
                            "Layer 1: Number of tpartners to show: "
                                + tpartners.length);
                    }

                }
                catch (Exception e)
                {

                    out.println(
                        "<tr><td>Database access error: "
                            + e.getMessage()
                            + "</td></tr>");
                    if (debug)
                    {
                        e.printStackTrace();
                    }

                }
            } //if sortings[0]=="Role"
            else
            { // other sortings are not known, and therefore not implemented
                out.println(
                    "<tr><td>TPartners in this layer for this sorting type are not implemented.</td></tr>");
            }
        } //if(layer==1)
        else if (layer == 2)
        { // get tpartners according to the defined sorting
            // on layer 2
            if (sortings[0].equals("DataName")
                && sortings[1].equals("DataValue"))
            { // the only sorting, for which we know, what to do
                try
                {
                    // selections[1] is the data field chosen on the value layer above.
                    Transaction[] trans =
                        dbi.selectTransaction(
                            dbi.selectDataField(selections[1]));
                    // One entry per transaction, so a partner that received the value in several
                    // transactions is listed once per transaction.
                    tpartners = new TPartner[trans.length];
                    for (int i = 0; i < trans.length; i++)
                    {
                        tpartners[i] = trans[i].getPartner();
                    }
                }
                catch (Exception e)
                {

                    out.println(
                        "<tr><td>Database access error: "
                            + e.getMessage()
                            + "</td></tr>");
                    if (debug)
                    {
                        e.printStackTrace();
                    }

                }
            }
            else
            { // other sortings are not known, and therefore not implemented
                out.println(
                    "<tr><td>TPartners in this layer for this sorting type are not implemented.</td></tr>");
            }

        } //if(layer==2)
        else
        { // other layer are not known, and therefore not implemented
            out.println(
                "<tr><td>TPartners in layer "
                    + layer
                    + " is not implemented.</td></tr>");
        }

        if (debug)
        {
            System.out.println(".....");
        }

        // if no data available, quit
        if (tpartners.length == 0)
        {
            if (layer == 0)
            {
                out.println(
                    "<tr><td>"
                        + rb.getString("LIST_NO_DATA_AVAILABLE")
                        + "</td></tr>");
            }
            return;
        }

        /*************************************/
        /* update the selected ID on layer: */
        /*************************************/
        /*needs to adapt the selections-array up till the actual layer,
         *since there may be errors introduced before this function,
         *which append a wrong selection on layer
         *(e.g. the requested role does not belong to the actual trans partner)
         */

        boolean found = false;
        // Same check as for roles, with the partner remembered in the session as the fallback.
        if (selections[layer] >= 0)
        {
            // PartnerSelected is contained in selection string?
            for (int i = 0; i < tpartners.length; i++)
            {
                if (debug && tpartners[i] == null)
                {
                    System.out.println(
                        "tpartners[" + i + "] = null !!!!!");
                }
                if (tpartners[i].getID() == selections[layer])
                {
                    found = true;
                    break;
                }
            }
            //if the selection on this layer is wrong, remove all
            // selections from this one to the last shown
            if (!found)
            {
                for (int i = layer + 1; i < selections.length; i++)
                {
                    selections[i] = -1;
                }
            }

        }
        else if (
            ((Hashtable)sessions.get(sessionId)).get(SESSION_SELECTED_TPARTNER)
                != null)
        {
            // "selectedTPartner" is in session data
            int id = ((TPartner)((Hashtable)sessions.get(sessionId)).get(SESSION_SELECTED_TPARTNER)).getID();
            for (int i = 0; i < tpartners.length; i++)
            {
                if (debug && tpartners[i] == null)
                {
                    System.out.println(
                        "tpartners[" + i + "] = null !!!!!");
                }
                if (tpartners[i].getID() == id)
                {
                    selections[layer] = id;
                    found = true;
                    break;
                }
            }
        }
        if (selections[layer] < 0)
        { //selectedTPartner not given or not found
            if (debug && tpartners[0] == null)
            {
                System.out.println("tpartners[0] = null !!!!!");
            }
            selections[layer] = tpartners[0].getID();
        }


        /**********************************/
        /* print out all the TPartner: */
        /********************************/
        if (debug)
        {
            System.out.println("......");
        }

        if (debug)
        {
            System.out.println(
                "Number of pseudonyms to show: " + tpartners.length);
        }

        for (int i = 0; i < tpartners.length; i++)
        {
            out.print("<tr><td><nobr>");
            // initial insertion of empty icons for all previous layer
            for (int j = 0; j < layer; j++)
            {
                out.println(
                    "<img src=\"logging/treeEmpty.png\" width=\"32\" "+
                        "height=\"32\" hspace=\"0\" vspace=\"0\" "+
                        "align=\"left\" border=\"0\">");
            }

            // One icon for each external TPartner
            out.println(
                "<img src=\"logging/treeTPartner.png\" width=\"32\" "+
                    "height=\"32\" hspace=\"0\" vspace=\"0\" "+
                    "align=\"middle\" border=\"0\">");
            // create the selection string for the layer sortings
            String selectionString = "";
            for (int j = 0; j < layer; j++)
            {
                selectionString = selectionString + selections[j] + "/";
            }
            // Partner names come from the database and are escaped before they go into the page.
            if (tpartners[i].getID() != selections[layer])
            {
                // print the link to display the content
                // LoggingServlet?sessionId=...&frame=listContent&listSelected=1/2&dataType=Partner&contentSelected=1
                out.print(
                    "<a href=\"LoggingServlet?"
                        + "sessionId="
                        + sessionId
                        + "&"
                        + "frame=listContent&");
                out.println(
                    "listSelected="
                        + selectionString
                        + tpartners[i].getID()
                        + "&"
                        + "dataType=Partner&"
                        + "contentSelected="
                        + tpartners[i].getID()
                        + "\" "
                        + "target=\"listContent\""
                        + ">"
                        + escapeHtml(tpartners[i].getName())
                        + "</a></nobr></td></tr>");
            }
            else
            {
                //store the current selected partner
                ((Hashtable)sessions.get(sessionId)).put(SESSION_SELECTED_TPARTNER, tpartners
                    [i]);
                out.println(
                    "<strong>"+
                        "<a href=\"LoggingServlet?"
                        + "sessionId="
                        + sessionId
                        + "&"
                        + "frame=content&"
                        + "dataType=Partner&contentSelected="
                        + tpartners[i].getID()
                        + "\" "
                        + "target=\"content\""
                        + ">"
                        + escapeHtml(tpartners[i].getName())
                        + "</a>"+
                        "</strong></nobr></td></tr>");
                // TPartner Layer expanded;
                // if next sorting is "Pseudo, or DataName, show Pseudo or DataName list as next layer ...
                if (sortings.length > (layer + 1))
                {
                    // Role-Partner-Pseudo continues with pseudonyms, Partner-DataName-DataValue
                    // with data field names.
                    if (sortings[layer + 1].equals("Pseudo"))
                    {
                        showPseudonymList(sessionId, layer + 1, sortings, selections, out);
                    }
                    else if (sortings[layer + 1].equals("DataName"))
                    {
                        showDataFieldNameList(sessionId, layer + 1, sortings, selections, out);
                    }

                    }
            } //if this partnerID equals partnerSelected..

        } //for all partners

    } //showTPartnerList

    /**
     * Draws a layer of data field names: at layer 0 the fields the DBI returns for a null partner,
     * and at layer 1 under Partner the fields without owner that were sent in any transaction with
     * the selected partner. Fields are grouped by name, one row per name. The highlighted row is
     * found by comparing names, and the selected field is stored in the session on each call.
     */
    private void showDataFieldNameList(
        String sessionId,
        int layer, String[] sortings,
        int[] selections,
        PrintWriter out)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        DataField[] datafields = new DataField[0];
        /*******************************/
        /* get data from the database: */
        /*******************************/
        if (layer == 0)
        { //get all datafield names
            try
            {
                // Layer 0 asks for the data fields of a null partner.
                datafields = dbi.selectDataField((TPartner)null);
            }
            catch (Exception e)
            {

                out.println(
                    "<tr><td>Database access error: "
                        + e.getMessage()
                        + "</td></tr>");
                if (debug)
                {
                    e.printStackTrace();
                }

            }

        }
        else if (layer == 1)
        { // get datafields (names) according to the defined sorting
            // on layer 1
            if (sortings[0].equals("Category"))
            {
                try
                {
                    datafields = dbi.selectDataField((TPartner)null);
                    // Keeps only the fields that have a category whose id equals selections[0].
                    // Each field costs one category query.
                    Vector tempdf = new Vector(10, 5);
                    for (int i = 0; i < datafields.length; i++)
                    {
                        Category[] ct = dbi.selectCategory(datafields[i]);
                        boolean catFound = false;
                        int j = 0;
                        while (!catFound && j < ct.length)
                        {
                            if (ct[j].getID() == selections[0])
                            {
                                catFound = true;
                            }
                            j++;
                        }
                        if (catFound)
                        {
                            tempdf.add(datafields[i]);
                        }
                    }
                    datafields = new DataField[tempdf.size()];
                    Enumeration e = tempdf.elements();
                    int i = 0;
                    while (e.hasMoreElements())
                    {
                        datafields[i] = (DataField)e.nextElement();
                        i++;
                    }
                }
                catch (Exception e)
                {

                    out.println(
                        "<tr><td>Database access error: "
                            + e.getMessage()
                            + "</td></tr>");
                    if (debug)
                    {
                        e.printStackTrace();
                    }

                }
            }
            else if (sortings[0].equals("Partner"))
            {
                try
                {
                    Transaction[] trans =
                        dbi.selectTransaction(
                            dbi.selectTPartner(selections[0]));
                    // The set collapses fields that compare equal across the partner's
                    // transactions. Fields with an owner are left out, so only the user's own data
                    // is listed.
                    HashSet tempDf = new HashSet();
                    for (int i = 0; i < trans.length; i++)
                    {
                        DataField[] df = dbi.selectDataField(trans[i]);
                        for (int j = 0; j < df.length; j++)
                        {
                            if (df[j].getOwner() == null)
                            {
                                tempDf.add(df[j]);
                            }
                        }
                    }
                    datafields =
                        (DataField[])tempDf.toArray(new DataField[tempDf.size()]);
                }
                catch (Exception e)
                {

                    out.println(
                        "<tr><td>Database access error: "
                            + e.getMessage()
                            + "</td></tr>");
                    if (debug)
                    {
                        e.printStackTrace();
                    }

                }
            } //if(sortings[0]=="Partner")
            else
            { // other sortings are not known, and therefore not implemented
                out.println(
                    "<tr><td>Datafield names in this layer for this sorting type are not implemented.</td></tr>");
            }
        } //if(layer==1)
        else
        { // other layer are not known, and therefore not implemented
            out.println(
                "<tr><td>Datafield names in layer "
                    + layer
                    + " is not implemented.</td></tr>");
        }


        // Set whenever a row will be drawn as selected. Its name, not its id, decides which row is
        // highlighted below.
        DataField selectedField = null;
        // if no data available, quit
        if (datafields.length == 0)
        {
            if (layer == 0)
            {
                out.println(
                    "<tr><td>"
                        + rb.getString("LIST_NO_DATA_AVAILABLE")
                        + "</td></tr>");
            }
            return;
        }

        /*************************************/
        /* update the selected ID on layer:  */
        /*************************************/
        /*needs to adapt the selections-array up till the actual layer,
         *since there may be errors introduced before this function,
         *which append a wrong selection on layer
         *(e.g. the requested role does not belong to the actual trans partner)
         */

        boolean found = false;
        // Works like the other layers, except that a path id not found here also falls back to the
        // first field, because the fallback below tests selectedField and not selections[layer].
        if (selections[layer] >= 0)
        {
            // DataFieldSelected is contained in selection string?
            for (int i = 0; i < datafields.length; i++)
            {
                if (debug && datafields[i] == null)
                {
                    System.out.println(
                        "datafields[" + i + "] = null !!!!!");
                }
                if (datafields[i].getID() == selections[layer])
                {
                    selectedField = datafields[i];
                    found = true;
                    break;
                }
            }
            //if the selection on this layer is wrong, remove all
            // selections from this one to the last shown
            if (!found)
            {
                for (int i = layer + 1; i < selections.length; i++)
                {
                    selections[i] = -1;
                }
            }

        }
        else if (
            ((Hashtable)sessions.get(sessionId)).get(SESSION_SELECTED_DATA_FIELD_NAME)
                != null)
        {
            // "selectedDataFieldName" is in session data
            int id = ((DataField)((Hashtable)sessions.get(sessionId)).get(SESSION_SELECTED_DATA_FIELD_NAME)).getID();
            // The session's remembered field is looked up by id, so a field of the same name but
            // another id does not count as a match.
            for (int i = 0; i < datafields.length; i++)
            {
                if (debug && datafields[i] == null)
                {
                    System.out.println(
                        "datafields[" + i + "] = null !!!!!");
                }
                if (datafields[i].getID() == id)
                {
                    selections[layer] = id;
                    selectedField = datafields[i];
                    found = true;
                    break;
                }
            }
        }
        if (selectedField == null)
        {
            //selectedDataFieldName not given or not found
            if (debug && datafields[0] == null)
            {
                System.out.println("datafields[0] = null !!!!!");
            }
            // At this point selections[layer] holds the id of selectedField, so the value layer
            // below reads the same name.
            selections[layer] = datafields[0].getID();
            selectedField = datafields[0];
        }
        //store the currently selected Field (maybe already stored here)
        ((Hashtable)sessions.get(sessionId)).put(SESSION_SELECTED_DATA_FIELD_NAME, selectedField);

        /*********************************************************/
        /* sort out the duplicates from the datafields array:    */
        /* make use of the primary key of the hashtable          */
        /* and of the fact, that a hashtable cannot store        */
        /* duplicates. has to be done AFTER the selected field   */
        /* string is updated!!                                   */
        /*********************************************************/
        Hashtable tempDfn = new Hashtable();
        // Both tables are keyed by name: tempDfn keeps the last field seen for each name, and
        // icons ends with the outgoing icon only if that last field occurs in at least one
        // transaction. For example, two fields named #user.name.given, the first sent and the
        // second not, give one row with the plain icon.
        Hashtable icons = new Hashtable();
        for (int i = 0; i < datafields.length; i++)
        {
            tempDfn.put(datafields[i].getName(), datafields[i]);
            icons.put(datafields[i].getName(), "treeDataField.png");
            try
            {
                // One transaction query per field. A failure keeps the plain icon for that name.
                if (dbi.selectTransaction(datafields[i]).length > 0)
                {
                    icons.put(datafields[i].getName(), "treeDataFieldOut.png");
                }
            }
            catch (Exception e)
            {
                if (debug)
                {
                    e.printStackTrace();
                }
            }
        }
        // The rows are the surviving fields in Hashtable order. The id in a row's link may belong
        // to another field of the same name than the one the selection matched, but the name is
        // the same.
        DataField[] datafieldnames =
            (DataField[])tempDfn.values().toArray(new DataField[tempDfn.size()]);

        /**********************************/
        /* print out all the Datafields:  */
        /********************************/
        if (debug)
        {
            System.out.println(
                "Number of datafield names to show: "
                    + datafieldnames.length);
        }

        for (int i = 0; i < datafieldnames.length; i++)
        {
            out.print("<tr><td><nobr>");
            // initial insertion of empty icons for all previous layer
            for (int j = 0; j < layer; j++)
            {
                out.println(
                    "<img src=\"logging/treeEmpty.png\" width=\"32\" "+
                        "height=\"32\" hspace=\"0\" vspace=\"0\" "+
                        "align=\"left\" border=\"0\">");
            }

            // One icon for each datafield name
            out.println(
                "<img src=\"logging/"
                    + icons.get(datafieldnames[i].getName())
                    + "\" width=\"32\" height=\"32\" hspace=\"0\" "
                    + "vspace=\"0\" align=\"middle\" border=\"0\">");

            String selectionString = "";
            for (int j = 0; j < layer; j++)
            {
                selectionString = selectionString + selections[j] + "/";
            }

            // Names not selected link to the list frame itself (frame=list, no target), replacing
            // only the path. dataType and the content frame are not changed.
            if (!datafieldnames[i].getName().equals(selectedField.getName()))
            {
                // print the link to display the content
                out.print(
                    "<a href=\"LoggingServlet?"
                        + "sessionId="
                        + sessionId
                        + "&"
                        + "frame=list&");
                // The label is the translated short name for known P3P items, or else the escaped
                // raw name.
                out.println(
                    "listSelected="
                        + selectionString
                        + datafieldnames[i].getID()
                        + "\">"                        
                        + getP3PShortDescription(sessionId, datafieldnames[i].getName())
                        + "</a></nobr></td></tr>");
            }
            else
            {
                // The selected name has no link. Its details are reached through the value rows
                // drawn under it.
                out.println(
                    "<strong>"
                        + getP3PShortDescription(sessionId, datafieldnames[i].getName())
                        + "</strong></nobr></td></tr>");
                // DataName Layer expanded;
                // if next sorting is "DataValue", show value list as next layer ...
                if (sortings.length > (layer + 1)
                    && sortings[layer + 1].equals("DataValue"))
                {
                    if (debug)
                    {
                        System.out
                            .println(
                                "Call showDataFieldValueList()");
                    }

                    // Only the DataName-DataValue-Partner sorting has a value layer right after
                    // the name layer.
                    showDataFieldValueList(sessionId, layer + 1, sortings, selections, out);
                }
            } //if this name equals the selected name..

        } //for all datafield names

    } //showDataFieldNameList

    /**
     * Draws the values stored under one data field name. At layer 1 under DataName it lists every
     * field with the selected field's name; at layer 2 under Partner-DataName it keeps only those
     * that occur in a transaction with the selected partner. A selected value row links to its
     * details and, when the next layer is Partner, is followed by the partners it was sent to.
     */
    private void showDataFieldValueList(
        String sessionId,
        int layer, String[] sortings,
        int[] selections,
        PrintWriter out)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        DataField[] datafields = new DataField[0];
        /*******************************/
        /* get data from the database: */
        /*******************************/
        if (debug)
        {
            System.out.println(
                "showDataFieldValueList called. layer=" + layer);
        }
        // A value layer needs a name above it, so layer 0 only prints a notice.
        if (layer == 0)
        { //get all datafields
            out.println(
                "<tr><td>DataField Values for layer 0 are not implemented.</td></tr>");
        }
        else if (layer == 1)
        { // get datafield (values) according to the defined sorting
            // on layer 1
            if (sortings[0].equals("DataName"))
            { // the only sorting, for which we know, what to do
                try
                {
                    // The name is read from the field chosen on layer 0, and then all fields with
                    // that name are fetched.
                    datafields =
                        dbi.selectDataField(
                            dbi
                                .selectDataField(selections[0])
                                .getName());
                }
                catch (Exception e)
                {

                    out.println(
                        "<tr><td>Database access error: "
                            + e.getMessage()
                            + "</td></tr>");
                    if (debug)
                    {
                        e.printStackTrace();
                    }

                }
            }
            else
            { // other sortings are not known, and therefore not implemented
                out.println(
                    "<tr><td>Data fields in this layer for this sorting type are not implemented.</td></tr>");
            }
        }
        else if (layer == 2)
        { // get datafields according to the defined sorting
            // on layer 2
            if (sortings[0].equals("Partner")
                && sortings[1].equals("DataName"))
            { // the only sorting, for which we know, what to do
                try
                {
                    // The partner chosen on layer 0 and the name chosen on layer 1 together narrow
                    // the fields.
                    TPartner partner = dbi.selectTPartner(selections[0]);
                    datafields =
                        dbi.selectDataField(
                            dbi
                                .selectDataField(selections[1])
                                .getName());
                    // A set, so a field is kept once even when several of its transactions match.
                    HashSet tempDf = new HashSet();
                    for (int i = 0; i < datafields.length; i++)
                    {
                        Transaction[] trans =
                            dbi.selectTransaction(datafields[i]);
                        for (int j = 0; j < trans.length; j++)
                        {
                            // One matching transaction is enough. The break moves on to the next
                            // field.
                            if (trans[j].getPartner().equals(partner))
                            {
                                tempDf.add(datafields[i]);
                                break;
                            }
                        }
                    }
                    datafields =
                        (DataField[])tempDf.toArray(new DataField[tempDf.size()]);
                }
                catch (Exception e)
                {

                    out.println(
                        "<tr><td>Database access error: "
                            + e.getMessage()
                            + "</td></tr>");
                    if (debug)
                    {
                        e.printStackTrace();
                    }

                }
            }
            else
            { // other sortings are not known, and therefore not implemented
                out.println(
                    "<tr><td>Data fields in this layer for this sorting type are not implemented.</td></tr>");
            }

        } //if(layer==2)
        else
        { // other layer are not known, and therefore not implemented
            out.println(
                "<tr><td>Datafields in layer "
                    + layer
                    + " is not implemented.</td></tr>");
        }


        // if no data available, quit
        if (datafields.length == 0)
        {
            if (debug)
            {
                System.out.println(
                    "showDataFieldNameList: keine Daten gefunden.");
            }

            if (layer == 0)
            {
                out.println(
                    "<tr><td>"
                        + rb.getString("LIST_NO_DATA_AVAILABLE")
                        + "</td></tr>");
            }
            return;
        }

        /*************************************/
        /* update the selected ID on layer:  */
        /*************************************/

        /*needs to adapt the selections-array up till the actual layer,
        * since there may be errors introduced before this function,
        * which append a wrong selection on layer
        * (e.g. the requested role does not belong to the actual trans partner)
        */

        boolean found = false;
        // Same check as for roles, with the value remembered in the session as the fallback.
        if (selections[layer] >= 0)
        {
            // DataFieldValueSelected is contained in selection string?
            for (int i = 0; i < datafields.length; i++)
            {
                if (debug && datafields[i] == null)
                {
                    System.out.println(
                        "datafields[" + i + "] = null !!!!!");
                }
                if (datafields[i].getID() == selections[layer])
                {
                    found = true;
                    break;
                }
            }
            //if the selection on this layer is wrong, remove all
            // selections from this one to the last shown
            if (!found)
            {
                for (int i = layer + 1; i < selections.length; i++)
                {
                    selections[i] = -1;
                }
            }

        }
        else if (
            ((Hashtable)sessions.get(sessionId)).get(SESSION_SELECTED_DATA_FIELD_VALUE)
                != null)
        {
            // "selectedDataFieldValue" is in session data
            int id = ((DataField)((Hashtable)sessions.get(sessionId)).get(SESSION_SELECTED_DATA_FIELD_VALUE)).getID();
            for (int i = 0; i < datafields.length; i++)
            {
                if (debug && datafields[i] == null)
                {
                    System.out.println(
                        "datafields[" + i + "] = null !!!!!");
                }
                if (datafields[i].getID() == id)
                {
                    selections[layer] = id;
                    found = true;
                    break;
                }
            }
        }
        if (selections[layer] < 0)
        {
            //selectedDataField not given or not found
            if (debug && datafields[0] == null)
            {
                System.out.println("datafields[0] = null !!!!!");
            }
            selections[layer] = datafields[0].getID();
        }


        /**********************************/
        /* print out all the Datafields:  */
        /********************************/
        if (debug)
        {
            System.out.println(
                "Number of datafield names to show: " + datafields.length);
        }

        for (int i = 0; i < datafields.length; i++)
        {
            out.print("<tr><td><nobr>");
            // initial insertion of empty icons for all previous layer
            for (int j = 0; j < layer; j++)
            {
                out.println(
                    "<img src=\"logging/treeEmpty.png\" width=\"32\" "+
                        "height=\"32\" hspace=\"0\" vspace=\"0\" "+
                        "align=\"left\" border=\"0\">");
            }

            // One icon for each datafield value
            out.println(
                "<img src=\"logging/treeDataFieldValue.png\" width=\"32\" "+
                    "height=\"32\" hspace=\"0\" vspace=\"0\" align=\"middle\" border=\"0\">");

            String selectionString = "";
            for (int j = 0; j < layer; j++)
            {
                selectionString = selectionString + selections[j] + "/";
            }
            // Fields with no value or a zero-length value get the placeholder text. Other values
            // are turned from bytes into text in the platform charset and escaped.
            String value = "<leer>";
            if (datafields[i].getValue() != null
                && datafields[i].getValue().length > 0)
            {
                value = escapeHtml(new String(datafields[i].getValue()));
            }
            // Value rows link with dataType=Data, so getContent shows them through
            // showDataFieldContent.
            if (datafields[i].getID() != selections[layer])
            {
                // print the link to display the content
                out.print(
                    "<a href=\"LoggingServlet?"
                        + "sessionId="
                        + sessionId
                        + "&"
                        + "frame=listContent&");
                out.println(
                    "listSelected="
                        + selectionString
                        + datafields[i].getID()
                        + "&"
                        + "dataType=Data&"
                        + "contentSelected="
                        + datafields[i].getID()
                        + "\" "
                        + "target=\"listContent\""
                        + ">"
                        + value
                        + "</a></nobr></td></tr>");
            }
            else
            {

                ((Hashtable)sessions.get(sessionId)).put(SESSION_SELECTED_DATA_FIELD_VALUE, datafields[i]);
                // print the link to display the content
                out.print(
                    "<strong><a href=\"LoggingServlet?"
                        + "sessionId="
                        + sessionId
                        + "&"
                        + "frame=content&");
                out.println(
                    "dataType=Data&"
                        + "contentSelected="
                        + datafields[i].getID()
                        + "\" "
                        + "target=\"content\""
                        + ">"
                        + value
                        + "</a></strong></nobr></td></tr>");
                // DataValue Layer expanded;
                // if next sorting is "Partner", show partner list as next layer ...
                if (sortings.length > (layer + 1)
                    && sortings[layer + 1].equals("Partner"))
                {
                    // DataName-DataValue-Partner continues with the partners of the selected
                    // value's transactions.
                    showTPartnerList(sessionId, layer + 1, sortings, selections, out);
                }
            } //if this thisDataFieldID equals DataFieldSelected..

        } //for all datafields

    } //showDataFieldValueList

    /**
     * Turns a slash path into one int per layer, with -1 where there is no usable number.
     * Examples: 1/2/3 with 3 layers gives 1, 2, 3; null gives -1, -1, -1; 5 with 3 layers gives 5,
     * -1, -1; 1//3 gives 1, -1, -1, because at an empty segment the scanner takes the rest, /3,
     * which does not parse.
     */
    private int[] getSelectedIds(String selected, int layers)
    {
        if (debug)
        {
            System.out.println("SelectionString: " + selected);
        }

        int[] values = new int[layers];
        Vector indices = new Vector(10, 5);
        int i, j;
        if (selected != null)
        {
            for (i = 0; i < selected.length(); i = j + 1)
            {
                // indexOf returns -1 when no slash is left, which also meets j <= i, so the last
                // segment runs to the end of the string.
                j = selected.indexOf("/", i);
                if (j <= i)
                {
                    j = selected.length();
                }
                if (debug)
                {
                    System.out.println("i=" + i + ",j=" + j);
                }
                indices.add(selected.substring(i, j));
            }
        }

        // loop over all layer..
        for (i = 0; i < layers; i++)
        {
            // Positions past the parsed segments, and segments that are not numbers, end in the
            // catch or the else and become -1.
            if (i <= indices.size())
            {
                try
                {
                    if (debug)
                    {
                        System.out.println(
                            "Sorting index " + i + ": " + indices.get(i));
                    }

                    values[i] = Integer.parseInt((String)indices.get(i));
                }
                catch (Exception e)
                {
                    values[i] = -1;
                }
            }
            else
            {
                values[i] = -1;
            }
        } //loop over all layer..
        if (debug)
        {
            System.out.println(
                "Number of selections: " + values.length);
            for (i = 0; i < values.length; i++)
            {
                System.out.print(values[i] + ", ");
            }
            System.out.println(" ");
        }
        return values;
    }

    /**
     * Splits a sorting type at '-' into layer names. For example, DataName-DataValue-Partner gives
     * DataName, DataValue and Partner. getList passes only validated, non-null values.
     */
    private String[] getSortings(String sortingType)
    {
        if (debug)
        {
            System.out.println("SortingType: " + sortingType);
        }

        Vector strings = new Vector(10, 5);
        int i, j;
        // Same scan as getSelectedIds: a missing '-' gives -1, which meets j <= i, so the last
        // part runs to the end.
        for (i = 0; i < sortingType.length(); i = j + 1)
        {
            j = sortingType.indexOf("-", i);
            if (j <= i)
            {
                j = sortingType.length();
            }
            if (debug)
            {
                System.out.println(
                    "i: " + i + ", j: " + j);
            }
            strings.add(sortingType.substring(i, j));
        }

        String[] values = new String[strings.size()];
        for (i = 0; i < strings.size(); i++)
        {
            values[i] = (String)strings.get(i);
        }
        if (debug)
        {
            System.out.println(
                "Number of sortings: " + values.length);
            for (i = 0; i < values.length; i++)
            {
                System.out.print(values[i] + ", ");
            }
            System.out.println(" ");
        }
        return values;
    }

    /**
     * Writes the content frame: it validates dataType, reads the first id from contentSelected and
     * calls the matching detail writer between a fixed header and footer. An unknown or missing
     * dataType becomes none, which leaves the body empty. A missing id is passed on as -1.
     */
    private void getContent(
        String sessionId,
        String dataType,
        String selected,
        PrintWriter out)
    {
        /*header*/
        out.println(
            "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
        out.println(
            "<html><head><meta name=\"GENERATOR\" content=\"Quanta Plus\">");
        out.println(
            "<link rel=\"STYLESHEET\" type=\"text/css\" href=\"logging/style.css\"></head>");
        out.println(
            "<body TOPMARGIN=\"10\" LEFTMARGIN=\"10\" MARGINWIDTH=\"10\" MARGINHEIGHT=\"10\" bgcolor=\"#f1f190\">");
        if (dataType == null
            || (!dataType.equals("Trans")
                && !dataType.equals("Partner")
                && !dataType.equals("Pseudo")
                && !dataType.equals("Role")
                && !dataType.equals("Data")))
        {
            dataType = "none";
        }

        // Only one layer is asked for, so a path such as 3/7 gives 3.
        int[] selections = getSelectedIds(selected, 1);
        int selectedIndex = selections[0];

        if (dataType.equals("Role"))
        {
            showRoleContent(sessionId, selectedIndex, out);

        }
        else if (dataType.equals("Trans"))
        {
            showTransactionContent(sessionId, selectedIndex, out);

        }
        else if (dataType.equals("Partner"))
        {
            showTPartnerContent(sessionId, selectedIndex, out);

        }
        else if (dataType.equals("Data"))
        {
            showDataFieldContent(sessionId, selectedIndex, out);
        }
        else if (dataType.equals("Pseudo"))
        {
            showPseudonymContent(sessionId, selectedIndex, out);

        }

        // footer
        out.println("</body></html>");
    } //getContent()

    /**
     * Shows a role's name and the partners contacted in its transactions. Each partner links to
     * its own details in the same frame. If the role cannot be found, an error line is printed and
     * nothing else.
     */
    private void showRoleContent(String sessionId, int selected, PrintWriter out)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        Role role = null;
        try
        {
            // A lookup that throws prints the message and leaves role null, so both a throw and a
            // null result end in the not-found line.
            role = dbi.selectRole(selected);
        }
        catch (Exception e)
        {
            out.println(
                "Database access error: " + e.getMessage());
            if (debug)
            {
                e.printStackTrace();
            }
        }

        if (role == null)
        { // Role not found
            out.println(
                "Role with index "
                    + selected
                    + " not found. Error.");
            return;
        }

        /**********************************/
        /* Print out all the contents:    */
        /**********************************/
        out.println(
            "<h1><img src=\"logging/treeRole.png\" alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" vspace=\"0\" align=\"left\" border=\"0\"> "
                + rb.getString("LIST_ROLE")
                + " : "
                + role.getName()
                + "</h1>");
        Transaction[] transactions = new Transaction[0];
        try
        {
            // If the transactions cannot be read, the array stays empty and the partner list shows
            // none.
            transactions = dbi.selectTransaction(role);
        }
        catch (Exception e)
        {
            out.println(
                "Database access error: " + e.getMessage());
            if (debug)
            {
                e.printStackTrace();
            }
        }
        // Keyed by partner id, so each partner is listed once. The list follows Hashtable order.
        Hashtable tpartners = new Hashtable();
        for (int i = 0; i < transactions.length; i++)
        {
            Integer id = new Integer(transactions[i].getPartner().getID());
            if (tpartners.get(id) == null)
            {
                tpartners.put(id, transactions[i].getPartner());
            }
        }

        out.println(
            "<h2><img src=\"logging/treeTPartner.png\" alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" vspace=\"0\" align=\"middle\" border=\"0\"> "
            + rb.getString("CONTENT_PARTNERS_CONTACTED_IN_ROLE") + "</h2>");
        if (tpartners.size() > 0)
        {
            out.println("<ul>");
            Enumeration e = tpartners.elements();
            while (e.hasMoreElements())
            {
                TPartner tp = (TPartner)e.nextElement();
                out.println(
                    "<li><a href=\"LoggingServlet?"
                        + "sessionId="
                        + sessionId
                        + "&"
                        + "frame=content&"
                        + "dataType=Partner&contentSelected="
                        + tp.getID()
                        + "\">"
                        + escapeHtml(tp.getName())
                        + "</a></li>");
            }
            out.println("</ul>");
        }
        else
        {
            out.println("keine.");
        }
    } //showRoleContent

    /**
     * Shows one transaction: partner, start and stop time, role, the kind of pseudonym used, and
     * two tables of data fields. Fields without owner count as sent to the partner, fields owned
     * by this transaction's partner count as received from it, and fields owned by anyone else are
     * not shown.
     */
    private void showTransactionContent(String sessionId, int selected, PrintWriter out)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        Transaction trans = null;
        try
        {
            trans = dbi.selectTransaction(selected);
        }
        catch (Exception e)
        {
            out.println(
                "Database access error: " + e.getMessage());
            if (debug)
            {
                e.printStackTrace();
            }
        }

        if (trans == null)
        { // Transaction not found
            out.println(
                "Transaction with index "
                    + selected
                    + " not found. Error.");
            return;
        }

        /**********************************/
        /* Print out all the contents:    */
        /**********************************/
        out.println(
            "<h1><img src=\"logging/treeTrans.png\" "+
                "alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" "+
                "vspace=\"0\" align=\"left\" border=\"0\"> "
                 + rb.getString("LIST_TRANSACTION") + "</h1>");
        // The partner and role links open their details in the same content frame.
        out.println(
            rb.getString("CONTENT_WITH_PARTNER") + " <strong>"+
                "<a href=\"LoggingServlet?"
                + "sessionId="
                + sessionId
                + "&"
                + "frame=content&"
                + "dataType=Partner&contentSelected="
                + trans.getPartner().getID()
                + "\">"+
                "<img src=\"logging/treeTPartner.png\" "+
                "alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" "+
                "vspace=\"0\" align=\"middle\" border=\"0\">"+
                escapeHtml(trans.getPartner().getName())
                + "</a></strong><br><br>");
        // Times are printed in their toString() form.
        out.println(
                "<strong>"+rb.getString("CONTENT_DURATION")+"</strong><br>"+
                rb.getString("CONTENT_FROM")+" "+
                        trans.getStartTime()+
                        " <br>"+rb.getString("CONTENT_UNTIL")+" "+
                        trans.getStopTime()+"<br><br>");
        out.println(
            rb.getString("CONTENT_IN_ROLE") + " <strong>"+
                "<a href=\"LoggingServlet?"
                + "sessionId="
                + sessionId
                + "&"
                + "frame=content&"
                + "dataType=Role&contentSelected="
                + trans.getRole().getID()
                + "\">"+
                "<img src=\"logging/treeRole.png\" "+
                "alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" "+
                "vspace=\"0\" align=\"middle\" border=\"0\">"+
                trans.getRole().getName()
                + "</a></strong><br><br>");
        
        // Same -1 placeholder as in showPseudonymList. Here the descriptions are translated, and
        // an unknown type leaves both strings empty.
        PseudonymType[] pt = null;
        try
        {
            pt = dbi.selectPseudonymType(trans.getPseudonym());
        }
        catch (Exception e)
        {
            out.println(
                "Database access error while selecting pseudonym type: "
                    + e.getMessage());
            pt = new PseudonymType[] { new PseudonymType(null) };
            pt[0].setID(-1);
        }

        String iconName = "";
        String description = "";
        switch (pt[0].getID())
        {
            case 1 : //Personenpseudonym
                iconName = "treePseudoPers.png";
                description = rb.getString("CONTENT_PSEUDONYM_TYPE_PERSON");
                break;
            case 2 : //Rollenpseudonym
                iconName = "treePseudoRole.png";
                description = rb.getString("CONTENT_PSEUDONYM_TYPE_ROLE");
                break;
            case 3 : //Beziehungspseudonym
                iconName = "treePseudoRel.png";
                description = rb.getString("CONTENT_PSEUDONYM_TYPE_RELATION");
                break;
            case 4 : //Rollen-Beziehungs-Pseudonym
                iconName = "treePseudoRoleRel.png";
                description = rb.getString("CONTENT_PSEUDONYM_TYPE_ROLE_RELATION");
                break;
            case 5 : //Transaktionspseudonym
                iconName = "treePseudoTrans.png";
                description = rb.getString("CONTENT_PSEUDONYM_TYPE_TRANSACTION");
                break;
            default :
                break;
        }

        out.println(
            rb.getString("CONTENT_A")+
                " <img src=\"logging/"+ iconName + "\" alt=\"\" "+
                "width=\"32\" height=\"32\" "+
                "hspace=\"0\" vspace=\"0\" align=\"middle\" border=\"0\"> "
                + description +" "+rb.getString("CONTENT_WAS_USED")+"<br><br>");


        // If the data fields cannot be read, the array stays empty and both tables report none.
        DataField[] df = new DataField[0];
        try
        {
            df = dbi.selectDataField(trans);
        }
        catch (Exception e)
        {
            out.println(
                "Database access error while selecting transmitted data fields: "
                    + e.getMessage());
            if (debug)
            {
                e.printStackTrace();
            }
        }

        int outCount = 0;
        int inCount = 0;
        // Each table is built in a buffer, and its closing tag is printed only with it. A side
        // with no fields prints CONTENT_NONE instead of an empty table.
        StringBuffer sbOut = new StringBuffer("<table>");
        StringBuffer sbIn = new StringBuffer("<table>");
        for (int i = 0; i < df.length; i++)
        {
            if (df[i].getOwner() == null)
            {
                sbOut.append(
                    "<tr><td>"
                    + getP3PShortDescription(
                        sessionId, 
                        df[i].getName())
                    + "</td><td>"
                        + escapeHtml(new String(df[i].getValue()))
                        + "</td></tr>");

                outCount++;
            }
            else if (df[i].getOwner().equals(trans.getPartner()))
            {
                sbIn.append(
                    "<tr><td>"
                    + getP3PShortDescription(
                        sessionId,
                        df[i].getName())
                    + "</td><td>"
                        + escapeHtml(new String(df[i].getValue()))
                        + "</td></tr>");

                inCount++;
            }

        }


        out.println(
                "<h2><img src=\"logging/treeDataFieldOut.png\" alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" vspace=\"0\" align=\"left\" border=\"0\"> "
            + rb.getString("CONTENT_DATA_TRANSMITTED_TO_PARTNER") + "</h2>");
        if (outCount == 0)
        {
            out.println(
                rb.getString("CONTENT_NONE"));
        }
        else
        {
            out.println(sbOut.toString());
            out.println("</table>");
        }

        out.println(
            "<h2><img src=\"logging/treeDataFieldIn.png\" "+
                "alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" vspace=\"0\" "+
                "align=\"left\" border=\"0\"> "
            + rb.getString("CONTENT_DATA_RECEIVED_FROM_PARTNER") + "</h2>");
        if (inCount == 0)
        {
            out.println(
                rb.getString("CONTENT_NONE"));
        }
        else
        {
            out.println(sbIn.toString());
            out.println("</table>");
        }
    } //showTransactionContent


    /**
     * Shows a partner's name and, in one table headed as data from the partner, every field the
     * DBI returns for that partner. A partner that cannot be found gives an error line and nothing
     * else.
     */
    private void showTPartnerContent(String sessionId, int selected, PrintWriter out)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        TPartner tpartner = null;
        try
        {
            tpartner = dbi.selectTPartner(selected);
        }
        catch (Exception e)
        {
            out.println(
                "Database access error: " + e.getMessage());
            if (debug)
            {
                e.printStackTrace();
            }
        }

        if (tpartner == null)
        { // TPartner not found
            out.println(
                "TPartner with index "
                    + selected
                    + " not found. Error.");
            return;
        }

        /**********************************/
        /* Print out all the contents:    */
        /**********************************/
        out.println(
            "<h1><img src=\"logging/treeTPartner.png\" "+
                "alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" "+
                "vspace=\"0\" align=\"left\" border=\"0\"> "
            + rb.getString("CONTENT_TRANSACTION_PARTNER")
            + " "
            + escapeHtml(tpartner.getName())
            + "</h1>");
        DataField[] df = new DataField[0];
        try
        {
            // If the lookup fails, the array stays empty and the table reports none.
            df = dbi.selectDataField(tpartner);
        }
        catch (Exception e)
        {
            out.println(
                "Database access error while selecting datafields: "
                    + e.getMessage());
            if (debug)
            {
                e.printStackTrace();
            }
        }

        int inCount = 0;
        StringBuffer sbIn = new StringBuffer("<table>");
        for (int i = 0; i < df.length; i++)
        {
            sbIn.append("<tr><td>"
            + getP3PShortDescription(
                sessionId,
                df[i].getName())
                + "</td><td>"
                + escapeHtml(new String(df[i].getValue()))
                + "</td></tr>");
            inCount++;
        }
        out.println(
            "<h2><img src=\"logging/treeDataFieldIn.png\" "+
                "alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" vspace=\"0\" align=\"left\" "+
                "border=\"0\"> "
            + rb.getString("CONTENT_DATA_FROM_PARTNER") + "</h2>");
        if (inCount == 0)
        {
            out.println(
                rb.getString("CONTENT_NONE"));
        }
        else
        {
            out.println(sbIn.toString());
            out.println("</table>");
        }

    } //showTPartnerContent

    /**
     * Shows one data field: a heading chosen by owner, the value, P3P categories and descriptions,
     * who the field belongs to, its validity period and state, and, for the user's own fields, the
     * partners it was sent to. That partner list is found by scanning every transaction's fields,
     * one query per transaction.
     */
    private void showDataFieldContent(String sessionId, int selected, PrintWriter out)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        DataField df = null;
        try
        {
            df = dbi.selectDataField(selected);
        }
        catch (Exception e)
        {
            out.println(
                "Database access error: " + e.getMessage());
            if (debug)
            {
                e.printStackTrace();
            }
        }

        if (df == null)
        { // DataField not found
            out.println(
                "DataField with index "
                    + selected
                    + " not found. Error.");
            return;
        }

        /**********************************/
        /* Print out all the contents:    */
        /**********************************/
        if (df.getOwner() == null)
        { // personal data of the user
            // A field without owner gets the plain data icon, and a partner's field gets the
            // incoming icon.
            out.println(
                "<h1><img src=\"logging/treeDataField.png\" "+
                    "alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" "+
                    "vspace=\"0\" align=\"left\" border=\"0\"> "
                + getP3PShortDescription(
                    sessionId, 
                    df.getName()) + "</h1>");
        }
        else
        {
            out.println(
                "<h1><img src=\"logging/treeDataFieldIn.png\" "+
                    "alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" "+
                    "vspace=\"0\" align=\"left\" border=\"0\"> "
                + getP3PShortDescription(
                    sessionId, 
                    df.getName()) + "</h1>");

        }
        out.println(
            "<big><img src=\"logging/treeDataFieldValue.png\" alt=\"\" "+
                "width=\"32\" height=\"32\" hspace=\"0\" "+
                "vspace=\"0\" align=\"middle\" border=\"0\">"
            + rb.getString("CONTENT_CONTENT")
            + " <strong>"
            + escapeHtml(new String(df.getValue()))
            + "</strong></big><br><br>");
        // Categories come from P3PMapper by field name. The wording switches between singular and
        // plural by the count.
        String[] cats = P3PMapper.getCategories(df.getName());

        // if there are categories, list the ones the data field belongs to
        if (cats.length > 0)
        {
            out.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td align=\"top\"><img src=\"logging/treeCat.png\" alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" vspace=\"0\" align=\"middle\" border=\"0\"></td>");
            if (cats.length == 1)
            {
                out.println(
                    "<td>" + rb.getString("CONTENT_DATA_FIELD_BELONGS") + " " +
                        rb.getString("CONTENT_TO_CATEGORY") + " <br><strong>");
            }
            else
            {
                out.println(
                    "<td>" + rb.getString("CONTENT_DATA_FIELD_BELONGS")+" "+
                        rb.getString("CONTENT_TO_CATEGORIES")+" <br><strong>");
            }

            out.println(cats[0]);
            for (int i = 1; i < cats.length; i++)
            {
                out.println(", " + cats[i]);
            }

            out.println("</strong></td></tr></table><br>");
        } //if there are categories

        // Descriptions are printed last to first, each non-empty one indented by one more blank
        // icon. Empty strings are skipped and add no indentation. For example, descriptions a, ""
        // and c print c with no indent and a at depth 1.
        String[] desc = P3PMapper.getDescriptions(df.getName());
        out.println(
            "<strong>"
            + rb.getString("CONTENT_DATA_FIELD_DESCRIPTION")
            + "</strong>");
        // descriptions are shown in reverse order, each one indented further
        int count = 0;
        for (int i = 0; i < desc.length; i++)
        {
            if (!desc[desc.length - 1 - i].equals(""))
            {
                out.print(
                    "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"+
                        "<tr><td>");
                for (int j = 0; j < count; j++)
                {
                    out.print(
                        "<img src=\"logging/treeEmpty.png\" alt=\"\" "+
                            "width=\"32\" height=\"1\" hspace=\"0\" "+
                            "vspace=\"0\" align=\"middle\" border=\"0\">");
                }
                count++;
                out.println(
                
                    "<img src=\"logging/treeArrow.png\" alt=\"\" width=\"16\" "+
                        "height=\"16\" hspace=\"0\" vspace=\"0\" "+
                        "align=\"middle\" border=\"0\">");
                out.println(
                    "</td><td>" + desc[desc.length - 1 - i] + "</td></tr>"+
                        "</table>");
            }
        }
        if (df.getOwner() == null)
        {
            out.println(
                rb.getString("CONTENT_DATA_FIELD_BELONGS") + " " +
                    rb.getString("CONTENT_TO")
                    + " <strong>"
                    + rb.getString("CONTENT_YOUR_PERSONAL_DATA")
                    + "</strong><br><br>");
        }
        else
        {
            out.println(
                rb.getString("CONTENT_DATA_FIELD_BELONGS") + " " +
                    rb.getString("CONTENT_THE_PARTNER")
                    + " <a href=\"LoggingServlet?sessionId="+
                        sessionId+"&frame=content&"+
                        "dataType=Partner&contentSelected="+df.getOwner().getID()+
                    "\">"+escapeHtml(df.getOwner().getName())+"</a><br><br>");
        }
        out.println(
            "<strong>"
            + rb.getString("CONTENT_VALIDITY_PERIOD")
            + "</strong><br>"
            + rb.getString("CONTENT_FROM")
            + " "
            + df.getValidFrom()
            + " <br>"
            + rb.getString("CONTENT_UNTIL")
                + df.getValidUntil()+"<br><br>");
        // Judged against the current time: a start in the future means not yet valid; an end whose
        // time is 0 means no end, otherwise an end in the past means expired; everything else
        // counts as valid.
        Date refDate = new Date();
        if (df.getValidFrom().after(refDate))
        { // Date from in future
            out.println(
                rb.getString("CONTENT_DATA_FIELD_NOT_YET_VALID"));
        }
        else
        {
            if (df.getValidUntil().getTime() != 0
                && df.getValidUntil().before(refDate))
            { // Date until already past
                out.println(
                    rb.getString("CONTENT_DATA_FIELD_NOT_VALID_ANYMORE"));
            }
            else
            { // valid
                out.println(
                    rb.getString("CONTENT_DATA_FIELD_IS_VALID"));
            }
        }
        if (df.getOwner() == null)
        {
            TPartner[] tp = new TPartner[0];
            try
            {
                // All transactions are scanned, because the field may have gone to any partner.
                Transaction[] trans = dbi.selectTransaction();
                Hashtable tempPartners = new Hashtable();
                for (int i = 0; i < trans.length; i++)
                {
                    DataField[] dfs = dbi.selectDataField(trans[i]);
                    for (int j = 0; j < dfs.length; j++)
                    {
                        // A partner is added once, for the first matching field in a transaction,
                        // and only when that field has no owner. Matching uses DataField.equals.
                        if (dfs[j].equals(df)
                            && tempPartners.get(
                                new Integer(trans[i].getPartner().getID()))
                                == null
                            && dfs[j].getOwner() == null)
                        {
                            tempPartners.put(
                                new Integer(trans[i].getPartner().getID()),
                                trans[i].getPartner());
                            break;
                        }
                    }
                }
                tp = new TPartner[tempPartners.size()];
                Enumeration e = tempPartners.elements();
                int i = 0;
                while (e.hasMoreElements())
                {
                    tp[i] = (TPartner)e.nextElement();
                    i++;
                }

            }
            catch (Exception e)
            {
                out.println(
                    "<tr><td>Database access error: "
                        + e.getMessage()
                        + "</td></tr>");
                if (debug)
                {
                    e.printStackTrace();
                }

            }
            // The h2 opened here is closed in either branch below, after the matching text.
            out.println(
                "<h2><img src=\"logging/treeDataFieldOut.png\" "+
                    "alt=\"\" width=\"32\" height=\"32\" hspace=\"0\" "+
                    "vspace=\"0\" align=\"left\" border=\"0\">");
            if (tp.length != 0)
            {
                out.println(
                    rb.getString("CONTENT_DATA_FIELD_TRANSMITTED_TO") + "</h2><ul>");
                for (int i = 0; i < tp.length; i++)
                {
                    // print the links to display the content
                    out.println(
                        "<li><a href=\"LoggingServlet?"
                            + "sessionId="
                            + sessionId
                            + "&"
                            + "frame=content&"
                            + "dataType=Partner&"
                            + "contentSelected="
                            + tp[i].getID()
                            + "\">"
                            + escapeHtml(tp[i].getName())
                            + "</a></li>");
                }
            }
            else
            {
                out.println(
                    rb.getString("CONTENT_DATA_FIELD_WAS_NOT_TRANSMITTED") + "</h2>");
            }
        } //if the datafield is the user's personal data
    } //showDataFieldContent

    /**
     * Shows a pseudonym's kind and name and the certificates around its master public key.
     * Certificates found both among those issued with the key and those issued for it are taken as
     * self-signed and dropped from both lists. The rest are parsed as X.509: those for the key
     * show issuer and validity, those issued show subject, key algorithm and validity.
     */
    private void showPseudonymContent(String sessionId, int selected, PrintWriter out)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        Pseudonym ps = null;
        try
        {
            ps = dbi.selectPseudonym(selected);
        }
        catch (Exception e)
        {
            out.println(
                "Database access error: " + e.getMessage());
            if (debug)
            {
                e.printStackTrace();
            }
        }

        if (ps == null)
        { // Pseudonym not found
            out.println(
                "Pseudonym with index "
                    + selected
                    + " not found. Error.");
            return;
        }

        /**********************************/
        /* Print out all the contents:    */
        /**********************************/
        Hashtable psType = getPseudonymType(sessionId, ps);
        // getPseudonymType supplies the icon file and the translated description for the heading.
        out.print(
            "<h1><img src=\"logging/"+
                psType.get("iconName")+
                "\" "+
                "alt=\"\" "+
                "width=\"32\" "+
                "height=\"32\" "+
                "hspace=\"0\" "+
                "vspace=\"0\" "+
                "align=\"middle\" "+
                "border=\"0\">");
        out.println(
            psType.get("description") +
            "</h1>");
        out.println(
            rb.getString("CONTENT_NAME")+
                " <strong>"+
                ps.getName()+"</strong><br><br>");
        PublicKey pk = null;
        Certificate[] certsIssued = new Certificate[0];
        Certificate[] certsForKey = new Certificate[0];

        if (debug)
        {
            System.out.println(
                "Public Key ID: " + new String(ps.getMasterKey().getID()));
        }

        try
        {
            // If one of the three lookups fails, the arrays keep what was already fetched and the
            // rest stay empty.
            pk = dbi.selectPublicKey(ps.getMasterKey().getID());
            certsIssued = dbi.selectCertificate(pk, true);
            certsForKey = dbi.selectCertificate(pk, false);
        }
        catch (Exception e)
        {
            out.println(
                "Database access error while selecting keys and certificates.");
            if (debug)
            {
                e.printStackTrace();
            }
        }

        // sort out the certificates, which were used both for issuing and for linking with the Pseudonym (self-signed)
        HashSet c = new HashSet();
        for (int i = 0; i < certsIssued.length; i++)
        {
            for (int j = 0; j < certsForKey.length; j++)
            {
                if (certsIssued[i].equals(certsForKey[j]))
                {
                    c.add(certsIssued[i]);
                }
            }
        }
        // For example, issued {A, B} and for-key {A, C} give self {A}, then issued {B} and for-key
        // {C}.
        Certificate[] selfCerts =
            (Certificate[])c.toArray(new Certificate[c.size()]);
        // remove those self-signed certificates from the array of certificates
        // issued for other keys
        c.clear();
        for (int i = 0; i < certsIssued.length; i++)
        {
            boolean isSelfCert = false;
            for (int j = 0; j < selfCerts.length; j++)
            {
                if (selfCerts[j].equals(certsIssued[i]))
                {
                    isSelfCert = true;
                }
            }
            if (!isSelfCert)
            {
                c.add(certsIssued[i]);
            }

        }
        // Rebuilding through a HashSet also drops repeated certificates and does not keep the
        // order from the database.
        certsIssued = (Certificate[])c.toArray(new Certificate[c.size()]);
        // remove those self-signed certificates from the array of certificates
        // issued for this key
        c = new HashSet();
        for (int i = 0; i < certsForKey.length; i++)
        {
            boolean isSelfCert = false;
            for (int j = 0; j < selfCerts.length; j++)
            {
                if (selfCerts[j].equals(certsForKey[i]))
                {
                    isSelfCert = true;
                }
            }
            if (!isSelfCert)
            {
                c.add(certsForKey[i]);
            }

        }
        certsForKey = (Certificate[])c.toArray(new Certificate[c.size()]);


        if (certsForKey.length != 0)
        {
            out.println(
                "<h3>"
                    + rb.getString("CONTENT_CERTIFICATES_FOR_PSEUDONYM")
                    + "</h3>");
            out.println("<ul>");
            for (int i = 0; i < certsForKey.length; i++)
            {
                try
                {
                    X509Certificate cert =
                        (X509Certificate)CertificateFactory
                            .getInstance("X.509")
                            .generateCertificate(
                        new ByteArrayInputStream(certsForKey[i].getValue()));
                    // 9 = 1 + 8: issuer and validity period, see showCertificate.
                    out.println(showCertificate(sessionId ,cert, 9));
                }
                catch (CertificateException ce)
                {
                    if (debug)
                    {
                        ce.printStackTrace();
                    }
                }
            }
            out.println("</ul><br>");
        }
        else
        {
            out.println(
                "<strong>"
                    + rb.getString("CONTENT_PSEUDONYM_NOT_CERTIFIED")
                    + "</strong>");
        }
        if (certsIssued.length != 0)
        {
            out.println(
                "<h3>"
                    + rb.getString("CONTENT_PSEUDONYM_USED_FOR_CERTIFYING")
                    + "</h3>");
            out.println("<ul>");
            for (int i = 0; i < certsIssued.length; i++)
            {
                try
                {
                    X509Certificate cert =
                        (X509Certificate)CertificateFactory
                            .getInstance("X.509")
                            .generateCertificate(
                        new ByteArrayInputStream(certsIssued[i].getValue()));
                    // 14 = 2 + 4 + 8: subject, key algorithm and validity period.
                    out.println(showCertificate(sessionId, cert, 14));
                }
                catch (CertificateException ce)
                {
                    // A certificate that does not parse is skipped, with no message outside debug
                    // mode.
                    if (debug)
                    {
                        ce.printStackTrace();
                    }
                }
            }
            out.println("</ul><br>");
        }
        else
        {
            out.println(
                "<strong>"
                    + rb.getString("CONTENT_PSEUDONYM_NOT_USED_FOR_CERTIFYING")
                    + "</strong>");
        }
    } //showPseudonymContent

    /**
     * Maps the pseudonym's type id to an icon file and a translated description under the keys
     * iconName and description. For an id outside 1 to 5, including the -1 used after a failed
     * lookup, the table stays empty and callers read null from it.
     */
    private Hashtable getPseudonymType(String sessionId, Pseudonym pseudonym)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        PseudonymType[] pt = null;
        try
        {
            pt = dbi.selectPseudonymType(pseudonym);
        }
        catch (Exception e)
        {
            pt = new PseudonymType[] { new PseudonymType(null) };
            pt[0].setID(-1);
            e.printStackTrace();
        }


        Hashtable result = new Hashtable();
        switch (pt[0].getID())
        {
            case 1 : //Personenpseudonym
                result.put("iconName", "treePseudoPers.png");
                result.put(
                    "description",
                    rb.getString("CONTENT_PSEUDONYM_TYPE_PERSON"));
                break;
            case 2 : //Rollenpseudonym
                result.put("iconName", "treePseudoRole.png");
                result.put(
                    "description",
                    rb.getString("CONTENT_PSEUDONYM_TYPE_ROLE"));
                break;
            case 3 : //Beziehungspseudonym
                result.put("iconName", "treePseudoRel.png");
                result.put(
                    "description",
                    rb.getString("CONTENT_PSEUDONYM_TYPE_RELATION"));
                break;
            case 4 : //Rollen-Beziehungs-Pseudonym
                result.put("iconName", "treePseudoRoleRel.png");
                result.put(
                    "description",
                    rb.getString("CONTENT_PSEUDONYM_TYPE_ROLE_RELATION"));
                break;
            case 5 : //Transaktionspseudonym
                result.put("iconName", "treePseudoTrans.png");
                result.put(
                    "description",
                    rb.getString("CONTENT_PSEUDONYM_TYPE_TRANSACTION"));
                break;
            default :
                break;
        }
        return result;
    }

    /**
     * Renders the CN, O, OU and C parts of a distinguished name as translated table rows. Parts
     * that come back empty are left out, and the values are escaped.
     */
    private String reportDN(String sessionId, Principal dn) {
        ResourceBundle rb =
            (ResourceBundle) ((Hashtable) sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        // Show some information from the given DN.
        String s =
            "<table width=\"70%\" border=\"0\" bgcolor=\"white\" align=\"left\">\n";
        // dnElements and dnNames run in parallel: the attribute at index i is labelled with the
        // translated name at the same index.
        String[] dnElements = { "CN", "O", "OU", "C" };

        if (debug) {
            System.out.println("lang: " + rb.getLocale());
        }
        String[] dnNames =
            {
                rb.getString("DN_NAME"),
                rb.getString("DN_ORGANIZATION"),
                rb.getString("DN_ORGANIZATION_UNIT"),
                rb.getString("DN_COUNTRY")};
        for (int i = 0; i < dnElements.length; i++) {
            String content = CryptoTools.getPrincipalElement(dn, dnElements[i]);
            if (!content.equals("")) {
                s = s +
                        "<tr><td class=\"secgoalhead\" background=\"menu_bg.png\">" + dnNames[i] + ":</td>\n";
                s = s +
                        "<td class=\"secgoalother\" background=\"mitte_bg.png\">" + escapeHtml(content) + "</td></tr>\n";
            }
        }
        s = s + "</table>";

        return s;
    }

    /**
     * Replaces the five HTML-special characters with entities. For example, a<b & "c" gives a&lt;b
     * &amp; &quot;c&quot;. null gives null.
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<' : sb.append("&lt;"); break;
                case '>' : sb.append("&gt;"); break;
                case '&' : sb.append("&amp;"); break;
                case '"' : sb.append("&quot;"); break;
                case '\'' : sb.append("&#39;"); break;
                default : sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Maps exactly de and en to the German and English locales. Any other value, and null, gives
     * null, which callers take as no language chosen.
     */
    Locale getLocale(String locString) {
        if (locString != null) {
            if (locString.equals("de"))
                return Locale.GERMAN;
            if (locString.equals("en"))
                return Locale.ENGLISH;
        }
        return null;
    }

    /**
     * Builds the HTML for one certificate in a string, choosing the parts by bit mask: 1 issuer, 2
     * subject, 4 public key algorithm, 8 validity period. A list item is opened by the issuer or
     * subject part and closed by the validity part, so the masks 9 and 14 used by
     * showPseudonymContent each form one complete item.
     */
    private String showCertificate(
        String sessionId, 
        X509Certificate cert,
        int whatToShow)
    {
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);
        StringWriter outputStringWriter = new StringWriter();
        PrintWriter output = new PrintWriter(outputStringWriter);

        // show the whole certificate when debugging
        if (debug)
        {
            output.println(
                "Cert content:" + cert.toString() + "<br>");
        }

        // 1: issuer, 2: subject, 4: public key algorithm, 8: validity period
        if ((whatToShow & 1) > 0)
        {
            output.println(
                "<li>" + rb.getString("CONTENT_CERTIFICATE_ISSUER") + "<br>" +
                    reportDN(sessionId, cert.getIssuerDN())
                + "<br clear=\"all\">");
        }
        if ((whatToShow & 2) > 0)
        {
            output.println(
                "<li>" + rb.getString("CONTENT_CERTIFICATE_ISSUED_FOR") +
                    "<br>" + reportDN(sessionId, cert.getSubjectDN())+
                    "<br clear=\"all\"><br>");

        }
        if ((whatToShow & 4) > 0)
        {
            // getAlgorithm() gives the standard name of the key's algorithm, such as RSA.
            output.println(
                rb.getString("CONTENT_ON_A_PUBLIC") + " "+
                    cert.getPublicKey().getAlgorithm()
                    + "-" + rb.getString("CONTENT_PUBLIC_KEY") + "<br><br>");
        }
        if ((whatToShow & 8) > 0)
        {
            output.println(
                "<strong>"
                    + rb.getString("CONTENT_VALIDITY_PERIOD")
                    + "</strong><br>");
            output.println(
                rb.getString("CONTENT_FROM") + " " + cert.getNotBefore()
                    + "<br>");
            output.println(
                rb.getString("CONTENT_UNTIL") + " " + cert.getNotAfter()
                    + "<br>");
            output.println("</li>");
        }

        // Flushing before reading the StringWriter passes all buffered text on to it.
        output.flush();
        output.close();
        return outputStringWriter.toString();
    }
    
    /**
     * 
     * returns a short description of the given p3p-item-name (names are starting with '#'),
     * or the name itself if no short description is known.
     * 
     */
    String getP3PShortDescription(String sessionId, String p3pName){
        // For example, #user.name.given is in p3pNames, so the bundle key user.name.given is
        // looked up. A name not in the set, such as one without '#', is returned escaped.
        ResourceBundle rb =
            (ResourceBundle)((Hashtable)sessions.get(sessionId)).get(
                SESSION_RESOURCE_BUNDLE);

        //check, if a short description is known for p3pName
        if (p3pNames.contains(p3pName)) {
            // the short description comes from the resource-bundle
            // short description is given by p3pName without leading '#'
            return rb.getString(p3pName.substring(1));
        } else {
            //return the p3pName as HTML text
            return escapeHtml(p3pName);
        }
    }

} //LoggingServlet
