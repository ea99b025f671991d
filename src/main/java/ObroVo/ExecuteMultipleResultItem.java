package ObroVo;

import java.util.Hashtable;

/*
 * One response item of an ExecuteMultiple request: the index of the request it answers and the
 * results it returned by key.
 */
public class ExecuteMultipleResultItem {
  public String requestIndex = "";
  public Hashtable<String, String> results = new Hashtable<String, String>();
}
