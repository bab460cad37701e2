/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

import java.security.MessageDigest;
import java.util.Arrays;

public class Certificate implements java.io.Serializable {
    private byte[] id;
    private byte[] value;

    /** value is the DER encoded X.509 certificate. */
    public Certificate(byte[] id, byte[] value) {
        this.id = id;
        this.value = value;
    }

    /** The ID of a certificate over subjectKey issued with issuerKey: SHA-1 of both. */
    public static byte[] computeID(byte[] subjectKeyEncoded, byte[] issuerKeyEncoded)
            throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(subjectKeyEncoded);
        return md.digest(issuerKeyEncoded);
    }

    public byte[] getID() { return id; }
    public byte[] getValue() { return value; }

    public boolean equals(Object o) {
        return o instanceof Certificate && Arrays.equals(id, ((Certificate)o).id)
            && Arrays.equals(value, ((Certificate)o).value);
    }

    public int hashCode() { return Arrays.hashCode(id); }
}
