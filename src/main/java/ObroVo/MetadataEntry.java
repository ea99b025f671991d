/*
 * Plain holder for one option set's metadata; index starts at -1, strings start null and flags
 * start false.
 */
package ObroVo;

class MetadataEntry {
    int index;
    String description;
    String name;
    String displayName;
    boolean isGlobal;
    String optionSetType;
    String typeName;
    boolean isDeprecated;
    boolean isDefault;

    MetadataEntry() {
        index = -1;
        description = null;
        name = null;
        displayName = null;
        isGlobal = false;
        optionSetType = null;
        typeName = null;
        isDeprecated = false;
        isDefault = false;
    }
}
