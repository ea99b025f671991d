package ObroVo;

/**
 * The totals of a run of result events: the records reported and those with an error.
 */
public class FooterData {
    public int records;
    public int errors;
}
