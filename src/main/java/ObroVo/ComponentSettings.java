package ObroVo;

/** The settings of a transfer component (see ComponentBase); it holds nothing of its own yet. */
public class ComponentSettings {
}
