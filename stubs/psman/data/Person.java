/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

/** The person behind a partner; no member is used. */
public class Person implements java.io.Serializable {
}
