/*
 * Stand-in for the identity manager's APPEL rule import and export (idman.AppelRules): an
 * APPEL 1.0 rule set is one rule chain, each appel:RULE one rule ranked in file order with its
 * content (its elements and its text) as condition, its behavior as action and its description
 * as parameter.
 */
package idman;

import idman.dbi.Database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import psman.data.Chain;
import psman.data.Rule;
import psman.dbi.DBI;

public class AppelRules {
    public static final String APPEL = "http://www.w3.org/2002/04/APPELv1";

    /** command 0 imports file into chain id, 1 exports chain id to file, -1 lists the chains. */
    public static void doit(Properties p, int command, String id, String file) throws Exception {
        DBI dbi = Database.getDBI(p);
        Chain chain = null;
        for (Chain c : dbi.selectChain())
            if (c.getName().equals(id)) chain = c;
        if (command == 0) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            NodeList rules = f.newDocumentBuilder().parse(new File(file))
                .getElementsByTagNameNS(APPEL, "RULE");
            if (chain != null) dbi.delete(chain);
            chain = new Chain(id);
            dbi.insert(chain);
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            for (int i = 0; i < rules.getLength(); i++) {
                Element rule = (Element)rules.item(i);
                StringWriter condition = new StringWriter();
                for (Node n = rule.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n.getNodeType() == Node.ELEMENT_NODE)
                        t.transform(new DOMSource(n), new StreamResult(condition));
                    else if (n.getNodeType() == Node.TEXT_NODE)
                        condition.write(n.getNodeValue().trim());
                dbi.insert(new Rule(chain, i + 1, condition.toString(),
                                    rule.getAttribute("behavior"), rule.getAttribute("description")));
            }
            System.out.println("Imported " + rules.getLength() + " rules into " + id + ".");
        } else if (command == 1) {
            if (chain == null) {
                System.out.println("Unknown rule set: " + id);
                return;
            }
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file),
                                                   StandardCharsets.UTF_8)) {
                w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<appel:RULESET xmlns:appel=\""
                        + APPEL + "\">\n");
                Rule r;
                for (int rank = 1; (r = dbi.selectRule(chain.getID(), rank)) != null; rank++)
                    w.write("  <appel:RULE behavior=\"" + escape(r.getAction())
                            + "\" description=\"" + escape(r.getParameter()) + "\">"
                            + r.getCondition() + "</appel:RULE>\n");
                w.write("</appel:RULESET>\n");
            }
            System.out.println("Exported " + id + " to " + file + ".");
        } else {
            for (Chain c : dbi.selectChain())
                System.out.println(c.getName());
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
