package ObroVo;

/**
 * A condition whose value is known without reading a row: always true or always false. The
 * normalization puts it where it finds a condition that does not depend on the rows.
 */
public final class ConstantPredicate extends AbstractTask {
	private final boolean value;

	public ConstantPredicate(boolean value) {
		this.value = value;
	}

	public boolean isTrue() {
		return value;
	}

	@Override
	public void accept(StatementVisitor2 visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	@Override
	public boolean hasParameter() {
		return true;
	}

	@Override
	public BoundParameter getParameter() {
		return new BoundParameter(DataType.BOOLEAN, Boolean.valueOf(value));
	}

	@Override
	public Object clone() {
		ConstantPredicate copy = new ConstantPredicate(value);
		copy.copyFrom(this);
		return copy;
	}

	@Override
	public String toString() {
		return value ? "1 = 1" : "1 = 0";
	}
}
