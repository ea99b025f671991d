package ObroVo;

/**
 * The context of the service that a component works for, handed to the components it creates
 * (file clients, caches); it declares nothing of its own yet.
 */
public interface ServiceContext {
}
