/*
 * Shows a person's contact data in a Swing panel, both as an editable form and as a rendered
 * business card, and records for each value whether it may be released. Data comes in through
 * set(Properties) under keys such as #user.name.given and goes out through get(), which builds a
 * fresh Properties from the widgets. allowed and setAllowed read and write the release toggles
 * under the same keys. A CardLayout switches between an "edit" card of fields and toggles and a
 * "show" card of labels, and updateView copies field text into those labels and hides each label
 * whose toggle is off. The lock button enables or disables all input widgets together.
 */
package tallanex.proxy.gui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Die Visitenkarte zum Anzeigen und bearbeiten.
 * Jede Editierbares Feld besitzt einen ToggleButton um die Freigabe zu genehmigen oder
 * zu verbergen.
 */

public class VisitenKarte
    extends JPanel {

  /**
   * Beschreibungstext ueber der Visitenkarte; welcher Text angezeigt wird,
   * haengt davon ab, ob die Werte gerade geaendert werden koennen.
   */
  private String vcDescription;

  /**
   * Builds the widgets, replaces the salutation choices with localized texts, then sets the first
   * toggle tooltips. setVcDescription must run before initComponents, because initComponents
   * copies vcDescription into the heading label; called later, the label would start with null
   * text.
   */
  public VisitenKarte() {
    setVcDescription(false);
    initComponents();
    // Each original combo entry is a bundle key, for example LEER. It is looked up in the language
    // bundle, so afterwards the combo holds display strings. A key absent from the bundle makes
    // getString throw MissingResourceException and aborts construction.
    ComboBoxModel cbm = this.prefix.getModel();
    Object[] data = new Object[cbm.getSize()];
    // Index i of the new array holds the translation of entry i, so the five salutations keep
    // their order.
    for (int i = 0; i < data.length; i++) {
      data[i] = ResourceBundle.getBundle("tallanex/proxy/gui/language").getString( (String)
          cbm.getElementAt(i));
    }
    // A DefaultComboBoxModel built from a non-empty array selects its first element, so the combo
    // again starts on the first salutation.
    this.prefix.setModel(new DefaultComboBoxModel(data));
    // Runs after initComponents because it reads the selection state of the toggles created there.
    // No toggle is selected at this point, so each one gets the stop-sign tooltip.
    initToolTips();
  }

  /**
   * Holds the last Properties passed to set. It starts empty and each set call replaces it rather
   * than merging into it. get builds its own local object and never reads this field.
   */
  Properties p = new Properties();

  /**
   * Setzt die Daten der Visitenkarte.
   * @param p aktuelle Properties.
   */
  public void set(Properties p) {
    // Keeps a reference to the caller's object, not a copy.
    this.p = p;
    // Each lookup defaults to the empty string. A key absent from p therefore clears the matching
    // field instead of leaving its previous or placeholder text.
    department.setText(p.getProperty("#user.department", ""));
    // The combo is not editable, and JComboBox keeps its current selection when asked to select a
    // value that is not one of its entries. For example, the value "Dipl.-Inf." used in main, or
    // the empty default, leaves the previous salutation selected.
    prefix.setSelectedItem(p.getProperty("#user.name.prefix", ""));
    given.setText(p.getProperty("#user.name.given", ""));
    family.setText(p.getProperty("#user.name.family", ""));
    // This prefix is shared by the six business keys and is then reassigned for the six home keys;
    // both groups use identical suffixes.
    String s = "#user.business-info.";
    business_loccode.setText(p.getProperty(s + "telecom.telephone.loccode", ""));
    business_number.setText(p.getProperty(s + "telecom.telephone.number", ""));
    business_email.setText(p.getProperty(s + "online.email", ""));
    business_street.setText(p.getProperty(s + "postal.street", ""));
    business_postalcode.setText(p.getProperty(s + "postal.postalcode", ""));
    business_city.setText(p.getProperty(s + "postal.city", ""));
    s = "#user.home-info.";
    home_loccode.setText(p.getProperty(s + "telecom.telephone.loccode", ""));
    home_number.setText(p.getProperty(s + "telecom.telephone.number", ""));
    home_email.setText(p.getProperty(s + "online.email", ""));
    home_street.setText(p.getProperty(s + "postal.street", ""));
    home_postalcode.setText(p.getProperty(s + "postal.postalcode", ""));
    home_city.setText(p.getProperty(s + "postal.city", ""));
    // Copies the newly filled fields into the show-card labels and reapplies the visibility rules
    // of the release toggles.
    updateView();
    updateIcons();
  }

  /**
   * Get the data to generate a new profile
   * @return a new profile with the data of the vistite card
   */
  public Properties get() {
    // Builds a new Properties with all 16 keys from the current widget contents, whether the lock
    // is open or not. The release toggles are not consulted here; allowed(name) reports them key
    // by key. An empty field yields an empty-string value, not an absent key. This local p hides
    // the field of the same name.
    Properties p = new Properties();
    p.setProperty("#user.department", department.getText());
    // Stores the displayed, localized salutation, not the bundle key it was created from.
    p.setProperty("#user.name.prefix", (String) prefix.getSelectedItem());
    p.setProperty("#user.name.given", given.getText());
    p.setProperty("#user.name.family", family.getText());
    // Each prefix is combined with the same six suffixes for the business and home groups,
    // mirroring set.
    String s = "#user.business-info.";
    p.setProperty(s + "telecom.telephone.loccode", business_loccode.getText());
    p.setProperty(s + "telecom.telephone.number", business_number.getText());
    p.setProperty(s + "online.email", business_email.getText());
    p.setProperty(s + "postal.street", business_street.getText());
    p.setProperty(s + "postal.postalcode", business_postalcode.getText());
    p.setProperty(s + "postal.city", business_city.getText());
    s = "#user.home-info.";
    p.setProperty(s + "telecom.telephone.loccode", home_loccode.getText());
    p.setProperty(s + "telecom.telephone.number", home_number.getText());
    p.setProperty(s + "online.email", home_email.getText());
    p.setProperty(s + "postal.street", home_street.getText());
    p.setProperty(s + "postal.postalcode", home_postalcode.getText());
    p.setProperty(s + "postal.city", home_city.getText());
    return p;
  }

  /**
   * Get all values of the visitecard inclusive the not allowed ones.
   * @return the modified profile
   */
  public Properties getAll() {
    // Delegates to get, so both methods return an equal, freshly built 16-key Properties in which
    // the release toggles play no part.
    return get();
  }

  /**
   * return whether an attribute should be allowed to sent
   * @param name name of the attribute
   * @return true, if it should be allowed
   */
  public boolean allowed(String name) {
    // Compares name with each of the 16 keys in turn and returns the selection state of the
    // matching toggle. A null name throws NullPointerException at this first equals call.
    if (name.equals("#user.department")) {
      return departmentToggle.isSelected();
    }
    else if (name.equals("#user.name.prefix")) {
      return prefixToggle.isSelected();
    }
    else if (name.equals("#user.name.given")) {
      return givenToggle.isSelected();
    }
    else if (name.equals("#user.name.family")) {
      return familyToggle.isSelected();
    }
    else if (name.equals("#user.home-info.telecom.telephone.loccode")) {
      // Local code and number share one telephone toggle, so both keys always report the same
      // answer.
      return home_telephoneToggle.isSelected();
    }
    else if (name.equals("#user.home-info.telecom.telephone.number")) {
      return home_telephoneToggle.isSelected();
    }
    else if (name.equals("#user.home-info.online.email")) {
      return home_emailToggle.isSelected();
    }
    else if (name.equals("#user.home-info.postal.street")) {
      return home_streetToggle.isSelected();
    }
    else if (name.equals("#user.home-info.postal.postalcode")) {
      // Postal code and city both read the city toggle, so they are released or withheld together.
      return home_cityToggle.isSelected();
    }
    else if (name.equals("#user.home-info.postal.city")) {
      return home_cityToggle.isSelected();
    }
    else if (name.equals("#user.business-info.telecom.telephone.loccode")) {
      // Business telephone keys follow the same sharing as the home ones: one toggle for local
      // code and number.
      return business_telephoneToggle.isSelected();
    }
    else if (name.equals("#user.business-info.telecom.telephone.number")) {
      return business_telephoneToggle.isSelected();
    }
    else if (name.equals("#user.business-info.online.email")) {
      return business_emailToggle.isSelected();
    }
    else if (name.equals("#user.business-info.postal.street")) {
      return business_streetToggle.isSelected();
    }
    else if (name.equals("#user.business-info.postal.postalcode")) {
      // Business postal code and city share the business city toggle, as in the home group.
      return business_cityToggle.isSelected();
    }
    else if (name.equals("#user.business-info.postal.city")) {
      return business_cityToggle.isSelected();
    }
    // Reached for any name not listed above, including the bare #user.name group key that
    // setAllowed accepts, so such names are reported as not allowed.
    return false;
  }

  /**
   * set whether an attribute should be allowed to sent
   * @param name name of the attribute
   * @param b set whether the attribute should be allowed
   */
  public void setAllowed(String name, boolean b) {
    // Selects or clears the toggle that belongs to name, and silently ignores names that match
    // nothing. JToggleButton.setSelected fires item and change events but no action event. The
    // tooltip refresh attached to the toggles' action listeners therefore does not run, and the
    // show card keeps its old visibility until updateView is called.
    if (name.equals("#user.department")) {
      departmentToggle.setSelected(b);
    }
    else if (name.equals("#user.name")) {
      prefixToggle.setSelected(b);
      givenToggle.setSelected(b);
      familyToggle.setSelected(b);
    }
    else if (name.equals("#user.name.prefix")) {
      prefixToggle.setSelected(b);
    }
    else if (name.equals("#user.name.given")) {
      givenToggle.setSelected(b);
    }
    else if (name.equals("#user.name.family")) {
      familyToggle.setSelected(b);
    }
    else if (name.equals("#user.home-info.telecom.telephone.loccode")) {
      // Either telephone key writes the one shared toggle, so the last call wins. For example,
      // setAllowed(loccode, true) followed by setAllowed(number, false) leaves both keys reported
      // as not allowed.
      home_telephoneToggle.setSelected(b);
    }
    else if (name.equals("#user.home-info.telecom.telephone.number")) {
      home_telephoneToggle.setSelected(b);
    }
    else if (name.equals("#user.home-info.online.email")) {
      home_emailToggle.setSelected(b);
    }
    else if (name.equals("#user.home-info.postal.street")) {
      home_streetToggle.setSelected(b);
    }
    else if (name.equals("#user.home-info.postal.postalcode")) {
      // Postal code and city write the same city toggle, so setting one also changes what allowed
      // returns for the other.
      home_cityToggle.setSelected(b);
    }
    else if (name.equals("#user.home-info.postal.city")) {
      home_cityToggle.setSelected(b);
    }
    else if (name.equals("#user.business-info.telecom.telephone.loccode")) {
      // The business telephone keys share one toggle, with the same last-call-wins behaviour as
      // the home group.
      business_telephoneToggle.setSelected(b);
    }
    else if (name.equals("#user.business-info.telecom.telephone.number")) {
      business_telephoneToggle.setSelected(b);
    }
    else if (name.equals("#user.business-info.online.email")) {
      business_emailToggle.setSelected(b);
    }
    else if (name.equals("#user.business-info.postal.street")) {
      business_streetToggle.setSelected(b);
    }
    else if (name.equals("#user.business-info.postal.postalcode")) {
      // The business postal code and city share the business city toggle.
      business_cityToggle.setSelected(b);
    }
    else if (name.equals("#user.business-info.postal.city")) {
      business_cityToggle.setSelected(b);
    }
  }

  /**
   * Creates every widget first, then lays out the edit card (jPanel1) and the show card (jPanel2)
   * and adds them under the names "edit" and "show". CardLayout initially shows the first card
   * added, so the panel opens in edit mode. Text fields start disabled and hold their own key
   * names as placeholder text. The show labels are initialized by copying those placeholders.
   */
  private void initComponents() {

    buttonGroup1 = new ButtonGroup();
    jPanel1 = new JPanel();
    jLabel17 = new JLabel();
    jPanel12 = new JPanel();
    lockButton = new JToggleButton();
    jLabel16 = new JLabel();
    jPanel7 = new JPanel();
    jLabel9 = new JLabel();
    prefixToggle = new JToggleButton();
    jLabel12 = new JLabel();
    given = new JTextField();
    givenToggle = new JToggleButton();
    family = new JTextField();
    familyToggle = new JToggleButton();
    prefix = new JComboBox();
    jTabbedPane1 = new JTabbedPane();
    jPanel8 = new JPanel();
    jLabel5 = new JLabel();
    home_loccode = new JTextField();
    home_number = new JTextField();
    home_telephoneToggle = new JToggleButton();
    jLabel13 = new JLabel();
    home_email = new JTextField();
    home_emailToggle = new JToggleButton();
    jSeparator2 = new JSeparator();
    jLabel14 = new JLabel();
    home_street = new JTextField();
    home_streetToggle = new JToggleButton();
    jLabel11 = new JLabel();
    home_postalcode = new JTextField();
    jLabel15 = new JLabel();
    home_city = new JTextField();
    home_cityToggle = new JToggleButton();
    jPanel9 = new JPanel();
    jLabel10 = new JLabel();
    department = new JTextField();
    departmentToggle = new JToggleButton();
    jSeparator1 = new JSeparator();
    jLabel3 = new JLabel();
    business_loccode = new JTextField();
    business_number = new JTextField();
    business_telephoneToggle = new JToggleButton();
    jLabel4 = new JLabel();
    business_email = new JTextField();
    business_emailToggle = new JToggleButton();
    jLabel6 = new JLabel();
    business_street = new JTextField();
    business_streetToggle = new JToggleButton();
    jLabel8 = new JLabel();
    business_postalcode = new JTextField();
    jLabel7 = new JLabel();
    business_city = new JTextField();
    business_cityToggle = new JToggleButton();
    jSeparator3 = new JSeparator();
    jPanel5 = new JPanel();
    jButton1 = new JButton();
    jScrollPane1 = new JScrollPane();
    jTextArea1 = new JTextArea();
    jPanel2 = new JPanel();
    jScrollPane2 = new JScrollPane();
    jTextPane2 = new JTextPane();
    jPanel4 = new JPanel();
    home_streetS = new JLabel();
    home_downS = new JSeparator();
    home_emailS = new JLabel();
    home_eS = new JLabel();
    home_telS = new JLabel();
    home_prefixS = new JLabel();
    jPanel3 = new JPanel();
    home_givenS = new JLabel();
    home_familyS = new JLabel();
    home_slashS = new JPanel();
    home_loccodeS = new JLabel();
    jLabel1 = new JLabel();
    home_numberS = new JLabel();
    home_postS = new JPanel();
    home_postalcodeS = new JLabel();
    home_cityS = new JLabel();
    jPanel10 = new JPanel();
    business_streetS = new JLabel();
    business_downS = new JSeparator();
    business_emailS = new JLabel();
    business_eS = new JLabel();
    business_telS = new JLabel();
    business_prefixS = new JLabel();
    business_upS = new JSeparator();
    business_departmentS = new JLabel();
    business_logoS = new JLabel();
    jPanel11 = new JPanel();
    business_givenS = new JLabel();
    business_familyS = new JLabel();
    business_slashS = new JPanel();
    business_loccodeS = new JLabel();
    jLabel2 = new JLabel();
    business_numberS = new JLabel();
    business_postS = new JPanel();
    business_postalcodeS = new JLabel();
    business_cityS = new JLabel();
    jPanel6 = new JPanel();
    jButton2 = new JButton();
    // With CardLayout the two panels added at the end become alternative views. The card names
    // must match the strings passed to show() in the two button handlers.
    setLayout(new CardLayout());

    // The edit card has a single column ordered by gridy: description 0, explanation text 1, lock
    // row 2, general panel 3, tabbed pane 4, filler 5 and show button 14. GridBagLayout gives
    // unused rows no height, so 14 simply places the button last.
    jPanel1.setLayout(new GridBagLayout());

    jPanel1.setBorder(new EmptyBorder(new Insets(10, 10, 0, 10)));

    // The text is HTML from setVcDescription, which JLabel renders, including the red colour used
    // while the lock is open.
    jLabel17.setText(vcDescription);

    jLabel17.setHorizontalTextPosition(SwingConstants.LEADING);
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    // Weight 1 with horizontal fill lets the heading take the full card width instead of only its
    // preferred width.
    gridBagConstraints1.weightx = 1.0D;
   jPanel1.add(jLabel17, gridBagConstraints1);

   // The closed-lock icon shows while the button is unselected and the open-lock icon while it is
   // selected. getResource returns null when an image is not on the classpath, and new ImageIcon
   // with a null URL throws NullPointerException, so construction depends on these images.
   lockButton.setIcon(new ImageIcon(getClass().getResource("/proxy/lock_closed.png")));
    lockButton.setSelectedIcon(new ImageIcon(getClass().getResource("/proxy/lock_open.png"))
	);
    // An ItemListener also fires on a programmatic setSelected, so changing the lock's state from
    // code enables or disables the fields as a click would.
    lockButton.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent evt) {
            lockButtonItemStateChanged(evt);
          }
        });
        jPanel12.add(lockButton);

        jLabel16.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
            getString("Change_data_by_clicking_on_lock"));

        jPanel12.add(jLabel16);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        // The lock button and its hint share one FlowLayout panel placed west in row 2, below the
        // explanation text.
        jPanel1.add(jPanel12, gridBagConstraints1);

        // The general panel puts the salutation in row 2 and the given and family names in row 3.
        // Inputs sit in columns 1 to 3, and column 4 holds the salutation and family toggles, in
        // line with the toggle column of the home and business panels. The given-name toggle sits
        // in column 2, between the two name fields.
        jPanel7.setLayout(new GridBagLayout());

        jPanel7.setBorder(new TitledBorder(new EtchedBorder(),
                                           ResourceBundle
                                           .getBundle("tallanex/proxy/gui/language").
                                           getString("Allgemein"),
                                           TitledBorder.CENTER,
                                           TitledBorder.DEFAULT_POSITION,
                                           new Font("Dialog", Font.BOLD, 14), Color.blue));

        jLabel9.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
                        getString("Anrede:"));

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        jPanel7.add(jLabel9, gridBagConstraints1);

        // Each release toggle uses the same pair of images: block while unselected (withheld) and
        // flow while selected (released). Zero margins keep the button no larger than its icon.
        prefixToggle.setIcon(new ImageIcon(getClass().getResource(
        "/idman/gui/images/block.png.gif")));
        prefixToggle.setMargin(new Insets(0, 0, 0, 0));
        prefixToggle.setSelectedIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/flow.png.gif")));
        // A click only refreshes this toggle's tooltip. The show card picks up the new state when
        // the show button next calls updateView.
        prefixToggle.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
                updateIcons(evt);
              }
            });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 4;
            gridBagConstraints1.gridy = 2;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            jPanel7.add(prefixToggle, gridBagConstraints1);

            jLabel12.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
            getString("Name:"));

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 3;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel7.add(jLabel12, gridBagConstraints1);

            // The field starts disabled with its key name, minus the leading #, as placeholder.
            // set replaces the text, and opening the lock enables editing.
            given.setColumns(10);
            given.setFont(new Font("Dialog", Font.BOLD, 12));
            given.setText("user.name.given");
            given.setEnabled(false);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 3;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel7.add(given, gridBagConstraints1);

            givenToggle.setIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/block.png.gif")));
                        givenToggle.setMargin(new Insets(0, 0, 0, 0));
            givenToggle.setSelectedIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/flow.png.gif")));
            givenToggle.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                    updateIcons(evt);
                  }
                });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 2;
            gridBagConstraints1.gridy = 3;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            jPanel7.add(givenToggle, gridBagConstraints1);

            family.setColumns(14);
            family.setFont(new Font("Dialog", Font.BOLD, 12));
            family.setText("user.name.family");
            family.setEnabled(false);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 3;
            gridBagConstraints1.gridy = 3;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel7.add(family, gridBagConstraints1);

            familyToggle.setIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/block.png.gif")));
                        familyToggle.setMargin(new Insets(0, 0, 0, 0));
            familyToggle.setSelectedIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/flow.png.gif")));
            familyToggle.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                    updateIcons(evt);
                  }
                });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 4;
            gridBagConstraints1.gridy = 3;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            jPanel7.add(familyToggle, gridBagConstraints1);

            // These entries are bundle keys, not display texts. The constructor swaps them for
            // their translations after initComponents returns, so the show labels created below
            // copy the untranslated first key until updateView runs.
            prefix.setModel(new DefaultComboBoxModel(new String[] {
                "LEER", "HERR", "FRAU", "FR\u00c4ULEIN", "PROFESSOR"}));
            prefix.setEnabled(false);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 2;
            // The salutation combo spans columns 1 to 3, the width of the given-name field, its
            // toggle and the family-name field combined.
            gridBagConstraints1.gridwidth = 3;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel7.add(prefix, gridBagConstraints1);

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 3;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.weightx = 1.0;
            // The general panel sits in row 3 of the edit card, above the tabbed pane, and
            // stretches with weight 1 to the card's width.
            jPanel1.add(jPanel7, gridBagConstraints1);

            // The home panel uses rows 5 to 9: telephone, e-mail, separator, street, then postal
            // code with city. Column 0 holds captions, columns 1 to 3 the inputs and column 4 the
            // toggles.
            jPanel8.setLayout(new GridBagLayout());

            jPanel8.setBorder(new TitledBorder(new EtchedBorder(),
                                               ResourceBundle
                                               .getBundle("tallanex/proxy/gui/language").
                                               getString("Privat"),
                                               TitledBorder.CENTER,
                                               TitledBorder.DEFAULT_POSITION,
                                               new Font("Dialog", Font.BOLD, 14), Color.blue));

            jLabel5.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
            getString("Tel:"));

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 5;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel8.add(jLabel5, gridBagConstraints1);

            home_loccode.setColumns(10);
            home_loccode.setText("user.home-info.telecom.telephone.loccode");
            home_loccode.setEnabled(false);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 5;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            // The local code takes column 1 and the number spans columns 2 and 3, so together they
            // line up with the full-width fields below.
            jPanel8.add(home_loccode, gridBagConstraints1);

            home_number.setColumns(14);
            home_number.setText("user.home-info.telecom.telephone.number");
            home_number.setEnabled(false);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 2;
            gridBagConstraints1.gridy = 5;
            gridBagConstraints1.gridwidth = 2;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel8.add(home_number, gridBagConstraints1);

            home_telephoneToggle.setIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/block.png.gif")));
            home_telephoneToggle.setMargin(new Insets(0, 0, 0, 0));
            home_telephoneToggle.setSelectedIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/flow.png.gif")));
