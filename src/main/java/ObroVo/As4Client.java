/*
 * Sends requests through the base transport and passes its events on to an optional listener. The
 * listener is the authenticator argument, but only when that object implements ServiceWriter.
 * configure reads and writes a few named settings as strings and hands every other name to the
 * base class. Setting ResponseFile replays a stored response from disk: it reads the header block,
 * installs the stream, then runs the normal reset, header parse and body processing steps. Only
 * fireText, fireQualified and fireBinary also call the base implementation; the other fire methods
 * go only to the listener and do nothing when there is none.
 */
package ObroVo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class As4Client extends BaseTransport {
   /**
    * Null unless the constructor's first argument implements ServiceWriter; every fire method
    * checks it before forwarding.
    */
   private ServiceWriter listener = null;
   private String postToFile = null;
   /**
    * Stored as a boolean, but configure returns it as the literal strings True or False.
    */
   private boolean includeHeaders = true;
   private String messageHeaders = null;
   /**
    * Path of the last stored response set through configure; setting it reads the file at once.
    */
   private String responseFile = null;
   /**
    * Raw header block with each line ending in CRLF; when it is empty at the moment ResponseFile
    * is set, it is filled from the top of that file.
    */
   private String responseHeaders = null;

   public As4Client(Object authenticator, Object messageUri) {
      super("AS4Client", authenticator, messageUri);
      // With an authenticator that is not a ServiceWriter, listener stays null and events reach
      // only the base class.
      if (authenticator instanceof ServiceWriter) {
         this.listener = (ServiceWriter)authenticator;
      }

   }

   @Override
   protected StringPairHolder prepareRequest(BaseAlgorithmMapper request, RequestSettings algorithm, int settingsCount, int bodyLength) {
      // Stores the base result in the inherited preparedRequest field as well as returning it.
      this.preparedRequest = super.prepareRequest(request, algorithm, settingsCount, bodyLength);
      return this.preparedRequest;
   }

   /**
    * Clears earlier response state, then parses the raw headers, then reads and processes the body
    * from responseStream, so the stream must be set before this runs.
    */
   private void reloadResponseFile() {
      this.resetResponse();
      this.parseResponseHeaders();
      this.processResponseBody(this.readResponseBody());
   }

   /**
    * For each recognised name, a get returns the current value and a set stores the new one and
    * falls through to return an empty string; any other name goes to the base class. Example: a
    * get of IncludeHeaders before any set returns True.
    */
   @Override
   protected String configure(ConfigProperty property) throws AsnException {
      if (property.isNamed("AuthScheme")) {
         if (property.isGet()) {
            // Concatenating with an empty string turns the value into text, and a null becomes the
            // text null.
            return this.getAuthScheme() + "";
         }

         this.setAuthScheme(property.getInt());
      } else if (property.isNamed("User")) {
         if (property.isGet()) {
            return this.getUser() + "";
         }

         this.setUser(property.getValue());
      } else if (property.isNamed("Password")) {
         if (property.isGet()) {
            return this.getPassword() + "";
         }

         this.setPassword(property.getValue());
      } else if (property.isNamed("PostToFile")) {
         if (property.isGet()) {
            return this.postToFile;
         }

         this.postToFile = property.getValue();
      } else if (property.isNamed("IncludeHeaders")) {
         if (property.isGet()) {
            return this.includeHeaders ? "True" : "False";
         }

         this.includeHeaders = property.getBoolean();
      } else {
         // MessageHeaders is read-only here: a set request for it matches none of the branches
         // below and is passed to the base class.
         if (property.isNamed("MessageHeaders") && property.isGet()) {
            return this.messageHeaders;
         }

         if (property.isNamed("ResponseHeaders")) {
            if (property.isGet()) {
               return this.responseHeaders;
            }

            this.responseHeaders = property.getValue();
         } else {
            if (!property.isNamed("ResponseFile")) {
               return super.configure(property);
            }

            if (property.isGet()) {
               return this.responseFile;
            }

            // Loads a stored response; header lines are read from the file when none were set.
            InputStream response = null;
            this.responseFile = property.getValue();

            try {
               response = new FileInputStream(this.responseFile);
               String next;
               // Header lines are read only when no headers were set beforehand; otherwise the
               // preset value is used as is and the stream stays at the file's first byte, so the
               // body read starts there.
               if (StringUtil.isEmpty(this.responseHeaders)) {
                  this.responseHeaders = "";
                  do {
                     next = this.readLine(response);
                     // A zero-length line ends the header block, as the blank line between headers
                     // and body does; the loop also stops once available reports no more bytes.
                     if (next.length() <= 0) {
                        break;
                     }

                     this.responseHeaders = this.responseHeaders + next;
                     // Each header line is stored with a CRLF terminator, so lines A and B become
                     // A CRLF B CRLF.
                     this.responseHeaders = this.responseHeaders + "\r\n";
                  } while(response.available() > 0);
               }

               this.setRawResponseHeaders(this.responseHeaders);
               // The stream must be installed before reloadResponseFile, which reads the body from
               // it; the finally block closes it as soon as that call returns.
               this.responseStream = response;
               this.reloadResponseFile();
            } catch (Exception e) {
               // Any failure, including a missing file, is rethrown wrapped in AsnException;
               // responseFile keeps the new path even then.
               throw new AsnException(e);
            } finally {
               if (response != null) {
                  try {
                     response.close();
                  } catch (IOException ignored) {
                  }
               }

            }
         }
      }

      // Every successful set ends here, so setters report an empty string rather than the new
      // value.
      return "";
   }

   @Override
   protected void beforeRequest() {
      super.beforeRequest();
   }

   @Override
   protected void afterRequest() {
      super.afterRequest();
   }

   @Override
   public void fireText(String metadata, String oVal) {
      // The base handling runs before the listener here, while fireQualified and fireBinary notify
      // the listener first.
      super.fireText(metadata, oVal);
      if (this.listener != null) {
         this.listener.writeText(metadata, oVal);
      }

   }

   @Override
   public void fireQualified(String url, String code, String domainAppCode, String returnCode) {
      if (this.listener != null) {
         this.listener.writeQualified(url, code, domainAppCode, returnCode);
      }

      super.fireQualified(url, code, domainAppCode, returnCode);
   }

   @Override
   public void fireBinary(String url, String code, String domainAppCode, byte[] returnCode) {
      if (this.listener != null) {
         this.listener.writeBinary(url, code, domainAppCode, returnCode);
      }

      super.fireBinary(url, code, domainAppCode, returnCode);
   }

   /**
    * From here on, events go only to the listener and are dropped when there is none.
    */
   @Override
   public void fireIndexedText(int stage, String name) {
      if (this.listener != null) {
         this.listener.writeIndexedText(stage, name);
      }

   }

   @Override
   public void fireNamedIndex(int stage, String name) {
      if (this.listener != null) {
         this.listener.writeNamedIndex(stage, name);
      }

   }

   @Override
   public void fireOpen(int name) {
      if (this.listener != null) {
         this.listener.writeOpen(name);
      }

   }

   @Override
   public void fireKeyedText(int name, String ns) {
      if (this.listener != null) {
         this.listener.writeKeyedText(name, ns);
      }

   }

   @Override
   public void fireAttribute(String ns, String prefix) {
      if (this.listener != null) {
         this.listener.writeAttribute(ns, prefix);
      }

   }

   @Override
   public void fireFullElement(String prefix, String metadata, String oVal, String localName, String code, boolean url) {
      if (this.listener != null) {
         this.listener.writeFullElement(prefix, metadata, oVal, localName, code, url);
      }

   }

   @Override
   public void fireClose(int algorithm) {
      if (this.listener != null) {
         this.listener.writeClose(algorithm);
      }

   }

   @Override
   public void fireRawBlock(int dimensions, long offset, int arrayIndex, byte[] isResultSet) {
      if (this.listener != null) {
         this.listener.writeRawBlock(dimensions, offset, arrayIndex, isResultSet);
      }

   }

   @Override
   public void fireArrayFlags(String lang, String[] trimmedCode, String name, boolean[] metadata) {
      if (this.listener != null) {
         this.listener.writeArrayFlags(lang, trimmedCode, name, metadata);
      }

   }
}
