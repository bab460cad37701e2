package tallanex.server.idm;

import idman.dbi.Database;
import idman.mngt.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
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

import psman.data.DataField;
import psman.data.TPartner;
import psman.dbi.DBI;

// Zeigt dem Nutzer die aktuellen Daten in der Datenbank an. Der
// Nutzer kann diese Daten ändern oder löschen
public class ShowDataServlet extends HttpServlet {
  public static boolean debug = true;
  public void doGet(HttpServletRequest request, HttpServletResponse response)
  throws IOException, ServletException {
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();

    String lang = "de";
    if (request.getQueryString() != null) {
      int langIdx = request.getQueryString().lastIndexOf("lang=");
      if (langIdx >= 0) {
        String s = request.getQueryString().substring(langIdx+5);
        langIdx = s.indexOf("&");
        if (langIdx >= 0) s = s.substring(0, langIdx);
        if (!s.equals("")) lang = s;
      }
    }

    Locale locale = Locale.GERMAN;
    if(lang.equals("en")) locale =  Locale.ENGLISH;
    
    if(debug) System.out.println("ShopFrame: Language: " +locale.getLanguage());

    // HTML-Pagetext zusammenbauen
    String page = "";
    String filename = ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("TOP");
    page += getFileContent(getFile(filename));

    filename = ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("MENU");
    page += getFileContent(getFile(filename));

    page += "<td background=\"../webshop/mitte_bg.png\" class=\"content\">\n";
    page += "<table border=\"0\"><tr><td><img src=\"../webshop/idmlogo.gif\" "+
            "border=\"0\" alt=\"\"></td>\n";
    page += "<td><h2>DRIM-Shop personal Data</h2></td></tr></table>";

    Object o = request.getAttribute("org.ssonet.context");

    if ((o != null) && (o instanceof Context)) {
      Context context = (Context)o;

      page += "<h3>"+ ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("PSERONAL_DATA_TRANSMISSION")+"</h3>";
      page += "<FORM ACTION=\""+ escapeHtml(request.getRequestURI()) +
              "\" method=GET>";

      //Hole die übermittelten Parameter im Request
      Enumeration parameterNamen = request.getParameterNames();
      //in Datenbank ändern
      changeDatabase(parameterNamen, context, request);

      // Aktuelle Daten für diesen TPartner aus der DB holen
      DataField[] receivedData = new DataField[0];
      TPartner tpartner = context.getTPartner();
      try {
        // Datenbank-Schnittstelle holen
        DBI db = Database.getDBI(context);
        // die Daten für diesen TPartner holen
        receivedData = db.selectDataField(tpartner);
        if (debug)
          System.out.println(receivedData.length + " data fields found.");

        // Nur die derzeit gültigen DataFields behalten
        Set  uniqueData = new HashSet();
        Date now = new Date();
        for (int i = 0; i < receivedData.length; i++) {
          if (receivedData[i].getValidFrom().before(now) &&
              ((receivedData[i].getValidUntil().getTime() == 0) ||
                receivedData[i].getValidUntil().after(now)))
            uniqueData.add(receivedData[i]);
        }
        receivedData = (DataField[]) uniqueData.toArray(new DataField[uniqueData.size()]);
        if (debug)
          System.out.println(receivedData.length + " data fields remain after check.");

        if (receivedData.length > 0) {
          page += "<p>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("AENDERN_ERLEUTERUNG")+"</p>\n";
          page += "<p>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("LOESCHEN_ERLEUTERUNG")+"</p>\n";
          page += "<b>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("SERVER_HAS_FOLLOWING_DATA_FROM_YOU")+"</b>\n";
          page += "<table width=\"70%\" border=\"0\" bgcolor=\"white\">\n";

          //Die übermittelten Daten in der Reihenfolge von pdOrder anhand ihrer Namen ausgeben
          for (int i = 0; i < SecInfoServlet.pdOrder.length; i++) {
            for (int c = 0; c < receivedData.length; c++) {
              if (receivedData[c].getName().equals(SecInfoServlet.pdOrder[i])){
                //Wert ist auch ein Byte-Array
                //Stelle die Beschreibung aus der properties-Datei nach der Sprache dar
                page += "<tr><td class=\"secgoalhead\" background=\"menu_bg.png\">" +
                    ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString(receivedData[c].getName().substring(1))+"</td>\n";

                //Einfügen des DataFields-Wertes in eine zweite Zelle
                page += "<td class=\"secgoalother\" background=\"mitte_bg.png\">" +
                  escapeHtml(new String(receivedData[c].getValue()))+"</td>\n";

                //Drei Radio-Buttons "Korrekt", "Aendern" und "Loeschen"
                page += "<td><input type=\"radio\" " +
                        "name=\""+SecInfoServlet.pdOrder[i]+"\" "+
                        "value=\""+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("KORREKT")+
                        "\" checked></td>" +
                        "<td>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("KORREKT")+"</td>\n";

                page += "<td><input type=\"radio\" " +
                        "name=\""+SecInfoServlet.pdOrder[i]+"\" "+
                        "value=\""+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("AENDERN")+"\"></td>" +
                        "<td>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("AENDERN")+"</td>\n";

                page += "<td><input type=\"radio\" " +
                        "name=\""+SecInfoServlet.pdOrder[i]+"\" "+
                        "value=\""+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("LOESCHEN")+"\"></td>" +
                        "<td>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("LOESCHEN")+"</td>\n";
              }
            } //Ende: for
          } //Ende: for
          page += "</table>";

          //Wenn der Locale Englisch ist, wird der übermittelte Parameter lang = en weitergegeben
          if(lang.equals("en"))
            page += "<INPUT TYPE=\"hidden\" NAME=\"lang\" VALUE=\"en\">";

          page += "\n<INPUT TYPE=SUBMIT VALUE=\"OK\">\t";
          page += "<Input type=\"reset\">";
        }
        else {
          page += "<b>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("SERVER_RECEIVED_NO_DATA")+"</b><br><br>";
        }
      }
      catch(Exception e) {
        page += "<i>"+ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("ERROR_WHILE_ACCESSING_DATABASE")+ e.toString()+")</i>";
      }
      page += "\n";
      page += "</FORM>";
    }
    else {
      page += "<b>" +
        ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("NO_IDM_USED") + "</b><br>";
    }

    String bottomFilename = ResourceBundle.getBundle("tallanex/server/idm/locale", locale).getString("BOTTOM");
    page += getFileContent(getFile(bottomFilename));

    out.println(page);
    return;
  }