home_telephoneToggle.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                    updateIcons(evt);
                  }
                });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 4;
            gridBagConstraints1.gridy = 5;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            jPanel8.add(home_telephoneToggle, gridBagConstraints1);

            jLabel13.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
            getString("e-Mail:"));

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 6;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
           jPanel8.add(jLabel13, gridBagConstraints1);

            home_email.setColumns(28);
            home_email.setText("user.home-info.online.email");
            home_email.setEnabled(false);
           gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 6;
            gridBagConstraints1.gridwidth = 3;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
           // Weight 10 here, against weight 1 on the street caption in column 0, sends most extra
           // panel width to the input columns rather than the caption column.
           gridBagConstraints1.weightx = 10;
           jPanel8.add(home_email, gridBagConstraints1);

            home_emailToggle.setIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/block.png.gif")));
            home_emailToggle.setMargin(new Insets(0, 0, 0, 0));
            home_emailToggle.setSelectedIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/flow.png.gif")));
            home_emailToggle.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                    updateIcons(evt);
                  }
                });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 4;
            gridBagConstraints1.gridy = 6;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            jPanel8.add(home_emailToggle, gridBagConstraints1);

            // Without gridx the separator is placed by GridBagLayout's relative rule. It spans all
            // five columns, with 10-pixel insets on each side.
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridy = 7;
            gridBagConstraints1.gridwidth = 5;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
            jPanel8.add(jSeparator2, gridBagConstraints1);

            jLabel14.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
            getString("Strasse:"));

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 8;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.weightx = 1.0;
            jPanel8.add(jLabel14, gridBagConstraints1);

            home_street.setColumns(28);
            home_street.setText("user.home-info.postal.street");
            home_street.setEnabled(false);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 8;
            gridBagConstraints1.gridwidth = 3;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel8.add(home_street, gridBagConstraints1);

            home_streetToggle.setIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/block.png.gif")));
           home_streetToggle.setMargin(new Insets(0, 0, 0, 0));
            home_streetToggle.setSelectedIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/flow.png.gif")));
            home_streetToggle.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                    updateIcons(evt);
                  }
                });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 4;
          gridBagConstraints1.gridy = 8;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
            jPanel8.add(home_streetToggle, gridBagConstraints1);

            jLabel11.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
            getString("PLZ:"));

            // Postal code and city share row 9, and one toggle at the end of the row controls
            // both.
            gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel8.add(jLabel11, gridBagConstraints1);

        home_postalcode.setColumns(10);
        home_postalcode.setText("user.home-info.postal.postalcode");
        home_postalcode.setEnabled(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel8.add(home_postalcode, gridBagConstraints1);

        jLabel15.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
        getString("Ort:"));

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
         // A 20-pixel left inset separates the city caption from the postal-code field in the same
         // row.
         gridBagConstraints1.insets = new Insets(0, 20, 0, 10);
         jPanel8.add(jLabel15, gridBagConstraints1);

        home_city.setColumns(14);
        home_city.setText("user.home-info.postal.city");
        home_city.setEnabled(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel8.add(home_city, gridBagConstraints1);

        // This toggle stands for both postal code and city, which is why allowed and setAllowed
        // map both keys to it.
        home_cityToggle.setIcon(new ImageIcon(getClass().getResource(
        "/idman/gui/images/block.png.gif")));
        home_cityToggle.setMargin(new Insets(0, 0, 0, 0));
        home_cityToggle.setSelectedIcon(new ImageIcon(getClass().getResource(
        "/idman/gui/images/flow.png.gif")));
        home_cityToggle.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
                updateIcons(evt);
              }
            });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanel8.add(home_cityToggle, gridBagConstraints1);

        // The home tab is added first, so it becomes tab index 0 and is the one selected when the
        // panel opens.
        jTabbedPane1.addTab(ResourceBundle.getBundle("tallanex/proxy/gui/language").
                            getString("Privatperson"), jPanel8);

        // The business panel stacks department in row 11, a separator in 12, telephone in 13,
        // e-mail in 14, a separator in 15, street in 16 and postal code with city in 17.
        jPanel9.setLayout(new GridBagLayout());

        jPanel9.setBorder(new TitledBorder(new EtchedBorder(),
                                           ResourceBundle
                                           .getBundle("tallanex/proxy/gui/language").
                                           getString("Business"),
                                           TitledBorder.CENTER,
                                           TitledBorder.DEFAULT_POSITION,
                                           new Font("Dialog", Font.BOLD, 14), Color.blue));

        jLabel10.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
                         getString("Organisation:"));

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 11;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel9.add(jLabel10, gridBagConstraints1);

        department.setColumns(28);
        department.setText("user.department");
        department.setEnabled(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 11;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        // Weight 10 on the department field gives the input columns most of any extra width, as
        // the e-mail field does in the home panel.
        gridBagConstraints1.weightx = 10;
        jPanel9.add(department, gridBagConstraints1);

        departmentToggle.setIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/block.png.gif")));
departmentToggle.setMargin(new Insets(0, 0, 0, 0));
            departmentToggle.setSelectedIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/flow.png.gif")));
departmentToggle.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                    updateIcons(evt);
                  }
                });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 4;
            gridBagConstraints1.gridy = 11;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            jPanel9.add(departmentToggle, gridBagConstraints1);

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 12;
            gridBagConstraints1.gridwidth = 5;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
            jPanel9.add(jSeparator1, gridBagConstraints1);

            jLabel3.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
            getString("Tel:"));

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 13;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel9.add(jLabel3, gridBagConstraints1);

            business_loccode.setColumns(10);
            business_loccode.setText("user.business-info.telecom.telephone.loccode");
            business_loccode.setEnabled(false);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 13;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel9.add(business_loccode, gridBagConstraints1);

            business_number.setColumns(14);
            business_number.setText("user.business-info.telecom.telephone.number");
            business_number.setEnabled(false);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 2;
            gridBagConstraints1.gridy = 13;
            gridBagConstraints1.gridwidth = 2;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel9.add(business_number, gridBagConstraints1);

            business_telephoneToggle.setIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/block.png.gif")));
