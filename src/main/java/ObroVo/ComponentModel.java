package ObroVo;

/** The model of a transfer component (see ComponentBase); it holds nothing of its own yet. */
public class ComponentModel {
}
