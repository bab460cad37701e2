/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

/** A partner type, such as Identitätstreuhänder. */
public class Type implements java.io.Serializable {
    private String name;

    public Type(String name) { this.name = name; }

    public String getName() { return name; }
}
