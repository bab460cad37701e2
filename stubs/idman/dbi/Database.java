/*
 * Stand-in for the identity manager's database access (idman.dbi.Database): hands out the one
 * DBI of each store file named by dbi.filename (relative to the working directory, or absolute).
 */
package idman.dbi;

import idman.mngt.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import psman.dbi.DBI;

public class Database {
    private static final Map<File, DBI> stores = new HashMap<>();

    public static synchronized DBI getDBI(Properties p) throws Exception {
        File file = file(p);
        DBI dbi = stores.get(file);
        if (dbi == null) {
            dbi = new DBI(file);
            stores.put(file, dbi);
        }
        return dbi;
    }

    /** The store of the management that the context belongs to. */
    public static DBI getDBI(Context c) throws Exception {
        return getDBI(c.getManagement().settings);
    }

    /** Lets go of all open stores; the next getDBI reads its file again. */
    public static synchronized void ungetDBI() {
        stores.clear();
    }

    static File file(Properties p) throws IOException {
        String name = p.getProperty("dbi.filename", "");
        if (name.equals("")) throw new IOException("dbi.filename is not set.");
        return new File(name).getAbsoluteFile();
    }
}
