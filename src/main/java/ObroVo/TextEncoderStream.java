package ObroVo;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Encodes text in a character set and passes the bytes of each write on to a ByteSink. A
 * surrogate pair split across two writes is kept back until its second half arrives; flush passes
 * on what is left (an unpaired surrogate is replaced).
 */
class TextEncoderStream {
  private final CharsetEncoder encoder;
  private final ByteSink sink;
  private String pending = "";

  TextEncoderStream(String charset, ByteSink sink) {
    this.encoder = Charset.forName(charset).newEncoder()
        .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    this.sink = sink;
  }

  public void write(String text) throws CharacterCodingException {
    String s = this.pending + text;
    this.pending = "";
    if (s.length() > 0 && Character.isHighSurrogate(s.charAt(s.length() - 1))) {
      this.pending = s.substring(s.length() - 1);
      s = s.substring(0, s.length() - 1);
    }
    emit(s);
  }

  public void flush() throws CharacterCodingException {
    String s = this.pending;
    this.pending = "";
    emit(s);
  }

  private void emit(String s) throws CharacterCodingException {
    if (s.length() == 0) {
      return;
    }
    this.encoder.reset();
    ByteBuffer bytes = this.encoder.encode(CharBuffer.wrap(s));
    byte[] out = new byte[bytes.remaining()];
    bytes.get(out);
    this.sink.write2(out, 0, out.length);
  }
}
