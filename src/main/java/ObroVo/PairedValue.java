/*
 * Passes both values to BufferedCodec with a trailing 0.
 */
package ObroVo;

public class PairedValue extends BufferedCodec {

  public PairedValue(Object v1, Object v2) {
    super(v1, v2, 0);
  }

}
