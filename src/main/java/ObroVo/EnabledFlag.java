/*
 * Mutable holder for a single boolean, read and written directly through its public field.
 */
package ObroVo;

class EnabledFlag {
    public boolean enabled;
}
