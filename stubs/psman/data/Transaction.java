/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

import java.util.Date;

/** One exchange with a partner: in which role, under which pseudonym, and when. */
public class Transaction implements java.io.Serializable {
    private int id;
    private Role role;
    private Pseudonym pseudonym;
    private TPartner partner;
    private Date startTime;
    private Date stopTime;

    public Transaction(Role role, Pseudonym pseudonym, TPartner partner, Date startTime,
                       Date stopTime) {
        this.role = role;
        this.pseudonym = pseudonym;
        this.partner = partner;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
    public Role getRole() { return role; }
    public Pseudonym getPseudonym() { return pseudonym; }
    public TPartner getPartner() { return partner; }
    public Date getStartTime() { return startTime; }
    public Date getStopTime() { return stopTime; }
    public void setStopTime(Date stopTime) { this.stopTime = stopTime; }
}
