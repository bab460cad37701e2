/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

/** The kind of a pseudonym: 1 personal, 2 role, 3 relation, 4 role-relation, 5 transaction. */
public class PseudonymType implements java.io.Serializable {
    private int id;
    private String name;

    public PseudonymType(String name) { this.name = name; }

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
    public String getName() { return name; }
}
