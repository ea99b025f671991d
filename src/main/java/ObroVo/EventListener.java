package ObroVo;

/**
 * Marks the interfaces and classes that receive events of the library's components; it has no
 * methods of its own.
 */
public interface EventListener {
}
