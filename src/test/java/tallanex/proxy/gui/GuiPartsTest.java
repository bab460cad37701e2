/*
 * Tests window parts in this JVM without a running proxy: VisitenKarte's round trip of values and
 * its release flags, Editor's mapping between three radio buttons and the action cell of rule row
 * 0, and ImageFileFilter's name check. Editor keeps its buttons in private fields, so the tests
 * reach them by reflection and press them through setSelected.
 */
package tallanex.proxy.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JRadioButton;

import org.junit.Test;

public class GuiPartsTest {
    /**
     * The sixteen data keys the card holds. The first test fills each key with its own text after
     * the six-character "#user." prefix, so "#user.name.given" gets "name.given".
     */
    static final String[] KEYS = {
        "#user.department", "#user.name.prefix", "#user.name.given", "#user.name.family",
        "#user.home-info.telecom.telephone.loccode", "#user.home-info.telecom.telephone.number",
        "#user.home-info.online.email", "#user.home-info.postal.street",
        "#user.home-info.postal.postalcode", "#user.home-info.postal.city",
        "#user.business-info.telecom.telephone.loccode",
        "#user.business-info.telecom.telephone.number", "#user.business-info.online.email",
        "#user.business-info.postal.street", "#user.business-info.postal.postalcode",
        "#user.business-info.postal.city" };

    /**
     * A three-row rule set for role "r" whose row 0 action is the role-relation pseudonym
     * provider. The Editor tests expect this shape to be recognised, and they expect only cell
     * [0][2] to change.
     */
    static final String[][] BLUEPRINT = {
        { "r", "idman.rules.AllwaysTrue", "idman.rules.PseudonymProvider.getRoleRelationPseudonym", "" },
        { "r", "idman.rules.ValidPseudonym", "ACCEPT", "" },
        { "r", "idman.rules.AllwaysTrue", "REJECT", "" } };

    @Test
    public void visitenKarteKeepsValuesAndReleases() {
        VisitenKarte k = new VisitenKarte();
        Properties p = new Properties();
        for (String key : KEYS) p.setProperty(key, key.substring(6));
        // The prefix is a choice among the bundle's entries, so the localized FRAU text is used
        // for the round trip to succeed in any locale.
        String frau = ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("FRAU");
        p.setProperty("#user.name.prefix", frau);
        k.set(p);
        assertEquals(p, k.get());

        p.setProperty("#user.name.prefix", "Dipl.-Inf."); // not in the list: selection stays
        k.set(p);
        assertEquals(frau, k.get().getProperty("#user.name.prefix"));

        // A new card releases nothing. Releasing one key of a pair, such as postal code or phone
        // number, also releases its partner. Releasing the parent "#user.name" releases its three
        // children but is not itself reported as released.
        for (String key : KEYS) assertFalse(k.allowed(key));
        k.setAllowed("#user.home-info.postal.postalcode", true);
        assertTrue(k.allowed("#user.home-info.postal.city"));
        k.setAllowed("#user.business-info.telecom.telephone.number", true);
        assertTrue(k.allowed("#user.business-info.telecom.telephone.loccode"));
        k.setAllowed("#user.name", true);
        assertTrue(k.allowed("#user.name.prefix") && k.allowed("#user.name.given")
                   && k.allowed("#user.name.family"));
        assertFalse(k.allowed("#user.name"));
        assertFalse(k.allowed("#user.home-info.postal.street"));
        // An unknown key is not recorded, so asking for it afterwards still gives false.
        k.setAllowed("#user.unknown", true);
        assertFalse(k.allowed("#user.unknown"));
    }

    /**
     * Reads one of Editor's private radio buttons by field name so the test can select it as a
     * user would.
     */
    private static JRadioButton button(Editor e, String name) throws Exception {
        java.lang.reflect.Field f = Editor.class.getDeclaredField(name);
        f.setAccessible(true);
        return (JRadioButton)f.get(e);
    }

    @Test
    public void editorPreselectsAndWritesRowZeroAction() throws Exception {
        // With the last argument true and the blueprint rules, "each" starts selected and getRules
        // returns the rules unchanged. Each button then rewrites row 0's action: all gives the
        // role pseudonym, never gives the transaction pseudonym, and each gives the role-relation
        // pseudonym.
        Editor e = new Editor(new VisitenKarte(), BLUEPRINT, null, "r", true);
        assertTrue(button(e, "eachButton").isSelected());
        assertArrayEquals(BLUEPRINT, e.getRules());
        button(e, "allButton").setSelected(true);
        assertEquals("idman.rules.PseudonymProvider.getRolePseudonym", e.getRules()[0][2]);
        button(e, "neverButton").setSelected(true);
        assertEquals("idman.rules.PseudonymProvider.getTransactionPseudonym", e.getRules()[0][2]);
        button(e, "eachButton").setSelected(true);
        assertEquals("idman.rules.PseudonymProvider.getRoleRelationPseudonym", e.getRules()[0][2]);
        // getRules returns an array other than the one passed in, and rows other than 0 keep their
        // values.
        assertNotSame(BLUEPRINT, e.getRules());
        assertEquals("REJECT", e.getRules()[2][2]);
    }

    @Test
    public void editorLeavesForeignRuleSetAlone() throws Exception {
        // A two-row set does not match the blueprint, so no button is preselected and the rules
        // come back exactly as given.
        String[][] other = { BLUEPRINT[0], BLUEPRINT[1] };
        Editor e = new Editor(new VisitenKarte(), other, null, "r", true);
        assertFalse(button(e, "eachButton").isSelected() || button(e, "allButton").isSelected()
                    || button(e, "neverButton").isSelected());
        assertArrayEquals(other, e.getRules());
        // Without respectRoles the buttons are disabled and change nothing.
        e = new Editor(new VisitenKarte(), BLUEPRINT, null, "r", false);
        button(e, "allButton").setSelected(true);
        assertArrayEquals(BLUEPRINT, e.getRules());
    }

    @Test
    public void imageFileFilterAcceptsImagesAndFolders() throws Exception {
        // Any folder passes. A file passes by a gif, jpeg, jpg or png ending in any letter case. A
        // bare name "png" or a further suffix after ".png" fails.
        ImageFileFilter f = new ImageFileFilter(null);
        File dir = Files.createTempDirectory("icons").toFile();
        assertTrue(f.accept(dir));
        for (String name : new String[] { "a.gif", "b.JPEG", "c.jpg", "d.Png" })
            assertTrue(name, f.accept(new File(dir, name)));
        for (String name : new String[] { "e.bmp", "png", "f.png.txt" })
            assertFalse(name, f.accept(new File(dir, name)));
    }
}
