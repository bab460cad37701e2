/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

public class Category implements java.io.Serializable {
    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getID() { return id; }
    public String getName() { return name; }
}
