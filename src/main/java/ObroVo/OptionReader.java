package ObroVo;

/**
 * Reads the options of a type definition.
 */
public final class OptionReader {
    private OptionReader() {
    }

    /**
     * How values are looked up: 0 by pattern and by repetition, 1 by pattern only, 2 by repetition
     * only; 0 without a definition or for another value.
     */
    public static int getLookupMode(TableDescriptor descriptor) {
        int mode = descriptor == null ? 0 : descriptor.getLookupMode();
        return mode == 1 || mode == 2 ? mode : 0;
    }
}
