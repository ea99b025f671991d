package ObroVo;

/**
 * Reads a result set with a line limit. If the line limit is exceeded, an
 * N/A message is returned.
 */
class TrialLimitedReader extends ResultSetWrapper {
	private int trialRowsLeft;

	public TrialLimitedReader(ColumnAlterSpec inner, int lineLimit) {
		super(inner);
		this.trialRowsLeft = lineLimit;
	}

	@Override
	public boolean next() throws Exception {

		if (trialRowsLeft > 0)
			trialRowsLeft = trialRowsLeft - 1;

		return super.next();
	}

	@Override
	public Object getValue(int colIndex) throws Exception {

		Object value = super.getValue(colIndex);

		// reached the end of the trial version data?
		if (trialRowsLeft == 0 && value instanceof String) {

			ColumnMetadata[] columns = super.getColumns();

			if (columns!= null && colIndex < columns.length) {

				ColumnMetadata column = columns[colIndex];

				if (!column.isCurrency())
				{
					value = "N/A-Trial Version";

					// respect the column's width
					if (column.getDisplayWidth() < "N/A-Trial Version".length())
						value = "N/A-Trial Version".substring(0, column.getDisplayWidth());
				}
			}
		}

		return value;
	}
}
