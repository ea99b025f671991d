package ObroVo;

/**
 * Operator that joins the two sides of a LogicalFilter.
 */
public enum LogicalOperator {
    And("AND"),
    Or("OR");

    private final String keyword;

    private LogicalOperator(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The SQL keyword of the operator.
     */
    @Override
    public String toString() {
        return this.keyword;
    }
}
