/*
 * A value that may be absent: isPresent tells whether getValue has one to return.
 */
package ObroVo;

interface OptionalValue {
  boolean isPresent();
  
  Object getValue();
}
