package ObroVo;

/**
 * Statement that sets the session catalog, when one is configured, and
 * returns a new cursor.
 * 
 */
class SessionInitTask extends CrmBaseStatement {

  /* (non-Javadoc)
   * @see ObroVo.CrmBaseStatement#runInitialQuery()
   */
  @Override
  protected ColumnAlterSpec createResult() throws Exception {
    
	  //  catalog to use
      //
      String catalog = statement.getSessionInit().getDatabaseName();
      
      //
      //  set the catalog for this session
      //
      if (!StringUtils.isEmpty(catalog)) {
        connection.setCatalog(catalog);
      }

      return new CursorFactory(connection, null).setResultCode(0).build();

  }

  /* (non-Javadoc)
   * @see ObroVo.CrmBaseStatement#passThrough(ObroVo.ColumnAlterSpec)
   */
  @Override
  protected ColumnAlterSpec processResult(final ColumnAlterSpec currentCursor) throws Exception {

    return currentCursor;

  }

  /* (non-Javadoc)
   * @see ObroVo.CrmBaseStatement#afterCommit()
   */
  @Override
  protected void cleanupAfterExecute() throws Exception {

    
  }

}
