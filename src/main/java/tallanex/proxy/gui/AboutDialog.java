/*
 * Shows an about box with a logo at the top, an OK button at the bottom and, in the centre, three
 * tabs holding developer credits, acknowledgements and the licence text. The constructor builds
 * every component through initComponents and then resets the background of the three tabs. The
 * window title and the tab titles come from the tallanex/proxy/gui/language resource bundle, so a
 * missing bundle or key makes construction throw. The OK button and the window's close box both
 * end in the same private closeDialog, which hides and disposes the dialog.
 */
package tallanex.proxy.gui;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class AboutDialog extends JDialog {

  public AboutDialog(Frame parent,boolean modal) {
    super(parent,modal);
    initComponents();

    // This must follow initComponents, because tabs 0, 1 and 2 are only added there and an earlier
    // call would throw IndexOutOfBoundsException; a null background makes each tab fall back to
    // the tabbed pane's own colour.
    jTabbedPane1.setBackgroundAt(0,null);
    jTabbedPane1.setBackgroundAt(1,null);
    jTabbedPane1.setBackgroundAt(2,null);
  }

  /**
   * Fills the content pane's BorderLayout with the logo label in NORTH, the button panel in SOUTH
   * and the tabbed pane in CENTER, and gives every component the same RGB colour (201, 216, 239).
   */
  private void initComponents() {
    jLabel1 = new javax.swing.JLabel();
    jPanel3 = new javax.swing.JPanel();
    jButton1 = new javax.swing.JButton();
    jTabbedPane1 = new javax.swing.JTabbedPane();
    jPanel4 = new javax.swing.JPanel();
    jLabel2 = new javax.swing.JLabel();
    jPanel1 = new javax.swing.JPanel();
    jLabel3 = new javax.swing.JLabel();
    jPanel2 = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    jTextArea1 = new javax.swing.JTextArea();

    setTitle(ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("ABOUT"));
    setBackground(new java.awt.Color(201, 216, 239));
    setName("AboutDialog");
    setResizable(false);
    // Sends the close box through closeDialog, so closing the window does the same
    // hide-and-dispose as pressing OK.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    }
    );

    jLabel1.setBackground(new java.awt.Color(201, 216, 239));
    jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    // The logo is resolved from the classpath root, so the image has to be packaged alongside the
    // classes.
    jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tallanex/drim_logo.png")));
    jLabel1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    // A JLabel is not opaque by default, so without this its background colour would not be
    // painted.
    jLabel1.setOpaque(true);
    getContentPane().add(jLabel1, java.awt.BorderLayout.NORTH);

    jPanel3.setBackground(new java.awt.Color(201, 216, 239));
    jButton1.setBackground(new java.awt.Color(201, 216, 239));
    jButton1.setText("OK");
    jButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButton1ActionPerformed(evt);
      }
    }
    );

    jPanel3.add(jButton1);

    getContentPane().add(jPanel3, java.awt.BorderLayout.SOUTH);

    jTabbedPane1.setBackground(new java.awt.Color(201, 216, 239));
    // Equal minimum, maximum and preferred sizes pin the tabs to 460 by 222 pixels whatever their
    // content, so the long licence text scrolls instead of growing the window.
    jTabbedPane1.setMaximumSize(new java.awt.Dimension(460, 222));
    jTabbedPane1.setMinimumSize(new java.awt.Dimension(460, 222));
    jTabbedPane1.setPreferredSize(new java.awt.Dimension(460, 222));
    jTabbedPane1.setOpaque(true);
    jPanel4.setLayout(new java.awt.BorderLayout());

    jPanel4.setBackground(new java.awt.Color(201, 216, 239));
    jPanel4.setMaximumSize(new java.awt.Dimension(460, 222));
    jLabel2.setBackground(new java.awt.Color(201, 216, 239));
    jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    // HTML text lets the label break lines with <br>, and centre alignment keeps the block in the
    // middle of the tab.
    jLabel2.setText(
      "<html><body>\n" +
      "Peter Sample<br>\n" +
      "Maria Example<br>\n" +
      "<br>\n" +
      "E-Mail: contact@project.example<br>\n" +
      "http://project.example\n" +
      "</body></html>\n\n"
    );
    jLabel2.setMaximumSize(new java.awt.Dimension(460, 222));
    jLabel2.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
    jPanel4.add(jLabel2, java.awt.BorderLayout.CENTER);

    jTabbedPane1.addTab(ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("DEVELOPERS"), jPanel4);

    jPanel1.setLayout(new java.awt.BorderLayout());

    jPanel1.setBackground(new java.awt.Color(201, 216, 239));
    jPanel1.setMaximumSize(new java.awt.Dimension(460, 222));
    jLabel3.setBackground(new java.awt.Color(201, 216, 239));
    jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabel3.setText(
      "<html><body>\n" +
      "Anna Fischer, \n" +
      "Bernd Keller<br>\n" +
      "Carla Lang, \n" +
      "Dieter Vogel<br>\n" +
      "<br>\n" +
      "Eva Roth, \n" +
      "Frank Berg<br>\n" +
      "Greta Horn\n" +
      "</body></html>\n"
    );
    jLabel3.setMaximumSize(new java.awt.Dimension(460, 222));
    jPanel1.add(jLabel3, java.awt.BorderLayout.CENTER);

    jTabbedPane1.addTab(ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("TANKS_TO"), jPanel1);

    jPanel2.setLayout(new java.awt.BorderLayout());

    jPanel2.setBackground(new java.awt.Color(201, 216, 239));
    jPanel2.setMaximumSize(new java.awt.Dimension(460, 222));
    jPanel2.setPreferredSize(new java.awt.Dimension(460, 222));
    jScrollPane1.setBackground(new java.awt.Color(201, 216, 239));
    jScrollPane1.setBorder(null);
    jScrollPane1.setMaximumSize(new java.awt.Dimension(460, 222));
    jScrollPane1.setPreferredSize(new java.awt.Dimension(460, 222));
    jTextArea1.setBackground(new java.awt.Color(201, 216, 239));
    // The licence is read-only and sits in a scroll pane, so it can be scrolled and selected but
    // not changed.
    jTextArea1.setEditable(false);
    jTextArea1.setText(
      "IDMAN is covered by the following licence: \n" +
      "\n" +
      "Copyright \u00a9 2001-2002 Peter Sample, IDM Team\n" +
      "Copyright \u00a9 2003 Peter Sample, Maria Example, DRIM Team\n" +
      "All rights reserved.\n" +
      "\n" +
      "Redistribution and use in source and binary forms, with or without\n" +
      "modification, are permitted provided that the following conditions\n" +
      "are met:\n" +
      "1. Redistributions of source code must retain the above copyright\n" +
      "   notice, this list of conditions and the following disclaimer.\n" +
      "2. Redistributions in binary form must reproduce the above copyright\n" +
      "   notice, this list of conditions and the following disclaimer in the\n" +
      "   documentation and/or other materials provided with the distribution.\n" +
      "\n" +
      "THIS SOFTWARE IS PROVIDED BY THE AUTHOR AND CONTRIBUTORS ``AS IS'' AND\n" +
      "ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE\n" +
      "IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE\n" +
      "ARE DISCLAIMED.  IN NO EVENT SHALL THE AUTHOR OR CONTRIBUTORS BE LIABLE\n" +
      "FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL\n" +
      "DAMAGES (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS\n" +
      "OR SERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION)\n" +
      "HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT\n" +
      "LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY\n" +
      "OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF\n" +
      "SUCH DAMAGE.\n" +
      "\n"
    );
    // A 2-pixel empty border keeps the text off the scroll pane's edges.
    jTextArea1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(2, 2, 2, 2)));
    jScrollPane1.setViewportView(jTextArea1);
    jPanel2.add(jScrollPane1, java.awt.BorderLayout.CENTER);

    jTabbedPane1.addTab(ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("LICENCE"), jPanel2);

    getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

    // Sizes the dialog from the preferred sizes set above, which makes the centre area 460 by 222
    // pixels plus the logo and button rows.
    pack();
  }

  private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
    closeDialog();
  }

  /** Closes the dialog */
  final void closeDialog(java.awt.event.WindowEvent evt) {
    closeDialog();
  }

  /**
   * Hiding the dialog ends a blocking modal show() and returns control to its caller, and dispose
   * then releases the window's native resources.
   */
  private void closeDialog() {
    setVisible(false);
    dispose();
  }

  /**
   * Opens the dialog modally on a frame that is never shown and only acts as owner, so show()
   * blocks until the dialog is closed.
   */
  public static void main(String args[]) {
    new AboutDialog(new JFrame(),true).show();
  }

  /**
   * Every component field is assigned only in initComponents and stays null until that method
   * runs.
   */
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JButton jButton1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JTextArea jTextArea1;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JTabbedPane jTabbedPane1;

}
