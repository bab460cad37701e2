/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

/** A named rule chain; its rules are ranked 1..n. */
public class Chain implements java.io.Serializable {
    private int id;
    private String name;

    public Chain(String name) { this.name = name; }

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
    public String getName() { return name; }
}
