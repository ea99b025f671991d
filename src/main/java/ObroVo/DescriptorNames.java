package ObroVo;

/**
 * Reads the names of a type definition.
 */
public final class DescriptorNames {
    private DescriptorNames() {
    }

    /**
     * The path of the repeated element, trimmed; null without a definition.
     */
    public static String getPath(TableDescriptor descriptor) {
        return descriptor == null || descriptor.getPath() == null ? null : descriptor.getPath().trim();
    }
}
