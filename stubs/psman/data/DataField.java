/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

/**
 * A personal data item under its P3P name. owner null is the user's own data, otherwise the
 * partner it came from. validUntil with time 0 means no end.
 */
public class DataField implements java.io.Serializable {
    private int id;
    private TPartner owner;
    private String name;
    private byte[] value;
    private Date validFrom;
    private Date validUntil;

    public DataField(int id, TPartner owner, String name, byte[] value, Date validFrom,
                     Date validUntil) {
        this(owner, name, value, validFrom, validUntil);
        this.id = id;
    }

    public DataField(TPartner owner, String name, byte[] value, Date validFrom, Date validUntil) {
        this.owner = owner;
        this.name = name;
        this.value = value;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
    }

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
    public TPartner getOwner() { return owner; }
    public String getName() { return name; }
    public byte[] getValue() { return value; }
    public Date getValidFrom() { return validFrom; }
    public Date getValidUntil() { return validUntil; }

    /** Valid now: begun and not ended. */
    public boolean isValid() {
        long now = System.currentTimeMillis();
        return validFrom.getTime() <= now
            && (validUntil.getTime() == 0 || validUntil.getTime() > now);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DataField)) return false;
        DataField d = (DataField)o;
        if (id != 0 || d.id != 0) return id == d.id;
        return Objects.equals(owner, d.owner) && Objects.equals(name, d.name)
            && Arrays.equals(value, d.value);
    }

    public int hashCode() { return id != 0 ? id : Objects.hash(name, Arrays.hashCode(value)); }
}
