package ObroVo;

import java.util.ArrayList;

class ExecuteMultipleResults {
   public boolean succeeded = true;
   public String errorCode = "";
   public String errorMessage = "";
   public String requestIndex = "";
   public ArrayList<ExecuteMultipleResultItem> items = new ArrayList<>();
}
