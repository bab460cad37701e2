/* Stand-in for the identity manager's database layer (psman.data): a stored record. */
package psman.data;

/** A rule of a chain at a rank: condition, action and parameter. */
public class Rule implements java.io.Serializable {
    private Chain chain;
    private int rank;
    private String condition;
    private String action;
    private String parameter;

    public Rule(Chain chain, int rank, String condition, String action, String parameter) {
        this(chain, condition, action, parameter);
        this.rank = rank;
    }

    public Rule(Chain chain, String condition, String action, String parameter) {
        this.chain = chain;
        this.condition = condition;
        this.action = action;
        this.parameter = parameter;
    }

    public Chain getChain() { return chain; }
    public int getRank() { return rank; }
    public String getCondition() { return condition; }
    public String getAction() { return action; }
    public String getParameter() { return parameter; }
}
