/*
 * Turns a parsed SOAP reply of an execute-multiple call into a list of OperationResult objects,
 * one per response item. The base parser calls computeId to map each element to a numeric state
 * from its parent's state and its name, then calls closeElement with that state and the element's
 * text; only the states closeElement handles have any effect. Error code, message and response
 * name are held in fields from the close of their own elements until the enclosing item closes, so
 * each child must close before its item does. Closing the envelope passes the collected list to
 * the consumer.
 */
package ObroVo;

import java.util.ArrayList;

class ExecuteMultipleResponseParser extends XmlParserBase {
   /**
    * Set when a ResponseName closes inside the current item; at the item's close it decides
    * whether a success result or a fault result is built.
    */
   private boolean              pendingName   = false;
   private String               errorCode     = "";
   private String               errorMessage2 = "";
   private String               responseName  = "";

   private ArrayList<OperationResult> results       = new ArrayList<OperationResult>();

   public ExecuteMultipleResponseParser(EntityConsumer consumer) {
      super(consumer);
   }

   @Override
   protected int computeId(int parentId, String path) {
      // Any name not expected under its parent gets 255, and since 255 has no case, its whole
      // subtree stays 255 and is ignored. Example: Envelope gives 1, Body gives 2,
      // ExecuteMultipleResponseItem under value (8) gives 9, Fault under it gives 16, ErrorCode
      // under that gives 19.
      int id = 255;
      switch(parentId) {
         case 0:
            if(path.equals("Envelope")) {
               id = 1;
            }
            break;
         case 1:
            if(path.equals("Body")) {
               id = 2;
            }
            break;
         case 2:
            if(path.equals("ExecuteResponse")) {
               id = 3;
            }
            break;
         case 3:
            if(path.equals("ExecuteResult")) {
               id = 4;
            }
            break;
         case 4:
            if(path.equals("Results")) {
               id = 5;
            }
            break;
         case 5:
            if(path.equals("KeyValuePairOfstringanyType")) {
               id = 6;
            }
            break;
         case 6:
            if(path.equals("key")) {
               id = 7;
            } else if(path.equals("value")) {
               id = 8;
            }
            break;
         case 8:
            if(path.equals("ExecuteMultipleResponseItem")) {
               id = 9;
            }
            break;
         case 9:
            if(path.equals("Fault")) {
               id = 16;
            } else if(path.equals("RequestIndex")) {
               id = 17;
            } else if(path.equals("Response")) {
               id = 18;
            }
            break;
         case 16:
            if(path.equals("ErrorCode")) {
               id = 19;
            } else if(path.equals("Message")) {
               id = 20;
            }
            break;
         case 18:
            if(path.equals("ResponseName")) {
               id = 21;
            }
            break;

         default:
            break;

      }
      return id;
   }

   @Override
   protected void openElement(int state, String tag) throws ConnectorException2 {

   }

   @Override
   protected void closeElement(int state, String tag, String text)
            throws ConnectorException2 {
      switch(state) {
      case 1:
         // The envelope closes last, so the list is complete by this point.
         notifyHandler(results);
         break;
      case 9: {
         if(this.pendingName) {
            results.add(new OperationResult(responseName));
            this.pendingName = false;
            this.responseName = "";
         } else {
            results.add(new OperationResult(errorCode,
                     this.errorMessage2, responseName));
            this.errorMessage2 = "";
            this.errorCode = "";
         }
         break;
      }

      case 19:
         this.errorCode = text;
         break;
      case 20:
         this.errorMessage2 = text;
         break;
      case 21:
         this.pendingName = true;
         this.responseName = text;
         break;
      }
   }
}