  //Maskiert HTML-Sonderzeichen für die Ausgabe in der Seite
  private static String escapeHtml(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  //Liest den Dateinamen und den Pfad und gibt so den Filehandle zurück
  private synchronized File getFile(String name) {
    return new File(new File("."),
                    "server/Jigsaw/WWW/webshop/" + name);
  }

  //Liest der Inhalt der Datei und gibt diesen wieder zurück
  private String getFileContent(File f) {
    String s="";
    // HTML-Page einlesen
    try (FileInputStream fis = new FileInputStream(f)) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      int              c = 0;
      do {
        c = fis.read();
        if(c >= 0) bytes.write(c);
      } while(c >= 0);
      s = bytes.toString();
      return s;
    }
    catch (Exception e) {
      if (debug)
        System.err.println("File "+(f == null ? "!!!null!!!" : f.getName()) + " not found!");
    }
    return "";
  }

  //ändert den Datenbank-Inhalt für diesen User entsprechend der übermittelten Parameter
  private void changeDatabase(Enumeration parameterNamen, Context context, HttpServletRequest request) {

    //Aktuelle Daten für diesen TPartner aus der DB holen
    DataField[] receivedData = new DataField[0];
    TPartner tpartner = context.getTPartner();
    try {
      // Datenbank-Schnittstelle holen
      DBI db = Database.getDBI(context);
      // die Daten für diesen TPartner holen
      receivedData = db.selectDataField(tpartner);
      String oldName= "";
      //Trages des entsprechende DataField in die Datenbank ein
      while(parameterNamen.hasMoreElements())
      {
        //Holt den nächsten übermittelten Parameter
        String name= (String)parameterNamen.nextElement();

        //Die zu diesem Parameter gehörenden Values (Hier "Korrekt", "Aendern" und "Loeschen"
        String[] werte =request.getParameterValues(name);

        String deletedText = "*geloescht*";
        byte[] geloescht = deletedText.getBytes();

        //Startet die Schleife, die den Parameter "Aendern" bzw. "Loeschen" als Value besitzt
        for (int i = 0; i < werte.length; i++) {
          //wenn der Wunsch geäußert wird, die Daten aus dem Bestand zu löschen
          if(werte[i].equals("loeschen") || werte[i].equals("delete")){
            //In der Schleife wird der aktuell übertragene Name mit allen Namen verglichen, die bereits in der
            //Datenbank stehen
            for(int n=0; n<receivedData.length; n++)
            {
              //Wenn der aktuelle Name bereits steht, dann läd er den Datensatz, nimmt die aktuellen Daten
              //und setzt bei ValidUntil das aktuelle Datum von heute ein.
              if(receivedData[n].getName().equals(name))
              {
                Date validUntil = new Date();
                DataField invalid = new DataField(receivedData[n].getID(), receivedData[n].getOwner(),
                 receivedData[n].getName(), geloescht ,receivedData[n].getValidFrom(),validUntil);
                db.update(invalid);
              }
            }
          }
          if(werte[i].equals("aendern") || werte[i].equals("change")) {
            //Bestehenden, alten Datensatz deaktivieren
            for(int n=0; n<receivedData.length; n++)
            {
              //Wenn der aktuelle Name bereits steht, dann läd er den Datensatz, nimmt die aktuellen Daten
              //und setzt bei ValidUntil das aktuelle Datum von heute ein.
              if(receivedData[n].getName().equals(name))
              {
                Date validUntil = new Date();
                DataField invalid = new DataField(receivedData[n].getID(), receivedData[n].getOwner(),
                 receivedData[n].getName(), receivedData[n].getValue() ,receivedData[n].getValidFrom(),validUntil);
                db.update(invalid);
              }
            }

            //Fordert neuen Datensatz an
            for (int m = 0; m < receivedData.length; m++) {
              if (receivedData[m].getName().equals(name) && !receivedData[m].getName().equals(oldName)) {
                oldName = name;
                //Denselben Datensatz erneut anfordern
                String[] ids = { receivedData[m].getName() };
                String[] r = { "ours" };       // Data recipients list
                String[] p = { "current" };            // Purpose list
                String usage = "stated-purpose";                       // Use limitation
                boolean gotData = context.getManagement().requestData(ids,r,p,usage, context);
                //Wenn keine Daten empfangen werden konnten Ausgabe über Console
                if (debug)
                  if (!gotData)
                    System.out.println("Could not fetch data, which was to be corrected.");
              }
            }
          }
        }//Ende for-Schleife
      }//Ende while-Schleife
      oldName = "";
    }//Ende try-Block
    catch(Exception e) {
      System.err.println("ERROR_WHILE_ACCESSING_DATABASE");
    }
  }
}
