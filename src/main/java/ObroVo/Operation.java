package ObroVo;

/**
 * An operation that is run: its name and the number of times it was started.
 */
public class Operation {
    private final String name;
    private int runs;

    public Operation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void started() {
        runs++;
    }

    public int getRuns() {
        return runs;
    }
}
