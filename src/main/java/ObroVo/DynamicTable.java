package ObroVo;

/*
 * A QPACK dynamic table: a HeaderTable that starts empty with no capacity.
 */
class DynamicTable extends HeaderTable
{
	public DynamicTable()
	{
		super(true);
	}
}
