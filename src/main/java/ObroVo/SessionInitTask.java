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
      String catalog = connection.getCatalog();
      
      //
      //  set the catalog for this session
      //
      if (!StringUtils.isEmpty(catalog)) {
        SessionCatalog.set(catalog, false);
      }

      return new CursorFactory(connection, null).withRowCount(0).build();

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
