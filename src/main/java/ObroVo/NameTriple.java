/*
 * Holds owner, object and field names as package-visible fields.
 */
package ObroVo;

class NameTriple {
    String ownerName;
    String objectName;
    String fieldName;
}
