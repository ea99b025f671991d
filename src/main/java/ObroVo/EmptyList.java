/*
 * A list of ValueFormatter2 items with a static EMPTY instance, whose clone copies each element
 * through that element's own clone instead of sharing it.
 */
package ObroVo;

public final class EmptyList extends ExpressionList<ValueFormatter2> {
	public static EmptyList EMPTY = new EmptyList();

	public EmptyList() {
	}

	public EmptyList(int aInitialCapacity) {
		super(aInitialCapacity);
	}

	@Override
	public Object clone() {
		EmptyList c = new EmptyList(size());
		for (ValueFormatter2 f : this) {
			c.add((ValueFormatter2) f.clone());
		}

		return c;
	}
}
