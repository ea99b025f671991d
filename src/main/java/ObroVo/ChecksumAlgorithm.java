/*
 * Contract for checksums over a byte range: a seeded update or a direct computation.
 */
package ObroVo;

abstract class ChecksumAlgorithm
{
  public abstract void updateChecksum(long seed, byte[] data, int offset, int length);

  public abstract long computeChecksum(byte[] data, int offset, int length);
}