business_telephoneToggle.setMargin(new Insets(0, 0, 0, 0));
            business_telephoneToggle.setSelectedIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/flow.png.gif")));
business_telephoneToggle.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                    updateIcons(evt);
                  }
                });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 4;
            gridBagConstraints1.gridy = 13;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            jPanel9.add(business_telephoneToggle, gridBagConstraints1);

            jLabel4.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
            getString("e-Mail:"));

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 14;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel9.add(jLabel4, gridBagConstraints1);

            business_email.setColumns(28);
            business_email.setText("user.business-info.online.email");
            business_email.setEnabled(false);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 14;
            gridBagConstraints1.gridwidth = 3;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel9.add(business_email, gridBagConstraints1);

            business_emailToggle.setIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/block.png.gif")));
business_emailToggle.setMargin(new Insets(0, 0, 0, 0));
            business_emailToggle.setSelectedIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/flow.png.gif")));
business_emailToggle.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                    updateIcons(evt);
                  }
                });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 4;
            gridBagConstraints1.gridy = 14;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            jPanel9.add(business_emailToggle, gridBagConstraints1);

            jLabel6.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
            getString("Strasse:"));

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 16;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            // A weight of 0.1 on the street caption keeps column 0 narrow compared with the
            // department field's weight of 10.
            gridBagConstraints1.weightx = 0.1;
            jPanel9.add(jLabel6, gridBagConstraints1);

            business_street.setColumns(28);
            business_street.setText("user.business-info.postal.street");
            business_street.setEnabled(false);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 16;
            gridBagConstraints1.gridwidth = 3;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel9.add(business_street, gridBagConstraints1);

            business_streetToggle.setIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/block.png.gif")));
