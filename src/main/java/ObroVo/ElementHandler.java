package ObroVo;

/**
 * Receives the content of an element identified by a handler id.
 */

public interface ElementHandler
{

    /**
     * @param handlerId int handler/element id
     * @param content String content of the element
     */
    public void handle(int handlerId, String content);

}
