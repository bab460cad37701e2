/*
 * Builds a Swing panel for editing one role: it shows the role name read-only, a 64x64 role icon
 * the user can replace from an image file, the given VisitenKarte in the lower area, and three
 * radio buttons that choose which pseudonym action the first rule uses. The constructor matches
 * the incoming rule table against a fixed three-row pattern in determine and preselects the
 * matching button. Every later button change runs selectRules, which swaps in an edited copy of
 * the table. Callers read the results back through getRules, getRoleIcon and getRoleName after the
 * panel has been shown, as main does with a confirm dialog.
 */
package tallanex.proxy.gui;

import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Editor extends javax.swing.JPanel {

	/**
	 * When true, the icon chooser prints its start directory and the approve click to the console.
	 */
	public static boolean debug = false;

	protected VisitenKarte vk = null;
	/**
	 * Rule table as rows of strings; row 0, column 2 holds the pseudonym action name that the
	 * radio buttons edit. selectRules replaces this array rather than changing it in place.
	 */
	protected String[][] ruleset = null;
	/**
	 * Stays null when the constructor got null and no file has been chosen since; it is set to the
	 * loaded or rescaled image after each successful choice.
	 */
	protected BufferedImage 	roleImage;
	protected ImageIcon 		roleIcon;
	
	/**
	 * Once any button event has fired, this is a fresh copy, so the array passed to the
	 * constructor is left unchanged.
	 */
	public String[][] getRules() {return ruleset;}
	public BufferedImage getRoleIcon()	{return roleImage;}
	
	/**
	 * Start folder for the icon chooser, roleicons under the working directory; each dialog run
	 * stores the folder the user ended in.
	 */
	private File currentDir = 
		new File(System.getProperty("user.dir"), "roleicons");

	/**
	 * respectRoles enables the three radio buttons; when it is false, selectRules ignores them and
	 * the rule table keeps its action.
	 */
	public Editor(
		VisitenKarte vk, 
		String[][] ruleset,
		BufferedImage roleImage,
		String RoleName,
		boolean respectRoles
	) {
		this.roleImage  = roleImage;
		// Only the local parameter is replaced here, so the button shows a blank 64x64 image while
		// the roleImage field stays null.
		if (roleImage == null) 
			roleImage   = new BufferedImage (64,64,BufferedImage.TYPE_INT_RGB);
		// roleIcon has no initializer, so this check passes on every construction.
		if (this.roleIcon == null)
			this.roleIcon =  new ImageIcon (roleImage);
		initComponents();
		jPanel2.add(vk);
		// determine runs on the parameter and returns an index into actions, or -1 if the table
		// does not fit the pattern.
		int ruleCase = determine(ruleset);
		// Assigned before the buttons are selected below, because setSelected fires item events
		// and their handler selectRules copies this.ruleset; with the field still null, that copy
		// would throw NullPointerException.
		this.ruleset = ruleset;
		eachButton.setEnabled(respectRoles);
		allButton.setEnabled(respectRoles);
		neverButton.setEnabled(respectRoles);
		
		// Maps the action index to a button: 0 (transaction) selects never, 3 (role relation)
		// selects each website, and 4 (role) selects all websites. 1, 2 and -1 leave all three
		// unselected. Example: main's table has getTransactionPseudonym in row 0, so determine
		// gives 0 and never is selected.
		switch (ruleCase) {
			case 0:
				neverButton.setSelected(true);
				break;
			case 3:
				eachButton.setSelected(true);
				break;
			case 4:
				allButton.setSelected(true);
				break;
		}
		nameField.setText(RoleName);
		roleIconButton.setIcon(roleIcon);
		// Made read-only, so getRoleName returns the name given here.
		nameField.setEditable(false);
	}
	
	/**
	 * jPanel1 fills column 0 over three rows and holds the name row, two labels and the radio
	 * buttons. The select button sits at column 1, row 1. jPanel2 spans three columns below and
	 * has both weights, so it takes the spare space.
	 */
	private void initComponents() {				
		buttonGroup1 = new javax.swing.ButtonGroup();
		jPanel1 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		nameField = new javax.swing.JTextField();
		jLabel3 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		eachButton = new javax.swing.JRadioButton();
		allButton = new javax.swing.JRadioButton();
		neverButton = new javax.swing.JRadioButton();
		roleIconChangeButton1 = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		roleIconButton = new javax.swing.JButton();
		
	//======== this ========
		setLayout(new java.awt.GridBagLayout());
	//======== jPanel1 ========
		jPanel1.setLayout(new java.awt.GridBagLayout());
	//---- jLabel1 ----
		jLabel1.setText(java.util.ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("Name_der_Rolle"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel1.add(jLabel1, gridBagConstraints);

	//---- nameField ----
		nameField.setText("jTextField1");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel1.add(nameField, gridBagConstraints);

	//---- jLabel3 ----
		jLabel3.setText(java.util.ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("rolename_privacy_desription"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 2;
		jPanel1.add(jLabel3, gridBagConstraints);

	//---- jLabel2 ----
		jLabel2.setText(java.util.ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("Your_actions_and_data_can_be_linked_for_this_role"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(25, 5, 5, 5);
		jPanel1.add(jLabel2, gridBagConstraints);

	//---- eachButton ----
		buttonGroup1.add(eachButton);
		eachButton.setText(java.util.ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("by_each_website_separately"));
		// Each radio listener reacts to both SELECTED and DESELECTED events, so one click can call
		// selectRules twice. That does no harm, because selectRules rebuilds its result from the
		// current button state.
		eachButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				eachButtonItemStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		// The 35-pixel left inset indents the radio buttons under jLabel2.
		gridBagConstraints.insets = new Insets(0, 35, 5, 5);
		jPanel1.add(eachButton, gridBagConstraints);

	//---- allButton ----
		buttonGroup1.add(allButton);
		allButton.setText(java.util.ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("by_all_websites"));
		allButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				allButtonItemStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 35, 5, 5);
		jPanel1.add(allButton, gridBagConstraints);

	//---- neverButton ----
		buttonGroup1.add(neverButton);
		neverButton.setText(java.util.ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("never"));
		neverButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				neverButtonItemStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 35, 5, 5);
		jPanel1.add(neverButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 10.0;
		add(jPanel1, gridBagConstraints);

	//---- roleIconChangeButton1 ----
		roleIconChangeButton1.setText(java.util.ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("SELECT_ROLE_ICON"));
		roleIconChangeButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				roleIconChangeButton1ActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		add(roleIconChangeButton1, gridBagConstraints);

	//======== jPanel2 ========
		jPanel2.setLayout(new java.awt.BorderLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.weighty = 10.0;
		add(jPanel2, gridBagConstraints);

	//---- roleIconButton ----
		roleIconButton.setMinimumSize(new java.awt.Dimension(60, 60));
		roleIconButton.setPreferredSize(new java.awt.Dimension(60, 60));
		roleIconButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				roleIconButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		add(roleIconButton, gridBagConstraints);
	}

	/**
	 * Clicking the icon itself opens the same chooser as the select button.
	 */
	private void roleIconButtonActionPerformed(ActionEvent evt) {
		roleIconChangeButton1ActionPerformed(evt);		
	}


	private void neverButtonItemStateChanged(ItemEvent evt) {
		selectRules();
				
	}

	private void allButtonItemStateChanged(ItemEvent evt) {
		selectRules();
				
	}

	private void eachButtonItemStateChanged(ItemEvent evt) {
		selectRules();
				
	}

	/**
	 * On an approved choice, it loads the file with ImageIO, rescales it to 64x64 if needed, and
	 * installs it as roleImage, roleIcon and the button icon. Any failure shows an error dialog
	 * and leaves the old icon in place.
	 */
	private void roleIconChangeButton1ActionPerformed(ActionEvent evt) {                                                      
		
		// 1st step, select file		
		
				JFileChooser jfc = new JFileChooser();
				jfc.addChoosableFileFilter(new ImageFileFilter(this));
				// Turning off the accept-all filter leaves ImageFileFilter as the only filter, so
				// only folders and gif, jpeg, jpg or png names are listed.
				jfc.setAcceptAllFileFilterUsed(false);			
				jfc.setDialogTitle(ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("SELECT_ROLE_ICON"));				
				jfc.setDialogType(JFileChooser.CUSTOM_DIALOG);								
				jfc.setMultiSelectionEnabled(false);
				jfc.setCurrentDirectory(currentDir);
				jfc.setAccessory(new ImagePreview(jfc));
				
				if (debug) System.err.println(jfc.getCurrentDirectory());
								
				// showDialog blocks until the user approves or cancels; the SELECT text labels the
				// approve button.
				int ret=jfc.showDialog(this, ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("SELECT"));						
				
 				if (ret == JFileChooser.APPROVE_OPTION) {
 					
 					// 2nd step, load file

                    if (debug)
                    	System.out.println("Icon selection: Approve Button pressed");
                    File file = jfc.getSelectedFile();
					BufferedImage tmpImage;
					boolean imageOK = false;
					
					if (file != null) {
		
						try { 
							// ImageIO.read returns null when no installed reader understands the
							// file and throws IOException when the file cannot be read; both cases
							// end with imageOK false.
							tmpImage = ImageIO.read(file);
		
							// 3rd step, check size and generate scaled one if it differs
							
							if (tmpImage != null) {
								// An image of any other size is redrawn into a new 64x64 image
								// with separate x and y scale factors, so the aspect ratio is not
								// kept. Example: a 128x32 image gets factors 0.5 and 2.0 and fills
								// the square exactly. A 64x64 image is kept as read.
								if (	tmpImage.getWidth() != 64
									|| tmpImage.getHeight() != 64
								) {								
				
									// TYPE_INT_RGB has no alpha channel and starts black, so
									// transparent areas of the source come out black.
									BufferedImage scaledImage = new BufferedImage (
										64, 64, BufferedImage.TYPE_INT_RGB
									);
					    			Graphics2D g2d = (Graphics2D)scaledImage.getGraphics();
						    		g2d.scale(
					    				64.0/tmpImage.getWidth(), 
					    				64.0/tmpImage.getHeight()
							    	);
	    							g2d.drawImage(tmpImage,0,0,new JFrame());
					    			g2d.dispose();
					    			tmpImage = scaledImage;
								} 
					
								roleImage = tmpImage;
								roleIcon  = new ImageIcon(roleImage);
								roleIconButton.setIcon(roleIcon);
								roleIconButton.invalidate();
								roleIconButton.repaint();
								imageOK = true;
							} 
						} catch (IOException ioe) {
							// unreadable file, reported below
						} 
					}
						
					// Reached when the file is null, unreadable or not decodable.
					if (!imageOK) {
						JOptionPane.showMessageDialog(
							this, 
							ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("ERROR_READING_ICON"),
							ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("ERROR"),						    						
							JOptionPane.ERROR_MESSAGE
						);
					}
				}		
								
				
				// Runs after both approve and cancel, so the next dialog opens in the last folder
				// visited.
				currentDir = jfc.getCurrentDirectory();			
				
		
	}                                                     

	public String getRoleName() {
		return nameField.getText();
	}
	// Variables declaration - do not modify                     
	private javax.swing.JRadioButton allButton;
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JRadioButton eachButton;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JTextField nameField;
	private javax.swing.JRadioButton neverButton;
	private javax.swing.JButton roleIconButton;
	private javax.swing.JButton roleIconChangeButton1;
	// End of variables declaration                   

		protected String[] actions = new String[]{
		"idman.rules.PseudonymProvider.getTransactionPseudonym",
		"idman.rules.PseudonymProvider.getRelationPseudonym",
		"idman.rules.PseudonymProvider.getPersonalPseudonym",
		"idman.rules.PseudonymProvider.getRoleRelationPseudonym",
		"idman.rules.PseudonymProvider.getRolePseudonym"
	};

	/**
	 * Copies every row into new arrays, writes the action of the enabled, selected button into row
	 * 0, column 2, and then swaps the field to the copy. Each website writes actions[3], all
	 * websites writes actions[4], and never writes actions[0]. With every button disabled, the
	 * copy matches the old table.
	 */
	private void selectRules() {
		
		String[][] newRules = new String[ruleset.length][];
		
		for (int i=0;i<newRules.length;i++) {
			// Each row is copied at its own length, so rows of different lengths keep their shape.
			newRules[i] = new String[ruleset[i].length];
			System.arraycopy(ruleset[i],0,newRules[i],0,newRules[i].length);
		}
		
		if (eachButton.isEnabled()&&eachButton.isSelected()) {
			newRules[0][2] = actions[3];
		} else if (allButton.isEnabled()&&allButton.isSelected()) {
			newRules[0][2] = actions[4];
		} else if (neverButton.isEnabled()&&neverButton.isSelected()) {
			newRules[0][2] = actions[0];
		} 
		 
		ruleset = newRules;
	}

	// Returns the index of the pseudonym action used by the rule set,
	// or -1 if the rule set does not match the expected layout.
	private int determine(String[][] ruleset) {

		// A null cell in the blueprint matches anything; every other cell must equal the rule's
		// string exactly. Row 0, column 2 is null here, so any action passes this check and is
		// looked up in actions afterwards.
		String[][] blueprint = new String[][] {
			new String[] { null, "idman.rules.AllwaysTrue", null, null },
			new String[] { null, "idman.rules.ValidPseudonym", "ACCEPT",null },
			new String[] { null, "idman.rules.AllwaysTrue", null, null }
		};
		
		if (ruleset.length != blueprint.length)
			return -1;
			
		for (int i=0;i<ruleset.length;i++) {
			// The loop uses the rule row's own length against the four-wide blueprint, so each row
			// may have at most four cells.
			for (int j=0;j<ruleset[i].length;j++) {
				if (
					(blueprint[i][j]!=null) 
				&& 
					(!blueprint[i][j].equals(ruleset[i][j]))
				) 
					return -1;
			}
		}
		
		// Example: row 0 holding getRolePseudonym matches actions[4] and returns 4, and an action
		// not in the list returns -1. Row 0 needs at least three cells for this lookup.
		for (int i=0;i<actions.length;i++)
			if (actions[i].equals(ruleset[0][2])) return i;
				
		return -1;
	}
	
	
	/**
	 * Shows the editor in an OK/Cancel dialog, using a table that fits the blueprint and the icon
	 * loaded from /proxy/Anonym.png on the classpath. respectRoles is false, so never is selected
	 * but disabled.
	 */
	public static void main(String[] args) {
		
		String[][] ruleset = new String[][] {
			new String[] { "Dummy", "idman.rules.AllwaysTrue", "idman.rules.PseudonymProvider.getTransactionPseudonym","N/A" },
			new String[] { "Dummy", "idman.rules.ValidPseudonym", "ACCEPT","N/A" },
			new String[] { "Dummy","idman.rules.AllwaysTrue", "REJECT","N/A" },
		};
		
		VisitenKarte vk = new VisitenKarte();
		try {
			Editor e = new Editor(
				vk, 
				ruleset, 
				ImageIO.read(
					vk.getClass().getResource("/proxy/Anonym.png")
				),
				"main(String[] args)",
				false
			);

			JOptionPane.showConfirmDialog(null,e,"main(String[] args)",JOptionPane.OK_CANCEL_OPTION);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// System.exit ends the process whether or not Swing threads are still running.
		System.exit(0);
	}
}
