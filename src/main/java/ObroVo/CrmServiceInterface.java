/*
 * Marker interface adding no members to ServiceInterface.
 */
package ObroVo;

public interface CrmServiceInterface extends ServiceInterface {
}
