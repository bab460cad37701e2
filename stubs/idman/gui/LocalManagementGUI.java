/*
 * Stand-in for the identity manager's window (idman.gui.LocalManagementGUI): the roles of the
 * proxy's store, and the project's GUI parts to edit them (Editor with VisitenKarte in an
 * OkCancelFrame), to make a browser profile (Profiler) and to show AboutDialog.
 */
package idman.gui;

import idman.mngt.impl.LocalManagement;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import psman.data.DataField;
import psman.data.Role;
import tallanex.proxy.gui.AboutDialog;
import tallanex.proxy.gui.Editor;
import tallanex.proxy.gui.OkCancelFrame;
import tallanex.proxy.gui.OkFrame;
import tallanex.proxy.gui.Profiler;
import tallanex.proxy.gui.VisitenKarte;

public class LocalManagementGUI extends JPanel {
    private final LocalManagement m;
    private final JFrame frame;
    private final Properties settings;
    private final DefaultListModel<String> roles = new DefaultListModel<>();
    private final JList<String> list = new JList<>(roles);

    public LocalManagementGUI(LocalManagement m, JFrame frame, Properties p) throws Exception {
        this.m = m;
        this.frame = frame;
        this.settings = p;
        setLayout(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        buttons.add(button("NEW_ROLE", this::newRole));
        buttons.add(button("EDIT_ROLE", this::editRole));
        buttons.add(button("CREATE_PROFILE", this::createProfile));
        buttons.add(button("ABOUT", () -> new AboutDialog(frame, true).setVisible(true)));
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        add(east, BorderLayout.EAST);
        refresh();
    }

    private static String text(String key) {
        return ResourceBundle.getBundle("tallanex/proxy/gui/language").getString(key);
    }

    private JButton button(String key, Runnable action) {
        JButton b = new JButton(text(key));
        b.addActionListener(e -> {
            try {
                action.run();
            } catch (RuntimeException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), text("ERROR"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        });
        return b;
    }

    private void refresh() throws Exception {
        roles.clear();
        for (Role r : idman.dbi.Database.getDBI(m.settings).selectRole())
            roles.addElement(r.getName());
    }

    private void newRole() {
        String name = JOptionPane.showInputDialog(this, text("ROLE_NAME"));
        if (name == null || name.trim().equals("") || roles.contains(name.trim())) return;
        try {
            m.addRole(name.trim());
            refresh();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString(), e);
        }
    }

    /** The role's icon file, shown by the role page as idm/<role>.png. */
    static File icon(String role) {
        return new File("proxy/Jigsaw/WWW/idm", role + ".png");
    }

    private void editRole() {
        String role = list.getSelectedValue();
        if (role == null) return;
        try {
            VisitenKarte vk = new VisitenKarte();
            Properties own = new Properties();
            for (DataField d : m.getOwnData().values())
                own.setProperty(d.getName(), new String(d.getValue()));
            vk.set(own);
            for (String name : m.getReleased(role)) vk.setAllowed(name, true);
            BufferedImage image = icon(role).exists() ? ImageIO.read(icon(role)) : null;
            Editor e = new Editor(vk, m.getRules(role), image, role, true);
            new OkCancelFrame(e, role, () -> store(role, e, vk)).setVisible(true);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString(), e);
        }
    }

    /** OK in the role's editor: its rules, icon, personal data and releases. */
    void store(String role, Editor e, VisitenKarte vk) {
        try {
            m.setRules(role, e.getRules());
            if (e.getRoleIcon() != null) ImageIO.write(e.getRoleIcon(), "png", icon(role));
            Properties values = vk.get();
            m.setOwnData(values);
            Set<String> released = new TreeSet<>();
            for (String name : values.stringPropertyNames())
                if (vk.allowed(name)) released.add(name);
            m.setReleased(role, released);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.toString(), text("ERROR"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    private void createProfile() {
        String role = list.getSelectedValue();
        if (role == null) return;
        String browser = settings.getProperty("mngt.browser",
                                              System.getProperty("mngt.browser", "mozilla"));
        boolean done;
        try {
            done = Profiler.createProfile(browser, System.getProperty("user.home"), role);
        } catch (Exception e) {
            done = false;
        }
        new OkFrame(new JLabel(text(done ? "PROFILE_CREATED" : "PROFILE_NOT_CREATED") + " "
                               + role), text("CREATE_PROFILE"), () -> { }).setVisible(true);
    }
}
