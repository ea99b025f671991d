package ObroVo;

/**
 * How the rows of a query are read page by page: not at all, by the driver over the whole
 * result, or by the CRM service (page number and paging cookie, see the rows@next token).
 */
public enum PagingModes {
  NONE,
  CLIENT_PAGING,
  CRM_PAGING
}
