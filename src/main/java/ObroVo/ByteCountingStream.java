/*
 * A stream that counts the raw bytes it has taken from its source, e.g. the compressed bytes
 * behind a decoding stream, so that progress can be measured against the source size.
 */
package ObroVo;

interface ByteCountingStream {
    long getBytesRead();
}
