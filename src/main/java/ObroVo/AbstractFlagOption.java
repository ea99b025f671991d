/*
 * Abstract scalar function that reports itself as an aggregate and whose enabled flag is fixed at
 * construction.
 */
package ObroVo;

abstract class AbstractFlagOption extends ScalarFunction {
	private boolean enabled;
	
	public AbstractFlagOption(String name, int matching, boolean enabled) {
		super(name, matching, 1, 1);
		this.enabled = enabled;
	}

	@Override
	public boolean isAggregate() {
		return true;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
}
