/*
 * Builds an HTML security-information page for the partner in the current request and writes it in
 * one piece at the end. The language comes from the last "lang=" value in the query string, and
 * the page is framed by top, menu and bottom HTML fragments read from the webshop directory. If
 * the request carries a Context attribute, the page reports four things: whether the partner's
 * pseudonym certificate checks out, that certificate's subject, issuer and serial number, the
 * personal data fields exchanged with the partner, and the four negotiated security mechanisms.
 * Debug timing works in pairs: out() stores a label and a start time in two fields, and the next
 * msg() prints the elapsed milliseconds.
 */
package tallanex.server.idm;

import idman.dbi.Database;
import idman.mngt.Context;
import idman.util.PKI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ssonet.mechanisms.MechanismConfiguration;
import org.ssonet.net.CryptoTools;
import org.ssonet.net.Mechanism;

import psman.data.Certificate;
import psman.data.DataField;
import psman.data.TPartner;
import psman.data.Transaction;
import psman.dbi.DBI;

/**
 * The servlet keeps no per-request fields. Only the two debug fields carry state from one call to
 * the next.
 */
public class SecInfoServlet extends HttpServlet {

  /**
   * The flag is static, so it switches debugging for every instance at once. It controls console
   * tracing and also adds extra lines to the page itself: the trusted-pseudonym note and the
   * decision time.
   */
  public static boolean debug = false;

  /**
   * Holds the label set by out(). msg() prints it beside the elapsed time.
   */
  private String debugMessage;
  /**
   * Holds the start time written by out(). msg() then overwrites it with the elapsed milliseconds,
   * so each msg() must follow its own out().
   */
  private long debugTime;

