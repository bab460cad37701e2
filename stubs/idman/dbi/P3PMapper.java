/*
 * Stand-in for the identity manager's P3P lookup (idman.dbi.P3PMapper).
 */
package idman.dbi;

public class P3PMapper {
    public static String[] getCategories(String p3pName) {
        return new String[0];
    }

    public static String[] getDescriptions(String p3pName) {
        return new String[0];
    }
}
