/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

/** A transaction partner (a web site, or an identity trustee) with its public key. */
public class TPartner implements java.io.Serializable {
    private int id;
    private String name;
    private PublicKey publicKey;
    private Person person;

    public TPartner(String name, PublicKey key, Person person) {
        this.name = name;
        this.publicKey = key;
        this.person = person;
    }

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
    public String getName() { return name; }
    public PublicKey getPublicKey() { return publicKey; }

    public boolean equals(Object o) {
        if (!(o instanceof TPartner)) return false;
        TPartner t = (TPartner)o;
        return id != 0 || t.id != 0 ? id == t.id : java.util.Objects.equals(name, t.name);
    }

    public int hashCode() { return id != 0 ? id : java.util.Objects.hashCode(name); }
}
