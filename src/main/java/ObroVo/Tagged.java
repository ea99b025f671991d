/*
 * Declares no members, so implementing it only adds the type.
 */
package ObroVo;

public interface Tagged {

}