business_streetToggle.setMargin(new Insets(0, 0, 0, 0));
            business_streetToggle.setSelectedIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/flow.png.gif")));
business_streetToggle.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                    updateIcons(evt);
                  }
                });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 4;
            gridBagConstraints1.gridy = 16;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            jPanel9.add(business_streetToggle, gridBagConstraints1);

            jLabel8.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
            getString("PLZ:"));

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 17;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel9.add(jLabel8, gridBagConstraints1);

            business_postalcode.setColumns(10);
            business_postalcode.setText("user.business-info.postal.postalcode");
            business_postalcode.setEnabled(false);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 17;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel9.add(business_postalcode, gridBagConstraints1);

            jLabel7.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
            getString("Ort:"));

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 2;
            gridBagConstraints1.gridy = 17;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.insets = new Insets(0, 20, 0, 10);
            jPanel9.add(jLabel7, gridBagConstraints1);

            business_city.setColumns(14);
            business_city.setText("user.business-info.postal.city");
            business_city.setEnabled(false);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 3;
            gridBagConstraints1.gridy = 17;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            jPanel9.add(business_city, gridBagConstraints1);

            business_cityToggle.setIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/block.png.gif")));
business_cityToggle.setMargin(new Insets(0, 0, 0, 0));
            business_cityToggle.setSelectedIcon(new ImageIcon(getClass().getResource(
            "/idman/gui/images/flow.png.gif")));
