/*
 * Stand-in for the identity manager's APPEL rule import and export (idman.AppelRules).
 */
package idman;

import java.util.Properties;

public class AppelRules {
    public static void doit(Properties p, int command, String id, String file) throws Exception {
    }
}
