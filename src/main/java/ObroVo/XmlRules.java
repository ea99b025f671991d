package ObroVo;

import java.util.HashSet;
import java.util.Set;

/**
 * Naming rules of script markup: the prefixes whose elements are script keywords. The text that
 * follows the end of a keyword element is layout of the script, not output.
 */
public class XmlRules {
    public static final XmlRules DEFAULT = new XmlRules(new String[] { "rsb", "api", "arc" });

    private final Set<String> keywordPrefixes = new HashSet<String>();

    public XmlRules(String[] prefixes) {
        for (String prefix : prefixes) {
            this.keywordPrefixes.add(prefix.toLowerCase());
        }
    }

    /**
     * True when the qualified element name carries one of the keyword prefixes.
     */
    public boolean isRestricted(String qualifiedName) {
        if (qualifiedName == null) {
            return false;
        }
        int colon = qualifiedName.indexOf(':');
        return colon > 0 && this.keywordPrefixes.contains(qualifiedName.substring(0, colon).toLowerCase());
    }
}