  /**
   * Every section is appended to one String p, which is printed only after the bottom fragment is
   * added. Any database or certificate failure therefore appears inside the page, and the request
   * does not abort.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, ServletException {
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();
    // Read the language from the query string.
    String lang = "de";
    if (request.getQueryString() != null) {
      // lastIndexOf means the last "lang=" occurrence wins. For "a=1&lang=en&b=2", the text after
      // it is "en&b=2", and cutting at the next '&' leaves "en".
      int langIdx = request.getQueryString().lastIndexOf("lang=");
      if (langIdx >= 0) {
        String s = request.getQueryString().substring(langIdx+5);
        langIdx = s.indexOf("&");
        if (langIdx >= 0)
          s = s.substring(0, langIdx);
        // An empty value, as in "lang=&x=1", keeps the default "de".
        if (!s.equals(""))
          lang = s;
      }
    }
    if (debug)
      System.out.println("ShopFrame: Language: "+lang);
    
    // Setup the locale with the given language, for this request alone.
    Locale locale = Locale.GERMAN;
    // Only the exact value "en" selects English. Any other value, such as "fr" or "EN", falls back
    // to German.
    if (lang.equals("en")) locale = Locale.ENGLISH;

    if (debug)
      System.out.println("ShopFrame: Language: "+locale.getLanguage());
    
    // Make the pages using the resource files.
    String p = "";
    // The TOP and MENU resource strings are file names resolved by getFile(). A missing or
    // unreadable file contributes an empty string, and the rest of the page is still built.
    p += getFileContent(getFile(ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("TOP")));
    p += getFileContent(getFile(ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("MENU")));
    p += "<td background=\"../webshop/mitte_bg.png\" class=\"content\">\n";

    p += "<table border=\"0\"><tr>";
    p += "<td><img src=\"../webshop/idmlogo.gif\" border=\"0\" alt=\"\"></td>\n";
    p += "<td><h2>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("DRIM_SECURITY_INFORMATION") + "</h2></td></tr></table>";

    // extract Context
    Object o = request.getAttribute("org.ssonet.context");

    // Without a Context, the whole report is replaced by the single NO_IDM_USED message in the
    // else branch.
    if ((o != null)&&(o instanceof Context)) {
      Context context = (Context)o;

      if (debug)
        msg();

      // user is accessing the server via the idm
      if (debug) out("getOtherResource: getManagement()");
      if (debug) msg();
      p += "<h3>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("PSEUDONYM")+"</h3>\n";

      // Timing
      long emit = System.currentTimeMillis();
      // more complex, standard PKI - part of the  idman.util package
      PKI pki = new PKI(context);
      if (debug) out("getOtherResource: checkCertificate()");
      // The certificate presented by the partner is checked first. A non-null key means the PKI
      // accepted it, and the database search below is skipped.
      PublicKey pk = pki.checkCertificate(context.getPartnerTestCertificate());
      if (debug) msg();
      if (pk != null) {
        if (debug)
          p += "<i>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("IS_TRUSTED_PSEUDONYM") +"\n"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("IS_CERTIFIED_BY_IDENTITY_TRUSTEE")+ "</i><br>";
      } else {
        // Try to check the partners Certificates
        try {
          if (debug) out("getOtherResource: expensive Database search");
          DBI dbi = Database.getDBI(context);
          // The fallback looks up certificates stored for the partner's public key and accepts the
          // pseudonym if any one of them checks out.
          psman.data.PublicKey key =
            context.getTPartner().getPublicKey();
          Certificate[] certs = dbi.selectCertificate(key, false);
          int i = 0;
          // The loop stops at the first certificate that yields a key. With three stored
          // certificates where the second passes, the loop ends with i = 2 and the third is never
          // parsed.
          while ((pk == null) && (i < certs.length)) {
            // Each stored value is parsed as DER or PEM X.509 bytes. A parse error ends the whole
            // search through the catch below, leaving pk null.
            X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certs[i].getValue()));
            pk = pki.checkCertificate(cert);
            i++;
          }
          if (debug) msg();
        } catch (Exception e) {
          // The exception text is embedded in the page. The verdict below then reports the
          // pseudonym as not certified, because pk stayed null.
          p += "<br><i>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("ERROR_WHILE_ACCESSING_DATABASE")+ e.toString() + ")</i><br>";
          e.printStackTrace();
        }
      }

      // This single verdict covers both paths: the direct check of the presented certificate and
      // the database fallback.
      if (pk != null) {
        p += "<div class=\"contenttext\">"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("PSEUDONYM_IS_CERTIFIED_BY_IDENTITY_TRUSTEE")+"</div>";
      } else {
        p += "<div class=\"contenttext\">"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("PSEUDONYM_NOT_CERTIFIED")+"</div>";
      }
      // The time measured from emit covers the PKI check and any database fallback together.
      if (debug)
        p += "<br><i>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("DECIDED_IN") + (System.currentTimeMillis() - emit) + " ms.</i>";

      if (debug) out("getOtherResource: getPartnerTestCertificate()");
      // The details shown are always those of the presented certificate, even when one of the
      // stored certificates produced the verdict.
      X509Certificate cert = context.getPartnerTestCertificate();
      if (cert != null) {
        p += "<br><b>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("CONTENT_OF_PSEUDONYM")+"</b><br>";
        // reportDN() renders a nested table holding only the DN fields that are present.
        p += "<table border=\"0\"><tr><td valign=\"top\" class=\"contenttext\">"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("ISSUED_FOR")+"</td><td>"+reportDN(cert.getSubjectDN(), locale)+"</td></tr>\n";
        p += "<tr><td valign=\"top\" class=\"contenttext\">"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("ISSUER")+"</td><td>";
        p += reportDN(cert.getIssuerDN(), locale)+"</td></tr>\n";
        p += "<tr><td valign=\"top\" class=\"contenttext\">"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("SERIAL_NUMBER")+"</td><td class=\"secgoalother\">";
        p += cert.getSerialNumber().toString()+"</td></tr>\n";
      }
      p += "</table><br>\n";

      p += "<h3>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("PSERONAL_DATA_TRANSMISSION")+"</h3>";
      // Retrieve info about personal data
      DataField[] sentData = new DataField[0];
      DataField[] receivedData = new DataField[0];
      TPartner tpartner = context.getTPartner();
      try {
        DBI db = Database.getDBI(context);
        // get the currently valid data received from the partner
        receivedData = db.selectDataField(tpartner);
        Set set1 = new HashSet();
        Date now = new Date();
        for (int i = 0; i < receivedData.length; i++) {
          // A field is kept if its start lies strictly before now and its end is either the epoch
          // value 0, meaning no end, or after now. For example, a field starting yesterday with
          // end 0 is kept, while a field starting exactly now is dropped.
          if ((receivedData[i].getValidFrom().before(now)) &&
              ((receivedData[i].getValidUntil().getTime() == 0)||(receivedData[i].getValidUntil().after(now))))
                  set1.add(receivedData[i]);
        }
        // The HashSet removes fields that DataField's equals treats as equal but loses their
        // order. The display order is restored later through pdOrder.
        receivedData = (DataField[])set1.toArray(new DataField[set1.size()]);
        // get own data sent in the transactions with the partner
        Transaction[] actions = db.selectTransaction(tpartner);
        Set set2 = new HashSet();
        for (int i = 0; i < actions.length; i++) {
          // Fields are collected from every transaction with the partner. Only fields with no
          // owner are kept, and duplicates across transactions collapse in the set.
          DataField[] fields = db.selectDataField(actions[i]);
          for (int j = 0; j < fields.length; j++)
            if (fields[j].getOwner() == null) set2.add(fields[j]);
        }
        sentData = (DataField[])set2.toArray(new DataField[set2.size()]);
        if (sentData.length > 0) {
          // Report the data sent
          p += "<b>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("YOU_RECEIVED_FOLLOWING_DATA")+"</b>\n";
          p += "<table width=\"70%\" border=\"0\" bgcolor=\"white\">\n";
          // pdOrder fixes both the row order and which names appear at all. A field whose name is
          // not listed is never shown, and two fields with the same name both get a row.
          for (int i=0; i< pdOrder.length; i++) {
            for (int c = 0; c < sentData.length; c++) {
              if (sentData[c].getName().equals(pdOrder[i])) {
                // The label key is the field name without its first character, so
                // "#user.name.given" looks up "user.name.given". A missing key throws, and the
                // outer catch appends an error after the rows already written.
                p += "<tr><td class=\"secgoalhead\" background=\"menu_bg.png\">"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString(sentData[c].getName().substring(1)) + "</td>\n";
                // The stored bytes are decoded with the platform default charset and escaped, so
                // markup in user data shows as text.
                p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">"+escapeHtml(new String(sentData[c].getValue()))+"</td></tr>\n";
              }
            }
          }
          p += "</table><br>";
        } else {
          p += "<b>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("YOU_RECEIVED_NO_DATA")+"</b><br><br>";
        }
        // The stored bytes are decoded with the platform default charset and escaped, so markup in
        // user data shows as text.
        if (receivedData.length > 0) {
          p += "<b>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("SERVER_HAS_FOLLOWING_DATA_FROM_YOU")+"</b>\n";
          p += "<table width=\"70%\" border=\"0\" bgcolor=\"white\">\n";
          for (int i=0; i< pdOrder.length; i++) {
            for (int c = 0; c < receivedData.length; c++) {
              if (pdOrder[i].equals(receivedData[c].getName())) {
                p += "<tr><td class=\"secgoalhead\" background=\"menu_bg.png\">"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString(receivedData[c].getName().substring(1)) + "</td>\n";
                p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">"+escapeHtml(new String(receivedData[c].getValue())) + "</td></tr>\n";
              }
            }
          }
          p += "</table>";
        } else {
          p += "<b>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("SERVER_RECEIVED_NO_DATA")+"</b><br><br>";
        }
      } catch (Exception e) {
        // This catch covers every step from the database lookup through both tables. Any HTML
        // appended before the failure stays in p.
        p += "<i>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("ERROR_WHILE_ACCESSING_DATABASE")+ e.toString() + ")</i>";
      }

      p += "\n";

      p += "<div id=\"security\">";

      // SecGoalNegotiationResult
      p += "<h3>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("COMMUNICATION_SECURITY")+"</h3>";
      if (debug) out("getOtherResource: getSecurityGoalNegotiationResult()");

      // present as table

      p += "<table width=\"70%\" bgcolor=\"white\"><tr>\n";
      // The table has three columns: goal name, yes/no icon and mechanism report. Each of the four
      // rows below opens its second cell before testing its mechanism, so both branches must close
      // that cell themselves.
      p += "<td background=\"menu_bg.png\"><b>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("SECURITY_GOAL")+"</b></td>\n";
      p += "<td background=\"menu_bg.png\"><img src=\"../webshop/yes_no.png\" border=\"0\" alt=\"\"></td>";
      p += "<td background=\"menu_bg.png\"><b>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("MECHANISM")+"</b></td></tr>\n<tr>\n";

      // Both tooltip strings are reused as alt and title text on every icon in the table.
      String yesToolTip = ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("SEC_GOAL_YES");
      String noToolTip = ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("SEC_GOAL_NO");

      // AccountabilityServer
      p += "<td class=\"secgoalhead\" background=\"menu_bg.png\">"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("ACCOUNTABILITY_SERVER")+"</td>\n";
      p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">";
      // If the mechanism is non-null, the goal counts as negotiated and its class and parameters
      // are listed. Otherwise a "no" icon and "-" are shown. The same pattern repeats for the next
      // three goals.
      if (context.getAccountabilitySignMechanism() != null) {
        if(debug) out("getOtherResource: getAccountabilitySignMechanism()");
        Mechanism m = context.getAccountabilitySignMechanism();
        if(debug) msg();
        p += "<img src=\"../webshop/yes.png\" border=\"0\" align=\"middle\" alt=\"" + yesToolTip + "\" title=\"" + yesToolTip + "\"></td>";
        p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">"+reportMechanismConfiguration(m, locale);
      } else {
        p += "<img src=\"../webshop/no.png\" border=\"0\" align=\"middle\" alt=\"" + noToolTip + "\" title=\"" + noToolTip + "\"></td>";
        p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">-";
      }
      // This closes the mechanism cell left open by either branch and starts the next row.
      p += "</td></tr><tr>\n";

      // AccountabilityUser
      p += "<td class=\"secgoalhead\" background=\"menu_bg.png\">"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("ACCOUNTABILITY_USER")+"</td>\n";
      p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">";
      // Same pattern as the previous row, applied to the accept-side accountability mechanism.
      if (context.getAccountabilityAcceptMechanism() != null) {
        if(debug) out("getOtherResource: getAccountabilityAcceptMechanism()");
        Mechanism m = context.getAccountabilityAcceptMechanism();
        if(debug) msg();
        p += "<img src=\"../webshop/yes.png\" border=\"0\" align=\"middle\" alt=\"" + yesToolTip + "\" title=\"" + yesToolTip + "\"></td>";
        p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">"+reportMechanismConfiguration(m, locale);
      } else {
        p += "<img src=\"../webshop/no.png\" border=\"0\" align=\"middle\" alt=\"" + noToolTip + "\" title=\"" + noToolTip + "\"></td>";
        p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">-";
      }
      p += "</td></tr><tr>\n";

      // Confidentiality
      p += "<td class=\"secgoalhead\" background=\"menu_bg.png\">"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("CONFIDENTIALITY")+"</td>\n";
      p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">";
      // Same pattern as the rows above, applied to the confidentiality mechanism.
      if (context.getConfidentialityMechanism() != null) {
        if(debug) out("getOtherResource: getAccountabilityAcceptMechanism()");
        Mechanism m = context.getConfidentialityMechanism();
        if(debug) msg();
        p += "<img src=\"../webshop/yes.png\" border=\"0\" align=\"middle\" alt=\"" + yesToolTip + "\" title=\"" + yesToolTip + "\"></td>";
        p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">"+reportMechanismConfiguration(m, locale);
      } else {
        p += "<img src=\"../webshop/no.png\" border=\"0\" align=\"middle\" alt=\"" + noToolTip + "\" title=\"" + noToolTip + "\"></td>";
        p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">-";
      }
      p += "</td></tr><tr>\n";

      // Integrity
      p += "<td class=\"secgoalhead\" background=\"menu_bg.png\">"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("INTEGRITY")+"</td>\n";
      p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">";
      // Same pattern as the rows above, applied to the integrity mechanism. Unlike the others,
      // this row closes the table, because it is the last goal.
      if (context.getIntegrityMechanism() != null) {
        if(debug) out("getOtherResource: getAccountabilityAcceptMechanism()");
        Mechanism m = context.getIntegrityMechanism();
        if(debug) msg();
        p += "<img src=\"../webshop/yes.png\" border=\"0\" align=\"middle\" alt=\"" + yesToolTip + "\" title=\"" + yesToolTip + "\"></td>";
        p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">"+reportMechanismConfiguration(m, locale);
      } else {
        p += "<img src=\"../webshop/no.png\" border=\"0\" align=\"middle\" alt=\"" + noToolTip + "\" title=\"" + noToolTip + "\"></td>";
        p += "<td class=\"secgoalother\" background=\"mitte_bg.png\">-";
      }
      p += "</td></tr></table>\n";
    } else { // no context
      p += "<b>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("NO_IDM_USED")+"</b><br>";
    }
    // The BOTTOM fragment is appended in both the Context and the no-Context case, so the page
    // frame is always complete.
    p += getFileContent(getFile(ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("BOTTOM")));

    // write it out
    out.println(p);
  }

  /**
   * Starts a timing pair: it stores the label and the current time and echoes the label to the
   * console.
   */
  private void out(String s) {
    this.debugMessage = s;
    this.debugTime = System.currentTimeMillis();
    System.out.println(s);
  }

