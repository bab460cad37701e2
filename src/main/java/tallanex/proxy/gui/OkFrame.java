/*
 * Wraps a caller's component in a padded center panel of a top-level window with a single OK
 * button below. Pressing OK disables the button, runs the given Runnable and closes the window.
 * The frame is packed but not shown.
 */
package tallanex.proxy.gui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

public class OkFrame extends javax.swing.JFrame implements ActionListener {
	public OkFrame(
		JComponent content,
		String title,
		Runnable action
	) {
		setTitle(title);
		initComponents();
		jPanel2.add(content);
		okButton.addActionListener(this);
		okAction = action;
		pack();
	}

	private void initComponents() {
		jPanel1 = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();

	//======== jPanel1 ========

	//---- okButton ----
		okButton.setText(java.util.ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("Ok"));
		jPanel1.add(okButton);


		getContentPane().add(jPanel1, "South");

	//======== jPanel2 ========
		jPanel2.setLayout(new java.awt.BorderLayout());

		jPanel2.setBorder(new EmptyBorder(new Insets(2, 2, 2, 2)));
		getContentPane().add(jPanel2, "Center");

		pack();
	}

	protected Runnable okAction = null;
	// Variables declaration - do not modify 
	private javax.swing.JPanel jPanel2;
	private javax.swing.JButton okButton;
	private javax.swing.JPanel jPanel1;
	// End of variables declaration 

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		// okButton is the only source this frame registers. A null or throwing action stops the
		// handler before dispose.
		if (src==okButton) {
			okButton.setEnabled(false);
			okAction.run();
		} 
		dispose();		
	}
}
