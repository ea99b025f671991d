/*
 * One data type of a target database as its adapter lists it in its type table: the name used in
 * DDL, the java.sql.Types code it stores, its largest size and how a column of it is declared.
 * createFormat takes the size as {0} and the scale as {1}, e.g. "DECIMAL({0},{1})"; createParams
 * names them ("length", "precision, scale") and is null when the type takes none. The default
 * precision and scale fill the format when the column gives none.
 */
package ObroVo;

public class TypeInfo {
    /** The name of the type in the target database, e.g. VARCHAR2. */
    public String typeName;
    /** A second java.sql.Types code that the type also stands for, 0 when there is none. */
    public int nativeType;
    /** The java.sql.Types code that columns of this type are matched on. */
    public int dataType;
    /** The largest length or precision of the type. */
    public int precision;
    /** The declaration of a column of this type, with {0} for the size and {1} for the scale. */
    public String createFormat;
    /** The names of the parameters that createFormat takes, or null. */
    public String createParams;
    /** The JDBC name of the type's kind, e.g. CHAR for every character type. */
    public String localTypeName;
    /** True when the type has a fixed size. */
    public boolean fixedSize;
    /** True when the type is the one chosen for its java.sql.Types code. */
    public boolean searchable;
    /** The precision used when a column gives none. */
    public String defaultPrecision;
    /** The scale used when a column gives none. */
    public String defaultScale;
    /** Other names by which the type is known in the database. */
    public String[] aliases;
    /** True when a column of this type keeps its data when its length is changed in place. */
    public boolean lengthAdjustable;
    /** True when a column of this type keeps its data when its precision is changed in place. */
    public boolean precisionAdjustable;

    public int getDataType() {
        return this.dataType;
    }

    /**
     * True when the name is the type's name or one of its aliases, in any letter case.
     */
    public boolean hasName(String name) {
        if (name == null) {
            return false;
        }
        if (name.equalsIgnoreCase(this.typeName)) {
            return true;
        }
        if (this.aliases != null) {
            for (String alias : this.aliases) {
                if (name.equalsIgnoreCase(alias)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the type stands for the java.sql.Types code.
     */
    public boolean hasType(int type) {
        return this.dataType == type || (this.nativeType != 0 && this.nativeType == type);
    }
}
