/*
 * Parses the command line of an import/export tool, loads a properties file and passes the
 * settings, command code, identifier and file name to idman.AppelRules.doit. Arguments are scanned
 * left to right. A bad word or a failed check overwrites the current slot with -help and steps
 * back, so the next pass prints usage and exits with status 0. convert adds short aliases for
 * prefixed keys before the hand-off.
 */
package tallanex;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

public class AppelRules {
    
    public static void main(String args[]) throws Exception {
        // 0 means import and 1 means export; -1 is passed on when no command word is given.
        int command = -1;
        String file = null;
        String id = null;
        String configname = "cfg/dbi.properties";

        for (int i=0; i<args.length; i++) {
            if ("-help".equals(args[i])) {
                System.out.print(
                        "AppelRules [option] command id file                            \n"
                      + "option is one of:                                              \n"
                      + "  -help           display this list and exit                   \n"
                      + "  -cfg filename   use configfile instead of cfg/dbi.properties \n"
                      + "command is one of:                                             \n"
                      + "  import          import into database                         \n"
                      + "  export          export from database                         \n"
                      + "id                is the identifier                            \n"
                      + "file              is the filename                              \n");
                System.exit(0);
            } else if ("-cfg".equals(args[i])) {
                // A trailing -cfg only prints a message; the loop then ends and the default config
                // name stays.
                if (i+1 >= args.length) {
                    System.out.println("Filename missing.");
                    continue;
                }
                configname = args[++i];
            } else if (i+3 <= args.length) {
                if ("import".equals(args[i])) {
                    command = 0;
                } else if ("export".equals(args[i])) {
                    command = 1;
                } else {
                    System.out.println("Command: "+args[i]+" unrecognized.");
                    // args[i--] stores -help at args[i] and then decrements i, so the loop's i++
                    // lands on that slot again.
                    args[i--] = "-help";
                    continue;
                }
                id = args[++i];
                file = args[++i];
                if (command == 0 && !new File(file).exists()) {
                    System.out.println(
                            "Could not import: "+file+" File does not exist.");
                    // Here i points at the file slot, which is overwritten and revisited as -help.
                    args[i--] = "-help";
                }
            } else {
                System.out.println("Option: "+args[i]+" unrecognized.");
                args[i--] = "-help";
            }
        }

        if (!new File(configname).exists()) {
            System.out.println("Configfile: "+configname+" not found.");
            System.exit(1);
        }

        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(configname)) {
            p.load(in);
        }
        convert(p);
        idman.AppelRules.doit(p, command, id, file);
    }
    
    private static void convert(Properties p) {
        Enumeration e = p.propertyNames();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            // dbi. keys are set to their own value, so they stay as they were.
            if (name.startsWith("dbi.")) {
                String val = p.getProperty(name);
                p.setProperty(name, val);
            } else if (name.startsWith("tallanex.proxy.idm.")) {
                String val = p.getProperty(name);
                // The key is copied without its 19-character prefix, so tallanex.proxy.idm.x also
                // becomes x. The prefixed key stays as well.
                p.setProperty(name.substring(19), val);
            } else if (name.startsWith("tallanex.server.idm.")) {
                String val = p.getProperty(name);
                // tallanex.server.idm. is 20 characters long, so tallanex.server.idm.x is also
                // stored as x.
                p.setProperty(name.substring(20), val);
            }
        }
    }
}
