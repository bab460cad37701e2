/*
 * Checks HTTP Basic credentials on requests that reach the proxy and records the user for later
 * frames. For proxy requests authenticate reads the Proxy-Authorization header, and for other
 * requests the Authorization header. It Base64-decodes the credential's "cookie" parameter and
 * stores the part before the first colon as request state under the AuthFilter user key, where the
 * proxy frame's dupRequest and the role page read it. A request without a matching header gets a
 * 407 or 401 reply carrying the challenge that initialize builds, so initialize must run before
 * authenticate.
 */
package tallanex.proxy.idm;

import org.w3c.jigsaw.auth.AuthFilter;
import org.w3c.jigsaw.html.HtmlGenerator;
import org.w3c.jigsaw.http.Client;
import org.w3c.jigsaw.http.HTTPException;
import org.w3c.jigsaw.http.Reply;
import org.w3c.jigsaw.http.Request;
import org.w3c.tools.codec.Base64Decoder;
import org.w3c.tools.codec.Base64FormatException;
import org.w3c.tools.resources.ProtocolException;
import org.w3c.www.http.HTTP;
import org.w3c.www.http.HttpChallenge;
import org.w3c.www.http.HttpCredential;
import org.w3c.www.http.HttpFactory;

/**
 * Specialized authentication for the local IDM.
 */
public class IDMAuthFilter extends AuthFilter
{
    /**
     * The authentication challenge.
     */
    protected HttpChallenge challenge = null;

    public void authenticate (Request request)
    throws ProtocolException
    {
        Client client = request.getClient();
        // With no client there is no one to reply to, so the request passes without any user
        // state.
        if (null == client)
            return;

        // A proxy request counts only its Proxy-Authorization header and a direct request only its
        // Authorization header; every other case falls through to the challenge below.
        if (
            (request.hasAuthorization() && ! request.isProxy()) ||
            (request.isProxy() && request.hasProxyAuthorization())
            )
        {
            /* Grab user from the cookie parameter */
            String username;
            String password = null;
            String tmp;
            username = null;
            HttpCredential credential = null;
            credential = request.isProxy() ?
                request.getProxyAuthorization() : request.getAuthorization();
            if (! credential.getScheme().equalsIgnoreCase ("Basic"))
            {
                tmp = "Invalid authentication scheme \"" + credential.getScheme() +
                    " expecting \"Basic\"";
                throw new HTTPException (tmp);
            }
            else
            {
                try
                {
                    tmp = null;
                    // The encoded text comes from the credential's "cookie" parameter rather than
                    // the usual Basic token.
                    password = credential.getAuthParameter ("cookie");
                    Base64Decoder dec = new Base64Decoder (password);
                    tmp = dec.processString();
                }
                catch (Base64FormatException ex)
                {
                    tmp = "Invalid BASE64 encoding of credentials.";
                    throw new HTTPException (tmp);
                }
                int idx = tmp.indexOf (':');
                // Requires a nonempty name and at least one character after the colon: "alice:x"
                // gives user "alice", while ":x" or "alice:" is rejected.
                if (idx > 0 && (idx + 1) < tmp.length ())
                {
                    username = tmp.substring (0, idx);
                }
                else
                {
                    tmp = "Invalid credentials syntax in " + tmp;
                    throw new HTTPException (tmp);
                }
            }
            request.setState ("org.w3c.jigsaw.auth.AuthFilter.user", username);
            request.setState ("org.w3c.jigsaw.auth.AuthFilter.type", "Basic");

            return;
        }

        Reply reply = null;
        // Proxy requests get 407 with Proxy-Authenticate; direct requests get 401 with
        // WWW-Authenticate, both carrying the same challenge.
        if (request.isProxy())
        {
            reply = request.makeReply (HTTP.PROXY_AUTH_REQUIRED);
            reply.setProxyAuthenticate(challenge);
        }
        else
        {
            reply = request.makeReply (HTTP.UNAUTHORIZED);
            reply.setWWWAuthenticate(challenge);
        }
        HtmlGenerator page = new HtmlGenerator ("Unauthorized");
        page.append ("<h1>Unauthorized access</h1><p>You are denied access to this resource.");
        reply.setStream (page);
        throw new HTTPException (reply);
    }

    public void initialize (Object params[])
    {
        super.initialize(params);
        // One challenge object, with realm "Proxy", is built per filter instance and reused for
        // every rejection.
        challenge = HttpFactory.makeChallenge("Basic");
        challenge.setAuthParameter("realm", "Proxy");
    }
}
