/*
 * Declares a Jigsaw property set that holds the proxy's identity-management settings: database
 * connection details (user, host, file, password, database name, port, driver class), a conceal
 * flag with a passphrase, and the user's personal pseudonym. A static initializer registers one
 * typed, editable attribute per setting against this class in AttributeRegistry. It stores each
 * returned index in the matching ATTR_ field, which stays -1 until that block has run. The _P
 * constants are the property names the attributes are registered under. Each instance is bound to
 * an httpd server and is named IDMProxy unless the caller gives another name.
 */
package tallanex.proxy;

import org.w3c.jigsaw.config.PropertySet;
import org.w3c.jigsaw.http.httpd;
import org.w3c.tools.resources.Attribute;
import org.w3c.tools.resources.AttributeRegistry;
import org.w3c.tools.resources.BooleanAttribute;
import org.w3c.tools.resources.FileAttribute;
import org.w3c.tools.resources.IntegerAttribute;
import org.w3c.tools.resources.StringAttribute;

public class ProxyProperties extends PropertySet {

  /**
   * Name the single-argument constructor passes to PropertySet when the caller supplies none.
   */
  public final static String DEFAULT_NAME = "IDMProxy";


  // The username to connect to the database (JDBC)
  protected static int ATTR_DBI_USERNAME = -1;
  public final static String DBI_USERNAME_P = "tallanex.proxy.idm.dbi.username";
  // The hostname of the database host (JDBC)
  protected static int ATTR_DBI_HOSTNAME = -1;
  public final static String DBI_HOSTNAME_P = "tallanex.proxy.idm.dbi.hostname";
  // The filename of the database (JDBC)
  protected static int ATTR_DBI_FILENAME = -1;
  public final static String DBI_FILENAME_P = "tallanex.proxy.idm.dbi.filename";
  // The password for the database user (JDBC)
  protected static int ATTR_DBI_PASSWORD = -1;
  public final static String DBI_PASSWORD_P = "tallanex.proxy.idm.dbi.password";
  // The database name (JDBC)
  protected static int ATTR_DBI_DATABASE = -1;
  public final static String DBI_DATABASE_P = "tallanex.proxy.idm.dbi.database";
  // The port used to connect to the database (JDBC)
  protected static int ATTR_DBI_PORT = -1;
  public final static String DBI_PORT_P = "tallanex.proxy.idm.dbi.port";
  // The name of the driver class
  protected static int ATTR_DBI_DRIVERCLASS = -1;
  public final static String DBI_DRIVERCLASS_P = "tallanex.proxy.idm.dbi.driverClass";
  // To conceal the password: true / false
  protected static int ATTR_DBI_CONCEAL = -1;
  public final static String DBI_CONCEAL_P = "tallanex.proxy.idm.dbi.conceal";
  // The passphrase to encrypt passwords
  protected static int ATTR_DBI_PASSPHRASE = -1;
  public final static String DBI_PASSPHRASE_P = "tallanex.proxy.idm.dbi.passphrase";
  // The personal pseudonym of the user of this Proxy
  protected static int ATTR_IDM_PERSONAL_PSEUDONYM = -1;
  public final static String IDM_PERSONAL_PSEUDONYM_P = "tallanex.proxy.idm.personalpseudonym";

  static {
    // The class is looked up by name so the attributes are registered against exactly this class;
    // if the lookup fails, the stack trace is printed and the JVM exits with status 1, so
    // registration never runs with a null class.
    Class cls = null;
    Attribute attribute = null;
    try {
      cls = Class.forName("tallanex.proxy.ProxyProperties");
    } catch (Exception ex) {
      ex.printStackTrace();
      System.exit(1);
    }
    // Every attribute starts with a null default and is editable; the attribute type decides how a
    // value is held: a file for the database file, an integer for the port, a boolean for the
    // conceal flag and a string for the rest.
    attribute = new StringAttribute(DBI_USERNAME_P, null, Attribute.EDITABLE);
    ATTR_DBI_USERNAME = AttributeRegistry.registerAttribute(cls, attribute);
    attribute = new StringAttribute(DBI_HOSTNAME_P, null, Attribute.EDITABLE);
    ATTR_DBI_HOSTNAME = AttributeRegistry.registerAttribute(cls, attribute);
    attribute = new FileAttribute(DBI_FILENAME_P, null, Attribute.EDITABLE);
    ATTR_DBI_FILENAME = AttributeRegistry.registerAttribute(cls, attribute);
    attribute = new StringAttribute(DBI_PASSWORD_P, null, Attribute.EDITABLE);
    ATTR_DBI_PASSWORD = AttributeRegistry.registerAttribute(cls, attribute);
    attribute = new StringAttribute(DBI_DATABASE_P, null, Attribute.EDITABLE);
    ATTR_DBI_DATABASE = AttributeRegistry.registerAttribute(cls, attribute);
    attribute = new IntegerAttribute(DBI_PORT_P, null, Attribute.EDITABLE);
    ATTR_DBI_PORT = AttributeRegistry.registerAttribute(cls, attribute);
    attribute = new StringAttribute(DBI_DRIVERCLASS_P, null, Attribute.EDITABLE);
    ATTR_DBI_DRIVERCLASS = AttributeRegistry.registerAttribute(cls, attribute);
    attribute = new BooleanAttribute(DBI_CONCEAL_P, null, Attribute.EDITABLE);
    ATTR_DBI_CONCEAL = AttributeRegistry.registerAttribute(cls, attribute);
    attribute = new StringAttribute(DBI_PASSPHRASE_P, null, Attribute.EDITABLE);
    ATTR_DBI_PASSPHRASE = AttributeRegistry.registerAttribute(cls, attribute);
    attribute = new StringAttribute(IDM_PERSONAL_PSEUDONYM_P, null, Attribute.EDITABLE);
    ATTR_IDM_PERSONAL_PSEUDONYM = AttributeRegistry.registerAttribute(cls, attribute);
  }

  /**
   * Binds the set to the given server under DEFAULT_NAME.
   */
  public ProxyProperties(httpd server) {
    super(DEFAULT_NAME, server);
  }

  /**
   * Lets a caller register the same attributes under a different set name for the given server.
   */
  public ProxyProperties(String name,httpd server) {
    super(name,server);
  }

}
