/*
 * Splits an XMPP-style XML stream into its opening tag, top-level stanzas and closing tag as raw
 * text. Input is fed to the base parser one character at a time while the same characters are
 * appended to a buffer, so when an element event fires the buffer holds exactly the text since the
 * last callback. Element depth tells the stream root apart from stanzas. With no listener, no text
 * is buffered and element events do nothing.
 */
package ObroVo;

class StreamXmlHandler extends BaseAlgorithmMapper {
   private StreamListener listener = null;
   private int depth = 0;
   /**
    * Created only when a listener is given; every takeText call runs inside a listener check, so
    * it never sees null.
    */
   private StringBuffer text = null;

   public StreamXmlHandler(StreamListener listener, Object context) {
      super(null, context);
      this.setStrict(false);
      this.listener = listener;
      if(listener != null) {
         this.text = new StringBuffer();
      }

   }

   @Override
   public void parse(String data) throws AsnException {
      // Null or empty input is ignored.
      if(data != null && data.length() != 0) {
         for(int i = 0; i < data.length(); ++i) {
            char ch = data.charAt(i);
            if(this.text != null) {
               this.text.append(ch);
            }

            // feed one character at a time so the captured text lines up with element events
            super.parse(StringUtil.substring(data, i, i + 1));
            this.processInput();
         }

      }
   }

   @Override
   public void reset() {
      this.depth = 0;
      if(this.text != null) {
         this.text.setLength(0);
      }

      super.reset();
   }

   private String takeText() {
      String result = this.text.toString();
      this.text.setLength(0);
      return result;
   }

   @Override
   public void startElement(String namespace, String localName, String qualifiedName, boolean empty) {
      if(this.listener != null) {
         // The root must be a stream element in the XMPP streams namespace; a mismatch records an
         // error but the listener is still told the stream started.
         if(this.depth == 0) {
            if(!localName.equalsIgnoreCase("stream") || !namespace.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
               String message = "XML data is invalid: expected \"stream\" open tag but found \"" + localName + "\".";
               this.setError((Exception)(new AsnException(603, message)));
            }

            this.listener.onStreamStart(this.takeText());
         }

         ++this.depth;
      }

   }

   @Override
   public void endElement(String namespace, String localName, String qualifiedName, boolean empty) {
      if(this.listener != null) {
         // Depth 0 after decrementing means the root closed; depth 1 means a direct child of the
         // root closed, so the buffer holds that whole stanza.
         --this.depth;
         if(this.depth == 0) {
            if(!localName.equalsIgnoreCase("stream") || !namespace.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
               String message = "XML data is invalid: expected \"stream\" close tag but found \"" + localName + "\".";
               this.setError((Exception)(new AsnException(603, message)));
               // In relaxed mode, a root closing tag whose local name reads "stream:stream" has
               // the recorded error cleared.
               if(this.relaxed && localName.equalsIgnoreCase("stream:stream")) {
                  this.setError((Exception)null);
               }
            }

            this.listener.onStreamEnd(this.takeText());
         } else if(this.depth == 1) {
            this.listener.onStanza(this.takeText());
         }
      }

   }
}
