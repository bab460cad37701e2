/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

/** A PKCS#8 encoded private key; it shares the ID of its public key. */
public class SecretKey implements java.io.Serializable {
    private byte[] id;
    private byte[] encoded;

    public SecretKey(byte[] id, byte[] encoded) {
        this.id = id;
        this.encoded = encoded;
    }

    public byte[] getID() { return id; }
    public byte[] getEncoded() { return encoded; }
}
