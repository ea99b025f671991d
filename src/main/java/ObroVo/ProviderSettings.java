/*
 * The options a SQL writer is configured with (DatabaseProvider.configure).
 */
package ObroVo;

enum ProviderSettings {
    /** Standard SQL, as the ANSI standard writes it. */
    STANDARD(1);

    private final int value;

    ProviderSettings(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
