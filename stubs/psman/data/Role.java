/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

/** A role of the user; the proxy user name. */
public class Role implements java.io.Serializable {
    private int id;
    private String name;

    public Role(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
    public String getName() { return name; }
}
