package ObroVo;

/** The state of a transfer component (see ComponentBase); it holds nothing of its own yet. */
public class ComponentState {
}