  private void msg() {
    // Elapsed time is derived from the start stored by the latest out(). For example, a start of
    // 1000 and a current time of 1250 print "label: 250".
    this.debugTime = System.currentTimeMillis() - this.debugTime;
    System.out.println(this.debugMessage+": "+this.debugTime);
  }

  /**
   * Reports the class name and the configuration parameters of a mechanism.
   *
   * @param m Mechanism - the Mechanism to report.
   * @param locale Locale - the language of the page.
   *
   * @return String to be displayed on the HTML page.
   */
  private String reportMechanismConfiguration(Mechanism m, Locale locale) {
    String mName = m.getClass().getName();
    // Only the simple class name is shown. "a.b.FooMechanism" becomes "FooMechanism", and a name
    // with no dot is kept whole.
    int nStart = mName.lastIndexOf(".");

    if(nStart >= 0)
    {
      mName = mName.substring(nStart+1);
    }

    String s = "<b>"+mName+"</b><br>";
    MechanismConfiguration mc = m.getConfiguration();
    Enumeration e = mc.keys();
    // The PARAMETER heading appears only if the configuration has at least one key. Keys then
    // appear in the enumeration's own order, one "key = value" line each.
    if (e.hasMoreElements())
      s += "<dt>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("PARAMETER")+"</dt>";
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      Object value = mc.get(key);
      s += "<dd>"+key.toString()+" = "+value.toString()+"</dd>";
    }
    return s;
  }

  /**
   * Generates a small report about the given Distinct Name.
   *
   * @param dn Principal - the distinct name to report about.
   * @param locale Locale - the language of the page.
   *
   * @return String to be displayed on the HTML page.
   */
  private String reportDN(Principal dn, Locale locale) {

    // Displays all non-empty fields as a table
    String s = "<table width=\"70%\" border=\"0\" bgcolor=\"white\">\n";
    // The attribute codes and the localized labels are parallel arrays, matched by index. CN, O,
    // OU and C are the only attributes shown.
    String[] dnElements = { "CN", "O", "OU", "C" };
    String[] dnNames = {ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("DN_NAME"), ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("DN_ORGANIZATION"), ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("DN_ORGANIZATION_UNIT"), ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("DN_COUNTRY") };
    for (int i = 0; i < dnElements.length; i++) {
      String content = CryptoTools.getPrincipalElement(dn, dnElements[i]);
      // An empty result is treated as an absent attribute and produces no row. A DN holding only
      // CN and C yields two rows, and a DN with none of the four yields an empty table.
      if (!content.equals("")) {
        s += "<tr><td class=\"secgoalhead\" background=\"menu_bg.png\">" + dnNames[i] + "</td>\n";
        s += "<td class=\"secgoalother\" background=\"mitte_bg.png\">" + escapeHtml(content) + "</td></tr>\n";
      }
    }
    s += "</table>";
    return s;
  }

  /**
   * Encodes the HTML special characters of a plain text value.
   *
   * @param text String - the text to encode.
   *
   * @return String to be displayed on the HTML page.
   */
  private static String escapeHtml(String text) {
    // A null input becomes an empty string, so callers can pass database values directly.
    if (text == null) return "";
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      // Each of the five HTML-special characters is replaced by its entity, and every other
      // character is copied unchanged. For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
      switch (ch) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  /**
   * These names serve as both the display order and the filter for the personal-data tables. Each
   * starts with '#', which is stripped to form its resource-bundle key.
   */
  final public static String[] pdOrder = { "#user.department",
      "#user.name.prefix",
      "#user.name.given",
      "#user.name.family",
      "#user.home-info.telecom.telephone.loccode",
      "#user.home-info.telecom.telephone.number",
      "#user.home-info.online.email",
      "#user.home-info.postal.street",
      "#user.home-info.postal.postalcode",
      "#user.home-info.postal.city",
      "#user.business-info.telecom.telephone.loccode",
      "#user.business-info.telecom.telephone.number",
      "#user.business-info.online.email",
      "#user.business-info.postal.street",
      "#user.business-info.postal.postalcode",
      "#user.business-info.postal.city" };

  /**
   * Returns the file with the given name in the webshop directory.
   *
   * @param name String - name of the file to get
   * @return File - the file.
   */
  private synchronized File getFile(final String name) {
    // The path is relative to the process's working directory, under server/Jigsaw/WWW/webshop.
    // Building the File does not touch the disk, so a missing file only surfaces in
    // getFileContent().
    return new File(new File("."), "server/Jigsaw/WWW/webshop/"+name);
  }


  /**
   * Reads from a File and returns the whole file as a single String
   *
   * @param f File - the file to read.
   * @return String - the complete file as String
   */
  private String getFileContent(File f) {
    String s = "";
    try {
      // The file is copied one byte at a time until read() returns -1. The finally block closes
      // the stream even when a read fails.
      FileInputStream fis = new FileInputStream(f);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try {
        int c = 0;
        do {
          c = fis.read();
          if (c >= 0) bytes.write(c);
        } while (c >= 0);
      } finally {
        fis.close();
      }
      // The whole file is decoded at once with the default charset.
      s = bytes.toString();
      return s;
    } catch (Exception e) {
      // Any failure, whether a missing file, a read error or a null argument, returns an empty
      // string. In debug mode it is always reported as "not found", whatever the cause.
      if (debug)
        System.err.println("File " + ((f == null) ? "!!!null!!!" : f.getName()) + " not found!");
      return "";
    }
  }

}
