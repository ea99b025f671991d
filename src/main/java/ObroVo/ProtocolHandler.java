package ObroVo;

/**
 * A handler of the message protocol that a CMS processor serves; the processor keeps a slot for
 * one but calls none of its methods.
 */
interface ProtocolHandler {
}