business_cityToggle.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                    updateIcons(evt);
                  }
                });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 4;
            gridBagConstraints1.gridy = 17;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            jPanel9.add(business_cityToggle, gridBagConstraints1);

            // This separator is added last but sits at row 15, between e-mail and street, because
            // GridBagLayout places components by gridy, not by the order they are added.
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridy = 15;
            gridBagConstraints1.gridwidth = 5;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
            jPanel9.add(jSeparator3, gridBagConstraints1);

            jTabbedPane1.addTab(ResourceBundle.getBundle("tallanex/proxy/gui/language").
            getString("Gesch\u00e4ftlich"), jPanel9);

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 4;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            // The tabbed pane fills its cell but has no weight, so its size comes from the larger
            // of the two tab panels.
            jPanel1.add(jTabbedPane1, gridBagConstraints1);

            // This empty panel is the only edit-card component with vertical weight. It receives
            // all extra height, which keeps the show button at the bottom.
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 5;
            gridBagConstraints1.weighty = 10;
            jPanel1.add(jPanel5, gridBagConstraints1);

            jButton1.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
                             getString("Anzeigen"));
            jButton1.setToolTipText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
                                    getString("Als_Visitenkarte_darstellen"));
            // The show button refreshes the labels and switches to the show card through
            // jButton1ActionPerformed.
            jButton1.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                    jButton1ActionPerformed(evt);
                  }
                });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 14;
            gridBagConstraints1.weightx = 10;
            gridBagConstraints1.insets = new Insets(20, 20, 10, 20);
            jPanel1.add(jButton1, gridBagConstraints1);

            // The explanation text area has a 50-pixel preferred height and no scroll bars in
            // either direction, so long text wraps at word boundaries and anything beyond the
            // visible height is clipped rather than scrolled. Its text comes from the description
            // bundle, not the language bundle used elsewhere.
            jScrollPane1.setBorder(null);
            jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.
            HORIZONTAL_SCROLLBAR_NEVER);
            jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.
            VERTICAL_SCROLLBAR_NEVER);
            jScrollPane1.setMinimumSize(new Dimension(40, 50));
            jScrollPane1.setPreferredSize(new Dimension(200, 50));
            // Borrowing the look-and-feel's Label.background makes the read-only text area look
            // like a caption rather than an input.
            jTextArea1.setBackground((Color) UIManager.getDefaults().get(
            "Label.background"));
            jTextArea1.setEditable(false);
            jTextArea1.setFont(new Font("Dialog", Font.BOLD, 12));
            jTextArea1.setLineWrap(true);
            jTextArea1.setText(ResourceBundle.getBundle("tallanex/proxy/gui/description").
            getString("Visitenkarte_Aendern_Beschreibung2"));
            jTextArea1.setWrapStyleWord(true);
           jTextArea1.setBorder(null);
            jScrollPane1.setViewportView(jTextArea1);

            gridBagConstraints1= new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 1;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.weightx = 1.0;
            jPanel1.add( jScrollPane1, gridBagConstraints1);

        // The edit card is added first and is therefore the card visible at start-up.
        add(jPanel1, "edit");

        // The show card forms one column ordered by GridBagLayout: description pane in row 0, home
        // card in row 1, business card in row 2, filler in row 3 and the change button in row 4.
        jPanel2.setLayout(new GridBagLayout());

        jPanel2.setBorder(new EmptyBorder(new Insets(10, 10, 0, 10)));
        jScrollPane2.setBorder(null);
        jScrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.
        HORIZONTAL_SCROLLBAR_NEVER);
        // Only the height is fixed, at 80 pixels. With horizontal scrolling off, the card panels
        // below set the column width.
        jScrollPane2.setMinimumSize(new Dimension(22, 80));
        jScrollPane2.setPreferredSize(new Dimension(10, 80));
        jTextPane2.setBackground((Color) UIManager.getDefaults().get(
            "Label.background"));
        jTextPane2.setEditable(false);
        jTextPane2.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
        getString("Visitenkarte_Anzeigen_Beschreibung"));
        jScrollPane2.setViewportView(jTextPane2);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel2.add(jScrollPane2, gridBagConstraints1);

        jPanel4.setLayout(new GridBagLayout());

        // The home card is white, with captions in column 0 and values spanning columns 1 and 2.
        // Its rows are salutation 3, name 4, telephone 5, e-mail 6, separator 7, street 8 and
        // postal code with city 9.
        jPanel4.setBackground(Color.white);
        jPanel4.setBorder(new TitledBorder(new EtchedBorder(),
                                           ResourceBundle
                                           .getBundle("tallanex/proxy/gui/language").
                                           getString("Privat"),
                                           TitledBorder.CENTER,
                                           TitledBorder.DEFAULT_POSITION,
                                           new Font("Dialog", Font.BOLD, 14), Color.blue));

        home_streetS.setFont(new Font("Dialog", Font.PLAIN, 12));
        home_streetS.setHorizontalAlignment(SwingConstants.RIGHT);
        // Each show label copies the placeholder text of its field for now; updateView overwrites
        // it with real values.
        home_streetS.setText(home_street.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel4.add(home_streetS, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(2, 0, 2, 0);
        jPanel4.add(home_downS, gridBagConstraints1);

        home_emailS.setFont(new Font("Dialog", Font.PLAIN, 12));
        home_emailS.setHorizontalAlignment(SwingConstants.RIGHT);
        home_emailS.setText(home_email.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel4.add(home_emailS, gridBagConstraints1);

        home_eS.setFont(new Font("Dialog", Font.PLAIN, 12));
        home_eS.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
        getString("e-Mail:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        jPanel4.add(home_eS, gridBagConstraints1);

        home_telS.setFont(new Font("Dialog", Font.PLAIN, 12));
        home_telS.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
        getString("Tel:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        jPanel4.add(home_telS, gridBagConstraints1);

        home_prefixS.setFont(new Font("Dialog", Font.PLAIN, 12));
        home_prefixS.setHorizontalAlignment(SwingConstants.RIGHT);
        // Copies the combo's current selection, which at this point is still the first
        // untranslated key.
        home_prefixS.setText((String) prefix.getSelectedItem());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel4.add(home_prefixS, gridBagConstraints1);

        // The name row is a nested white panel holding the given and family names side by side, so
        // both share one grid cell of the card.
        jPanel3.setLayout(new GridBagLayout());

        jPanel3.setBackground(Color.white);
        home_givenS.setHorizontalAlignment(SwingConstants.RIGHT);
        home_givenS.setText(given.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        // Weight 10000 against 1 on the family label gives almost all extra width to the
        // given-name cell. For example, with 100 extra pixels the given cell gains about 99.99 and
        // the family cell about 0.01. Both labels are right-aligned, so the full name ends at the
        // right edge.
        gridBagConstraints1.weightx = 10000;
        jPanel3.add(home_givenS, gridBagConstraints1);

        home_familyS.setHorizontalAlignment(SwingConstants.RIGHT);
        home_familyS.setText(family.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
        jPanel3.add(home_familyS, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 10;
        jPanel4.add(jPanel3, gridBagConstraints1);

        // The telephone row is a nested panel of local code, a "/" label and number, so one
        // setVisible call on the panel hides all three.
        home_slashS.setLayout(new GridBagLayout());

        home_slashS.setBackground(Color.white);
        home_loccodeS.setFont(new Font("Dialog", Font.PLAIN, 12));
        home_loccodeS.setHorizontalAlignment(SwingConstants.RIGHT);
        home_loccodeS.setText(home_loccode.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 10;
        home_slashS.add(home_loccodeS, gridBagConstraints1);

        jLabel1.setText("/");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
        home_slashS.add(jLabel1, gridBagConstraints1);

        home_numberS.setFont(new Font("Dialog", Font.PLAIN, 12));
        home_numberS.setHorizontalAlignment(SwingConstants.RIGHT);
        home_numberS.setText(home_number.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        home_slashS.add(home_numberS, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel4.add(home_slashS, gridBagConstraints1);

        // Postal code and city share this nested panel, so updateView hides both with one call
        // driven by the city toggle. gridx 1 and 2 here are columns inside the nested panel, not
        // in the card.
        home_postS.setLayout(new GridBagLayout());

        home_postS.setBackground(Color.white);
        home_postalcodeS.setFont(new Font("Dialog", Font.PLAIN, 12));
        home_postalcodeS.setHorizontalAlignment(SwingConstants.RIGHT);
        home_postalcodeS.setText(home_postalcode.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 10;
        home_postS.add(home_postalcodeS, gridBagConstraints1);

        home_cityS.setFont(new Font("Dialog", Font.PLAIN, 12));
        home_cityS.setHorizontalAlignment(SwingConstants.RIGHT);
        home_cityS.setText(home_city.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
        home_postS.add(home_cityS, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel4.add(home_postS, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        // Home and business cards each get vertical weight 10, against 200 for the filler below,
        // so they grow only a little when the window is taller.
        gridBagConstraints1.weighty = 10;
        jPanel2.add(jPanel4, gridBagConstraints1);

        jPanel10.setLayout(new GridBagLayout());

        jPanel10.setBackground(Color.white);
        // The business card repeats the home layout and adds the department with a logo in row 1
        // and a separator in row 2 above the salutation.
        jPanel10.setBorder(new TitledBorder(new EtchedBorder(),
                                            ResourceBundle
                                            .getBundle("tallanex/proxy/gui/language").
                                            getString("Business"),
                                            TitledBorder.CENTER,
                                            TitledBorder.DEFAULT_POSITION,
                                            new Font("Dialog", Font.BOLD, 14), Color.blue));

        business_streetS.setFont(new Font("Dialog", Font.PLAIN, 12));
        business_streetS.setHorizontalAlignment(SwingConstants.RIGHT);
        business_streetS.setText(business_street.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel10.add(business_streetS, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(2, 0, 2, 0);
        jPanel10.add(business_downS, gridBagConstraints1);

        business_emailS.setFont(new Font("Dialog", Font.PLAIN, 12));
        business_emailS.setHorizontalAlignment(SwingConstants.RIGHT);
        business_emailS.setText(business_email.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel10.add(business_emailS, gridBagConstraints1);

        business_eS.setFont(new Font("Dialog", Font.PLAIN, 12));
        business_eS.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
        getString("e-Mail:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        jPanel10.add(business_eS, gridBagConstraints1);

        business_telS.setFont(new Font("Dialog", Font.PLAIN, 12));
        business_telS.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
        getString("Tel:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        jPanel10.add(business_telS, gridBagConstraints1);

        business_prefixS.setFont(new Font("Dialog", Font.PLAIN, 12));
        business_prefixS.setHorizontalAlignment(SwingConstants.RIGHT);
        business_prefixS.setText((String) prefix.getSelectedItem());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel10.add(business_prefixS, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(2, 0, 2, 0);
        jPanel10.add(business_upS, gridBagConstraints1);

        business_departmentS.setFont(new Font("Dialog", Font.PLAIN, 12));
        business_departmentS.setHorizontalAlignment(SwingConstants.RIGHT);
        // The department appears only on the business card; the home card has no department row.
        business_departmentS.setText(department.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
        jPanel10.add(business_departmentS, gridBagConstraints1);

        // The logo shares the department's grid row and, in updateView, its visibility, since both
        // follow the department toggle.
        business_logoS.setIcon(new ImageIcon(getClass().getResource(
        "/idman/gui/images/who.gif")));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel10.add(business_logoS, gridBagConstraints1);

        jPanel11.setLayout(new GridBagLayout());

        jPanel11.setBackground(Color.white);
        business_givenS.setHorizontalAlignment(SwingConstants.RIGHT);
        business_givenS.setText(given.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 10000;
        jPanel11.add(business_givenS, gridBagConstraints1);

        business_familyS.setHorizontalAlignment(SwingConstants.RIGHT);
        business_familyS.setText(family.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
        jPanel11.add(business_familyS, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 10;
        jPanel10.add(jPanel11, gridBagConstraints1);

        business_slashS.setLayout(new GridBagLayout());

        business_slashS.setBackground(Color.white);
        business_loccodeS.setFont(new Font("Dialog", Font.PLAIN, 12));
        business_loccodeS.setHorizontalAlignment(SwingConstants.RIGHT);
        business_loccodeS.setText(business_loccode.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 10;
        business_slashS.add(business_loccodeS, gridBagConstraints1);

        jLabel2.setText("/");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
        business_slashS.add(jLabel2, gridBagConstraints1);

        business_numberS.setFont(new Font("Dialog", Font.PLAIN, 12));
        business_numberS.setHorizontalAlignment(SwingConstants.RIGHT);
        business_numberS.setText(business_number.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        business_slashS.add(business_numberS, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel10.add(business_slashS, gridBagConstraints1);

        business_postS.setLayout(new GridBagLayout());

        business_postS.setBackground(Color.white);
        business_postalcodeS.setFont(new Font("Dialog", Font.PLAIN, 12));
        business_postalcodeS.setHorizontalAlignment(SwingConstants.RIGHT);
        business_postalcodeS.setText(business_postalcode.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 10;
        business_postS.add(business_postalcodeS, gridBagConstraints1);

        business_cityS.setFont(new Font("Dialog", Font.PLAIN, 12));
        business_cityS.setHorizontalAlignment(SwingConstants.RIGHT);
        business_cityS.setText(business_city.getText());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
        business_postS.add(business_cityS, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        jPanel10.add(business_postS, gridBagConstraints1);

        // gridx 0 with the default relative gridy places the business card in the row below the
        // home card.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weighty = 10;
        jPanel2.add(jPanel10, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        // Vertical weights of 10, 10 and 200 split extra height roughly 1:1:20. For example, 220
        // extra pixels give about 10 to each card and 200 to this filler, which keeps the cards
        // near the top.
        gridBagConstraints1.weighty = 200;
        jPanel2.add(jPanel6, gridBagConstraints1);

        jButton2.setText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
                         getString("Aendern"));
        jButton2.setToolTipText(ResourceBundle.getBundle("tallanex/proxy/gui/language").
                                getString("Werte_und_Freigabe_aendern"));
        // The change button returns to the edit card through jButton2ActionPerformed.
        jButton2.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
              }
            });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        // Anchored south with insets of 20, 20, 10 and 20, the change button sits at the bottom of
        // its cell, matching the show button's spacing in the edit card.
        gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
    gridBagConstraints1.weightx = 10;
    gridBagConstraints1.insets = new Insets(20, 20, 10, 20);
    jPanel2.add(jButton2, gridBagConstraints1);

    // The show card is added second, so it stays hidden until the show button calls
    // CardLayout.show with "show".
    add(jPanel2, "show");

  }

  /**
   * SELECTED means the lock shows its open icon. All 16 input widgets, the salutation combo and 15
   * text fields, follow this one flag. The release toggles are not touched and stay clickable in
   * both states.
   */
  private void lockButtonItemStateChanged(ItemEvent evt) {
    boolean toggle = evt.getStateChange() == ItemEvent.SELECTED;
    prefix.setEnabled(toggle);
    department.setEnabled(toggle);
    given.setEnabled(toggle);
    family.setEnabled(toggle);
    business_loccode.setEnabled(toggle);
    business_number.setEnabled(toggle);
    business_email.setEnabled(toggle);
    business_street.setEnabled(toggle);
    business_postalcode.setEnabled(toggle);
    business_city.setEnabled(toggle);
    home_loccode.setEnabled(toggle);
    home_number.setEnabled(toggle);
    home_email.setEnabled(toggle);
    home_street.setEnabled(toggle);
    home_postalcode.setEnabled(toggle);
    home_city.setEnabled(toggle);

    // Rebuilds the HTML heading for the new state and pushes it into the label, so the red colour
    // appears exactly while editing is possible.
    setVcDescription(toggle);
    jLabel17.setText(vcDescription);
    jLabel17.invalidate();
  }

 /**
  * Setzt den Text der VisitenKarte je nachdem, ob die Werte editiert werden können oder nicht.
  * @param isChangesEnabled
  */
 private void setVcDescription(boolean isChangesEnabled){

    // Both branches wrap the same bundle text in html tags so JLabel renders it as HTML. Only the
    // editable state adds a red font tag: true gives <html><font
    // color="#FF0000">text</font></html>, while false gives <html>text </html>, with a space
    // before the closing tag.
    if(isChangesEnabled){
   vcDescription =
   "<html><font color=\"#FF0000\">" +
   ResourceBundle.getBundle("tallanex/proxy/gui/language").
   getString("Visitenkarte_Aendern_Beschreibung1")+
   "</font></html>";
    }
    else{ // ohne color-Tags
   vcDescription =
   "<html>"+
   ResourceBundle.getBundle("tallanex/proxy/gui/language").
   getString("Visitenkarte_Aendern_Beschreibung1")+
        " </html>";
    }
 }

    private void updateIcons() {
    }

    /**
     * Runs after the toggle has flipped, because JToggleButton changes its selection before firing
     * the action event, so isSelected reports the new state. Selected toggles get the green-arrow
     * tooltip text and unselected ones the stop-sign text. The instanceof check leaves any other
     * event source unchanged.
     */
    private void updateIcons(ActionEvent evt) {
     updateIcons();

        //set toolTipText
        if (evt.getSource() instanceof JToggleButton) {
      if (((JToggleButton) evt.getSource()).isSelected()) {
        ( (JToggleButton) evt.getSource()).setToolTipText(ResourceBundle.
        getBundle("tallanex/proxy/gui/language").
        getString("greenArrowToolTipText"));
      }
      else {
        ( (JToggleButton) evt.getSource()).setToolTipText(ResourceBundle.
        getBundle("tallanex/proxy/gui/language").
        getString("stopSignToolTipText"));
      }
    }

  }

  /**
   * Switches back to the edit card without touching any values. The lock keeps its current state,
   * so the fields stay enabled or disabled as before.
   */
  private void jButton2ActionPerformed(ActionEvent evt) {
    ( (CardLayout) getLayout()).show(this, "edit");
  }

  /**
   * updateView runs before the card switch so the labels are already current when the show card
   * becomes visible.
   */
  private void jButton1ActionPerformed(ActionEvent evt) {
    updateView();
    ( (CardLayout) getLayout()).show(this, "show");
  }

  /**
   * Aktualisiert die Visitenkarte entsprechend den gesetzen Freigabeschaltern
   */
  public void updateView() {
    // First copies every field into its show label: salutation, given and family names into both
    // cards, the department into the business card only. Visibility is set afterwards from the
    // toggles, so a withheld label still carries its text, just hidden.
    business_departmentS.setText(department.getText());
    business_prefixS.setText( (String) prefix.getSelectedItem());
    business_givenS.setText(given.getText());
    business_familyS.setText(family.getText());
    business_loccodeS.setText(business_loccode.getText());
    business_numberS.setText(business_number.getText());
    business_emailS.setText(business_email.getText());
    business_streetS.setText(business_street.getText());
    business_postalcodeS.setText(business_postalcode.getText());
    business_cityS.setText(business_city.getText());
    home_prefixS.setText( (String) prefix.getSelectedItem());
    home_givenS.setText(given.getText());
    home_familyS.setText(family.getText());
    home_loccodeS.setText(home_loccode.getText());
    home_numberS.setText(home_number.getText());
    home_emailS.setText(home_email.getText());
    home_streetS.setText(home_street.getText());
    home_postalcodeS.setText(home_postalcode.getText());
    home_cityS.setText(home_city.getText());
    //Freigeben
    //Business Adresse
    business_departmentS.setVisible(departmentToggle.isSelected());
    business_prefixS.setVisible(prefixToggle.isSelected());
    business_givenS.setVisible(givenToggle.isSelected());
    business_familyS.setVisible(familyToggle.isSelected());
    // When the family name is released but the given name is not, the given-name label is blanked
    // and made visible rather than hidden, so the name row keeps both of its cells. The copy step
    // at the top of the next updateView restores its text.
    if (business_familyS.isVisible() && ! business_givenS.isVisible()) {
      business_givenS.setText("");
      business_givenS.setVisible(true);
    }
    //Private Adresse
    home_prefixS.setVisible(prefixToggle.isSelected());
    home_givenS.setVisible(givenToggle.isSelected());
    home_familyS.setVisible(familyToggle.isSelected());
    // The same rule applies to the home card's name row.
    if (home_familyS.isVisible() && ! home_givenS.isVisible()) {
      home_givenS.setText("");
      home_givenS.setVisible(true);
    }
    // The telephone toggle hides the whole local-code/number panel together with its Tel caption.
    // The city toggle hides the joint postal-code and city panel.
    home_slashS.setVisible(home_telephoneToggle.isSelected());
    home_emailS.setVisible(home_emailToggle.isSelected());
    home_streetS.setVisible(home_streetToggle.isSelected());
    home_postS.setVisible(home_cityToggle.isSelected());
    home_telS.setVisible(home_telephoneToggle.isSelected());
    home_eS.setVisible(home_emailToggle.isSelected());
    // The separator below the e-mail row shows when either street or city is released. For
    // example, street on and city off still shows it, and it disappears only when both are off.
    home_downS.setVisible(home_cityToggle.isSelected() ||
                          home_streetToggle.isSelected());
    business_slashS.setVisible(business_telephoneToggle.isSelected());
    business_emailS.setVisible(business_emailToggle.isSelected());
    business_streetS.setVisible(business_streetToggle.isSelected());
    business_postS.setVisible(business_cityToggle.isSelected());
    business_telS.setVisible(business_telephoneToggle.isSelected());
    business_eS.setVisible(business_emailToggle.isSelected());
    // The separator and logo above the business name rows follow the department toggle and
    // disappear with it.
    business_upS.setVisible(departmentToggle.isSelected());
    business_logoS.setVisible(departmentToggle.isSelected());
    business_downS.setVisible(business_cityToggle.isSelected() ||
                              business_streetToggle.isSelected());

  }

  /**
   * Gives each of the 12 release toggles the tooltip that matches its current selection, using the
   * same two bundle texts that updateIcons(ActionEvent) later applies after a click. The lock
   * button is not covered.
   */
  private void initToolTips() {
    String onToolTip = ResourceBundle.getBundle("tallanex/proxy/gui/language").
        getString("greenArrowToolTipText");
    String offToolTip = ResourceBundle.getBundle("tallanex/proxy/gui/language").
        getString("stopSignToolTipText");
    //ToolTips für die ToggleButtons
    if (prefixToggle.isSelected()) {
      prefixToggle.setToolTipText(onToolTip);
    }
    else {
      prefixToggle.setToolTipText(offToolTip);
    }
    if (departmentToggle.isSelected()) {
      departmentToggle.setToolTipText(onToolTip);
    }
    else {
      departmentToggle.setToolTipText(offToolTip);
    }
    if (givenToggle.isSelected()) {
      givenToggle.setToolTipText(onToolTip);
    }
    else {
      givenToggle.setToolTipText(offToolTip);
    }
    if (familyToggle.isSelected()) {
      familyToggle.setToolTipText(onToolTip);
    }
    else {
      familyToggle.setToolTipText(offToolTip);
    }
    if (home_telephoneToggle.isSelected()) {
      home_telephoneToggle.setToolTipText(onToolTip);
    }
    else {
      home_telephoneToggle.setToolTipText(offToolTip);
    }
    if (home_emailToggle.isSelected()) {
      home_emailToggle.setToolTipText(onToolTip);
    }
    else {
      home_emailToggle.setToolTipText(offToolTip);
    }
    if (home_streetToggle.isSelected()) {
      home_streetToggle.setToolTipText(onToolTip);
    }
    else {
      home_streetToggle.setToolTipText(offToolTip);
    }
    if (home_cityToggle.isSelected()) {
      home_cityToggle.setToolTipText(onToolTip);
    }
    else {
      home_cityToggle.setToolTipText(offToolTip);
    }
    if (business_telephoneToggle.isSelected()) {
      business_telephoneToggle.setToolTipText(onToolTip);
    }
    else {
      business_telephoneToggle.setToolTipText(offToolTip);
    }
    if (business_emailToggle.isSelected()) {
      business_emailToggle.setToolTipText(onToolTip);
    }
    else {
      business_emailToggle.setToolTipText(offToolTip);
    }
    if (business_streetToggle.isSelected()) {
      business_streetToggle.setToolTipText(onToolTip);
    }
    else {
      business_streetToggle.setToolTipText(offToolTip);
    }
    if (business_cityToggle.isSelected()) {
      business_cityToggle.setToolTipText(onToolTip);
    }
    else {
      business_cityToggle.setToolTipText(offToolTip);
    }

  }

  /**
   * Demo entry point: fills all 16 keys with sample values, loads them through set and shows the
   * panel in a frame packed to its preferred size.
   */
  public static void main(String[] args) {
    JFrame f = new JFrame();
    final VisitenKarte k = new VisitenKarte();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("#user.department", "Beispielabteilung");
    // This salutation is not one of the combo's entries, so set leaves the first entry selected.
    p.setProperty("#user.name.prefix", "Dipl.-Inf.");
    p.setProperty("#user.name.given", "Erika");
    p.setProperty("#user.name.family", "Musterfrau");
    p.setProperty("#user.home-info.telecom.telephone.loccode", "0000");
    p.setProperty("#user.home-info.telecom.telephone.number", "1234567");
    p.setProperty("#user.business-info.telecom.telephone.loccode", "0000");
    p.setProperty("#user.business-info.telecom.telephone.number", "7654321");
    p.setProperty("#user.home-info.online.email", "privat@mail.example");
    p.setProperty("#user.business-info.online.email", "buero@firma.example");
    p.setProperty("#user.home-info.postal.street", "Musterweg 1");
    p.
        setProperty("#user.business-info.postal.street",
                    "Beispielstra\u00dfe 2");
    p.setProperty("#user.home-info.postal.postalcode", "00000");
    p.setProperty("#user.business-info.postal.postalcode", "11111");
    p.setProperty("#user.home-info.postal.city", "Musterstadt");
    p.setProperty("#user.business-info.postal.city", "Musterstadt");

    // set runs before the frame is shown, so the edit card already holds the sample values when it
    // first appears.
    k.set(p);

    f.getContentPane().add(k);
    f.pack();
    f.show();
  }

  private ButtonGroup buttonGroup1;
  private JPanel jPanel1;
  private JLabel jLabel17;
  private JPanel jPanel12;
  /**
   * Open/closed state of editing; its ItemListener enables or disables all input widgets together.
   */
  private JToggleButton lockButton;
  private JLabel jLabel16;
  private JPanel jPanel7;
  private JLabel jLabel9;
  /**
   * Release toggle for the salutation; updateView uses it for the salutation label on both cards.
   */
  private JToggleButton prefixToggle;
  private JLabel jLabel12;
  private JTextField given;
  private JToggleButton givenToggle;
  private JTextField family;
  private JToggleButton familyToggle;
  /**
   * Not editable; holds the localized salutations, with the original bundle keys replaced in the
   * constructor.
   */
  private JComboBox prefix;
  private JTabbedPane jTabbedPane1;
  private JPanel jPanel8;
  private JLabel jLabel5;
  private JTextField home_loccode;
  private JTextField home_number;
  /**
   * Single release toggle for both home telephone keys, local code and number.
   */
  private JToggleButton home_telephoneToggle;
  private JLabel jLabel13;
  private JTextField home_email;
  private JToggleButton home_emailToggle;
  private JSeparator jSeparator2;
  private JLabel jLabel14;
  private JTextField home_street;
  private JToggleButton home_streetToggle;
  private JLabel jLabel11;
  private JTextField home_postalcode;
  private JLabel jLabel15;
  private JTextField home_city;
  /**
   * Single release toggle for home postal code and city.
   */
  private JToggleButton home_cityToggle;
  private JPanel jPanel9;
  private JLabel jLabel10;
  private JTextField department;
  /**
   * Release toggle for the department, which also controls the business logo and upper separator
   * on the show card.
   */
  private JToggleButton departmentToggle;
  private JSeparator jSeparator1;
  private JLabel jLabel3;
  private JTextField business_loccode;
  private JTextField business_number;
  /**
   * Single release toggle for both business telephone keys.
   */
  private JToggleButton business_telephoneToggle;
  private JLabel jLabel4;
  private JTextField business_email;
  private JToggleButton business_emailToggle;
  private JLabel jLabel6;
  private JTextField business_street;
  private JToggleButton business_streetToggle;
  private JLabel jLabel8;
  private JTextField business_postalcode;
  private JLabel jLabel7;
  private JTextField business_city;
  /**
   * Single release toggle for business postal code and city.
   */
  private JToggleButton business_cityToggle;
  private JSeparator jSeparator3;
  /**
   * Empty filler that takes all extra height in the edit card.
   */
  private JPanel jPanel5;
  private JButton jButton1;
  private JScrollPane jScrollPane1;
  private JTextArea jTextArea1;
  private JPanel jPanel2;
  private JScrollPane jScrollPane2;
  private JTextPane jTextPane2;
  private JPanel jPanel4;
  private JLabel home_streetS;
  private JSeparator home_downS;
  private JLabel home_emailS;
  private JLabel home_eS;
  private JLabel home_telS;
  private JLabel home_prefixS;
  private JPanel jPanel3;
  private JLabel home_givenS;
  private JLabel home_familyS;
  /**
   * Nested panel grouping local code, slash and number, so one visibility switch covers the whole
   * home telephone value.
   */
  private JPanel home_slashS;
  private JLabel home_loccodeS;
  private JLabel jLabel1;
  private JLabel home_numberS;
  /**
   * Nested panel grouping home postal code and city, hidden as one unit by updateView.
   */
  private JPanel home_postS;
  private JLabel home_postalcodeS;
  private JLabel home_cityS;
  private JPanel jPanel10;
  private JLabel business_streetS;
  private JSeparator business_downS;
  private JLabel business_emailS;
  private JLabel business_eS;
  private JLabel business_telS;
  private JLabel business_prefixS;
  private JSeparator business_upS;
  private JLabel business_departmentS;
  private JLabel business_logoS;
  private JPanel jPanel11;
  private JLabel business_givenS;
  private JLabel business_familyS;
  /**
   * Business counterpart of the telephone grouping panel, hidden by updateView as one unit.
   */
  private JPanel business_slashS;
  private JLabel business_loccodeS;
  private JLabel jLabel2;
  private JLabel business_numberS;
  private JPanel business_postS;
  private JLabel business_postalcodeS;
  private JLabel business_cityS;
  /**
   * Empty filler in the show card whose weight of 200 takes most of the extra height.
   */
  private JPanel jPanel6;
  private JButton jButton2;
  public static final boolean debug = false;
}
