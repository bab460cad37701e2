/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

/** A pseudonym: its name and the secret key that it signs with. */
public class Pseudonym implements java.io.Serializable {
    private int id;
    private String name;
    private SecretKey masterKey;

    public Pseudonym(String name, SecretKey masterKey) {
        this.name = name;
        this.masterKey = masterKey;
    }

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
    public String getName() { return name; }
    public SecretKey getMasterKey() { return masterKey; }
}
