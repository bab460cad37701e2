/*
 * Exercises the tallanex.AppelRules command-line tool on a fresh IDM store in a temporary
 * directory. The tests cover importing an APPEL ruleset into a named chain, replacing that chain
 * on a second import, and exporting and re-importing to the same rules. They also cover listing
 * chains, copying a role's chain, and the messages and exit code for bad commands, missing files
 * and a missing config file.
 */
package tallanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import idman.dbi.Database;
import idman.dbi.Init;
import idman.mngt.impl.LocalManagement;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import psman.data.Chain;
import psman.data.Rule;
import psman.dbi.DBI;

public class AppelRulesTest {
    File dir;
    Properties p = new Properties();

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("appel").toFile();
        new File(dir, "cfg").mkdir();
        // The tool reads cfg/dbi.properties, whose key carries the proxy prefix; p switches to the
        // unprefixed key afterwards for direct Database access.
        p.setProperty("tallanex.proxy.idm.dbi.filename", new File(dir, "idm.db").getPath());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cfg/dbi.properties"))) {
            p.store(out, null);
        }
        p.setProperty("dbi.filename", new File(dir, "idm.db").getPath());
        // The cached database is dropped before and after Init.initialize so that each later open
        // starts from the file.
        Database.ungetDBI();
        Init.initialize(p);
        Database.ungetDBI();
        // Two rules: one that blocks telemarketing, whose description has escaped & and quotes,
        // and one that applies otherwise, with an empty description.
        Files.writeString(new File(dir, "rules.xml").toPath(),
            "<appel:RULESET xmlns:appel=\"http://www.w3.org/2002/04/APPELv1\""
            + " xmlns:p3p=\"http://www.w3.org/2002/01/P3Pv1\">\n"
            + "<appel:RULE behavior=\"block\" description=\"no &amp; &quot;marketing&quot;\">"
            + "<p3p:POLICY><p3p:PURPOSE appel:connective=\"or\"><p3p:telemarketing/>"
            + "</p3p:PURPOSE></p3p:POLICY></appel:RULE>\n"
            + "<appel:RULE behavior=\"request\" description=\"\"><appel:OTHERWISE/></appel:RULE>"
            + "</appel:RULESET>");
    }

    /**
     * Reopens the store and lists chain's rules from rank 1 until selectRule returns null, each as
     * condition|action|parameter.
     */
    private List<String> rules(String chain) throws Exception {
        Database.ungetDBI();
        DBI dbi = Database.getDBI(p);
        List<String> out = new ArrayList<>();
        for (Chain c : dbi.selectChain())
            if (c.getName().equals(chain)) {
                Rule r;
                for (int rank = 1; (r = dbi.selectRule(c.getID(), rank)) != null; rank++)
                    out.add(r.getCondition() + "|" + r.getAction() + "|" + r.getParameter());
            }
        return out;
    }

    @Test
    public void importThenExportGivesTheSameRules() throws Exception {
        Tools.run(dir, "tallanex.AppelRules", "import", "a", "rules.xml");
        Tools.run(dir, "tallanex.AppelRules", "import", "a", "rules.xml"); // replaces chain a
        List<String> imported = rules("a");
        assertEquals(2, imported.size());
        assertTrue(imported.get(0), imported.get(0).startsWith("<p3p:POLICY"));
        // The description becomes the parameter, with the XML entities decoded: no & "marketing".
        assertTrue(imported.get(0).endsWith("|block|no & \"marketing\""));
        // An OTHERWISE condition is stored with its namespace declaration and an empty parameter.
        assertEquals("<appel:OTHERWISE xmlns:appel=\"http://www.w3.org/2002/04/APPELv1\"/>"
                     + "|request|", imported.get(1));

        Tools.run(dir, "tallanex.AppelRules", "export", "a", "out.xml");
        Tools.run(dir, "tallanex.AppelRules", "import", "b", "out.xml");
        assertEquals(imported, rules("b"));
        // Run with no arguments, the tool prints each chain name on its own line.
        Tools list = Tools.run(dir, "tallanex.AppelRules");
        assertEquals("a\nb\n", list.out);

        // a role's chain as the window makes it: the conditions are the RULEs' text
        Database.ungetDBI();
        new LocalManagement(p).addRole("Einkauf");
        Database.ungetDBI();
        Tools.run(dir, "tallanex.AppelRules", "export", "Einkauf", "role.xml");
        Tools.run(dir, "tallanex.AppelRules", "import", "Kopie", "role.xml");
        assertEquals(rules("Einkauf"), rules("Kopie"));
        // The second rule of the copied role chain is the ValidPseudonym check with action ACCEPT.
        assertEquals("idman.rules.ValidPseudonym|ACCEPT|", rules("Kopie").get(1));
    }

    @Test
    public void refusesBadCommandsAndFiles() throws Exception {
        Tools t = Tools.run(dir, "tallanex.AppelRules", "frob", "a", "rules.xml");
        // An unknown command prints a message followed by the usage text.
        assertTrue(t.out, t.out.startsWith("Command: frob unrecognized.\nAppelRules [option]"));
        t = Tools.run(dir, "tallanex.AppelRules", "import", "a", "missing.xml");
        assertTrue(t.out.startsWith("Could not import: missing.xml File does not exist.\n"
                                    + "AppelRules [option]"));
        t = Tools.run(dir, "tallanex.AppelRules", "export", "nothing", "x.xml");
        assertEquals("Unknown rule set: nothing\n", t.out);
        // Exporting an unknown chain creates no output file.
        assertFalse(new File(dir, "x.xml").exists());
        t = Tools.run(dir, "tallanex.AppelRules", "-cfg", "none.properties");
        // A missing config file ends the tool with exit code 1.
        assertEquals(1, t.exit);
        assertEquals("Configfile: none.properties not found.\n", t.out);
    }
}
