package tallanex.proxy;

import idman.gui.LocalManagementGUI;
import idman.mngt.impl.LocalManagement;

/**
 * Both fields start null and are shared by the whole proxy.
 */
public class Proxy {

  /** database connection for IDM data */
  public static LocalManagement idManager = null;

  /** a gui component for the ID Manager */
  public static LocalManagementGUI idManagerGUI = null;

}
