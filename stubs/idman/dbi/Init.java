/*
 * Stand-in for the identity manager's database setup (idman.dbi.Init): writes a fresh store with
 * the five pseudonym types (IDs 1 to 5) and the P3P data categories.
 */
package idman.dbi;

import java.util.Properties;

public class Init {
    public static final String[] PSEUDONYM_TYPES =
        { "personal", "role", "relation", "role-relation", "transaction" };

    public static final String[] CATEGORIES =
        { "physical", "online", "uniqueid", "purchase", "financial", "computer", "navigation",
          "interactive", "demographic", "content", "state", "political", "health", "preference",
          "location", "government", "other" };

    public static void initialize(Properties p) throws Exception {
        Database.getDBI(p).initialize(PSEUDONYM_TYPES, CATEGORIES);
    }
}
