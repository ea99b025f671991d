package ObroVo;

/**
 * The buffer a session of the function engine keeps for the messages of its functions
 * (SessionHolder.getBuffer/setBuffer); no present code reads or writes messages in it yet.
 */
public class MessageBuffer {
}
