/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

/** An X.509 encoded public key; its ID is the SHA-1 of that encoding. */
public class PublicKey implements java.io.Serializable {
    private byte[] id;
    private byte[] encoded;

    public PublicKey(byte[] id, byte[] encoded) {
        this.id = id;
        this.encoded = encoded;
    }

    public byte[] getID() { return id; }
    public byte[] getEncoded() { return encoded; }
}
