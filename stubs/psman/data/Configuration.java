/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

/** A configuration entry, one value under an id. */
public class Configuration implements java.io.Serializable {
    private String id;
    private String value;

    public Configuration(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getID() { return id; }
    public String getValue() { return value; }
}
