/*
 * Stand-in for the identity manager's window (idman.gui.LocalManagementGUI).
 */
package idman.gui;

import idman.mngt.impl.LocalManagement;

import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class LocalManagementGUI extends JPanel {
    public LocalManagementGUI(LocalManagement m, JFrame frame, Properties p) {
    }
}
