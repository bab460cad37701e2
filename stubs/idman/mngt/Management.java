/*
 * Stand-in for the identity manager's management interface (idman.mngt.Management).
 */
package idman.mngt;

import java.util.Properties;

public abstract class Management {
    /** The settings the management was started with (dbi.*, mngt.*). */
    public Properties settings;

    public abstract boolean requestData(String[] dataNames, String[] recipients,
                                        String[] purposes, String retention, Context c);

    public abstract byte[][] getReceivedData(String p3pName, Context c);
}
