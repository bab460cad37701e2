/*
 * Stand-in for the identity manager's P3P lookup (idman.dbi.P3PMapper): the categories and the
 * short descriptions of the P3P 1.0 base data schema for the user data that the project uses.
 */
package idman.dbi;

import java.util.ArrayList;
import java.util.List;

public class P3PMapper {
    /** Description of each level of a name, from "user" down to the element. */
    private static final String[][] LEVELS = {
        { "user", "User's Data" },
        { "name", "User's Name" }, { "prefix", "Name Prefix" }, { "given", "Given Name (First Name)" },
        { "family", "Family Name (Last Name)" }, { "department", "Department or Division" },
        { "home-info", "User's Home Contact Information" },
        { "business-info", "User's Business Contact Information" },
        { "telecom", "Telecommunications Information" }, { "telephone", "Telephone Number" },
        { "loccode", "Local Area Code" }, { "number", "Number" },
        { "online", "Online Address Information" }, { "email", "Email Address" },
        { "postal", "Postal Address Information" }, { "street", "Street Address" },
        { "postalcode", "Postal Code" }, { "city", "City" } };

    /** The P3P categories of a #user.* name; none for other names. */
    public static String[] getCategories(String p3pName) {
        if (p3pName == null || !p3pName.startsWith("#user.")) return new String[0];
        if (p3pName.startsWith("#user.name.") || p3pName.equals("#user.department"))
            return new String[] { "physical", "demographic" };
        if (p3pName.contains(".online.")) return new String[] { "online" };
        if (p3pName.endsWith(".postal.city") || p3pName.endsWith(".postal.postalcode"))
            return new String[] { "physical", "demographic" };
        return new String[] { "physical" };
    }

    /** The descriptions of the name's levels, from the element up to "user". */
    public static String[] getDescriptions(String p3pName) {
        List<String> out = new ArrayList<>();
        if (p3pName == null || !p3pName.startsWith("#")) return new String[0];
        for (String level : p3pName.substring(1).split("\\.")) {
            String description = "";
            for (String[] l : LEVELS)
                if (l[0].equals(level)) description = l[1];
            out.add(0, description);
        }
        return out.toArray(new String[0]);
    }
}
