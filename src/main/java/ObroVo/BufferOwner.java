package ObroVo;

/**
 * The owner of a BufferWriter's buffer.
 */
public interface BufferOwner {
}
