/*
 * Checks that storing a role through LocalManagementGUI writes what the proxy reads back through
 * LocalManagement. The stored items are the role's icon, its edited rule table, its released
 * fields and the user's own data. A second store with a changed family name must make that name
 * current while the database keeps two rows for the field.
 */
package idman.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import idman.dbi.Database;
import idman.mngt.impl.LocalManagement;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

import tallanex.proxy.gui.Editor;
import tallanex.proxy.gui.VisitenKarte;

public class LocalManagementGUITest {
    @Test
    public void storesRoleEditAsTheProxyReadsIt() throws Exception {
        File db = File.createTempFile("gui", ".db");
        // The file is deleted so that the store is created fresh under this name.
        db.delete();
        Properties p = new Properties();
        p.setProperty("dbi.filename", db.getPath());
        // Drops any cached database so the next open uses this test's filename.
        Database.ungetDBI();
        LocalManagement m = new LocalManagement(p);
        // A role name unique per run, so no earlier role of the same name can interfere.
        String role = "gui-test-" + System.nanoTime();
        m.addRole(role);
        LocalManagementGUI gui = new LocalManagementGUI(m, null, p);

        VisitenKarte vk = new VisitenKarte();
        Properties values = new Properties();
        values.setProperty("#user.name.family", "Musterfrau");
        values.setProperty("#user.home-info.postal.city", "Musterstadt");
        vk.set(values);
        vk.setAllowed("#user.home-info.postal.city", true);
        String[][] rules = m.getRules(role);
        // Changes row 0, column 2 of the role's rules, so the stored table differs from the
        // default one.
        rules[0][2] = "idman.rules.PseudonymProvider.getRolePseudonym";
        Editor e = new Editor(vk, rules, new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB),
                              role, true);
        File icon = LocalManagementGUI.icon(role);
        try {
            gui.store(role, e, vk);
            // The icon is written as an image that keeps the editor picture's 64-pixel width.
            assertEquals(64, ImageIO.read(icon).getWidth());
        } finally {
            icon.delete();
        }
        assertArrayEquals(e.getRules(), m.getRules(role));
        // The expected released set also holds the postal code, although vk marks only the city as
        // allowed.
        assertEquals(Set.of("#user.home-info.postal.city", "#user.home-info.postal.postalcode"),
                     m.getReleased(role));
        assertEquals("Musterfrau",
                     new String(m.getOwnData().get("#user.name.family").getValue()));

        values.setProperty("#user.name.family", "Beispiel"); // a changed value ends the old one
        vk.set(values);
        gui.store(role, e, vk);
        assertEquals("Beispiel", new String(m.getOwnData().get("#user.name.family").getValue()));
        // Both the old value and the new one stay in the store as two rows for the field.
        assertTrue(Database.getDBI(p).selectDataField("#user.name.family").length == 2);
    }
}
