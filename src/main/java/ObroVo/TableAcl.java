package ObroVo;

/**
 * Tells whether a user holds a privilege on the tables of one database.
 */
interface TableAcl {
  boolean hasPrivilege(String userName, Privilege privilege) throws Exception;
}
