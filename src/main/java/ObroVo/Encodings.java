package ObroVo;

/**
 * Names of the character encodings that scripts are read with.
 */
public class Encodings {
    public static final String UTF8 = "UTF-8";
    public static final String DEFAULT = UTF8;
}
