/*
 * Buffers the rows of one join side and hands them back either in insertion order or by key.
 * Without conditions, rows sit in the list itself and nextRow walks them with a cursor. With
 * conditions, they go into a HashedRowBuffer that groups them into buckets keyed by the hash of
 * their converted key values. seekRow then picks the bucket matching a probe row, nextRow returns
 * that bucket's rows, and fetchRows turns the buffered keys into an SQL condition.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Buffer of rows; with join conditions the rows are kept in buckets hashed by their key values.
 */
public class ResultBatch extends ArrayList<DataRow> {
	private int position = 0;
	/**
	 * Fill threshold for addRow. It starts at 1, and only positive values replace it.
	 */
	private int batchSize = 1;
	/**
	 * Non-null exactly when conditions were given; every method branches on it.
	 */
	private RowQueue buffer = null;

	public ResultBatch(ConditionMap conditions, ColumnMetadata[] rightBounds, ColumnMetadata[] leftBounds) throws Exception {
		if(conditions!=null&&conditions.size()>0) {
			buffer = new HashedRowBuffer(conditions, rightBounds, leftBounds);
		}
	}

	public String fetchRows(int batchSize, String functionName, MetadataSource table) throws Exception {
		// Without conditions there is no key to restrict on, and null is returned.
		return buffer != null ? ((HashedRowBuffer)buffer).buildWhereClause(new CaseConversion(batchSize, functionName, table)) : null;
	}

	public void seekRow(DataRow row) throws Exception {
		if(buffer != null) {
			buffer.dequeue(row);
		}
		// The list cursor is rewound in both modes, so without conditions seekRow restarts
		// iteration from the first row.
		this.position = 0;
	}

	public DataRow nextRow() {
		if(buffer != null) {
			return buffer.peek();
		} else {
			// With three rows, successive calls return rows 0, 1 and 2, then null until seekRow
			// resets position.
			if(position+1 > size()){
				return null;
			}else{
				return get(position++);
			}
		}
	}

	public boolean addRow(DataRow row) throws Exception {
		if(row == null) {
			return false;
		}
		if(buffer != null) {
			buffer.enqueue(row);
			// Returns true while the batch still has room: with batchSize 2, the first row gives
			// true and the second gives false. A null row adds nothing and gives false.
			return buffer.rowCount() < batchSize;
		} else {
			add(row);
			return this.size() < batchSize;
		}
	}

	public void setBatchSize(int batchSize) {
		if(batchSize>0)
			this.batchSize = batchSize;
	}

	public int rowCount() {
		return buffer != null ? buffer.rowCount() : size();
	}

	@Override
	public void clear() {
		if(buffer != null) {
			buffer.clearRows();
		}
		super.clear();
	}

	class HashedRowBuffer extends Hashtable<Integer, KeyBucket> implements RowQueue {
		private List<JoinKey> boundaries;
		private ConditionMap conditions;
		private KeyBucket bucket;
		private int size = 0;

		private int[] rightTypes;
		private int[] rightScales;

		private int[] leftTypes;
		private int[] leftScales;

		public HashedRowBuffer(ConditionMap conditions, ColumnMetadata[] rightBounds, ColumnMetadata[] leftBounds) throws Exception {
			// This list fixes one iteration order of the condition keys. The key values, type
			// arrays and where clause all index by that order.
			List<JoinKey> trans = new ArrayList<JoinKey>();
			for(JoinKey b: conditions.keySet()) {
				trans.add(b);
			}
			this.boundaries = trans;
			this.conditions = conditions;

			initColumns(rightBounds, leftBounds);
		}

		private void initColumns(ColumnMetadata[] rightBounds, ColumnMetadata[] leftBounds) throws Exception {
			// Builds sample rows with one value per column, each created from the column's
			// precision. The row built from leftBounds feeds buildLeftBuckets, and the row built
			// from rightBounds feeds buildRightBuckets.
			DataRow rightKeys = buildRow(leftBounds);
			DataRow leftKeys = buildRow(rightBounds);

			KeyBucket leftKeyBucket = buildLeftBuckets(rightKeys);
			KeyBucket rightKeyBucket = buildRightBuckets(leftKeys);

			// Both builders must yield the same number of key values. The type arrays are still
			// null during this call, so the sample values are unconverted, and their types and
			// scales are recorded per key position. From then on, buildLeftBuckets converts to
			// rightTypes and buildRightBuckets converts to leftTypes.
			Assertions.check(leftKeyBucket.size() == rightKeyBucket.size());
			this.rightTypes = new int[leftKeyBucket.size()];
			this.rightScales = new int[leftKeyBucket.size()];

			this.leftTypes = new int[leftKeyBucket.size()];
			this.leftScales = new int[leftKeyBucket.size()];

			for (int i = 0; i < leftKeyBucket.size(); i++) {
				FieldValue lv = leftKeyBucket.valueAt(i);
				this.leftTypes[i] = lv.getType();
				this.leftScales[i] = lv.getScale();

				FieldValue rv = rightKeyBucket.valueAt(i);
				this.rightTypes[i] = rv.getType();
				this.rightScales[i] = rv.getScale();
			}
		}

		private DataRow buildRow(ColumnMetadata[] keys) {
			DataRow row = new ValueRow(0);
			ColumnMetadata[] keyArray = keys;
			int keyCount = keyArray.length;

			for(int index = 0; index < keyCount; ++index) {
				ColumnMetadata k = keyArray[index];
				FieldValue t = ValueFactory.createValue(k.getPrecision(), this.conditions.getContext());
				row.putValue(t);
			}

			return row;
		}

		private KeyBucket buildLeftBuckets(DataRow row) throws Exception{
			RowBucket bucket = new RowBucket(0);
			int index = 0;
			Iterator boundaryIter = this.boundaries.iterator();

			while(boundaryIter.hasNext()) {
				JoinKey boundary = (JoinKey)boundaryIter.next();
				Iterator groupIter = this.conditions.get(boundary).iterator();

				// Only the first restriction of the first group of each boundary supplies a key
				// value. Its column must be a literal or have a column index of zero or more.
				if(groupIter.hasNext()) {
					RestrictionGroup entry = (RestrictionGroup)groupIter.next();
					Iterator restrictionIter = entry.iterator();

					if(restrictionIter.hasNext()) {
						Restriction col = (Restriction)restrictionIter.next();
						ColumnReferenceNode num = col.getCondition().getColumn();
						Assertions.check(num != null && (num.isLiteral() || num.getColumnIndex() >= 0), "Incorrect boundaries");
						FieldValue attr = num.evaluate(row);

						if(this.rightTypes != null) {
							attr = ValueFactory.convert(attr, this.rightTypes[index], this.rightScales[index], this.conditions.getContext());
							++index;
						}

						bucket.addValue(attr);
					}
				}
			}

			return bucket;
		}

		private KeyBucket buildRightBuckets(DataRow row) throws Exception{
			RowBucket bucket = new RowBucket(0);
			int index = 0;
			Iterator boundaryIter = this.boundaries.iterator();

			while(boundaryIter.hasNext()) {
				JoinKey boundary = (JoinKey)boundaryIter.next();
				ColumnReferenceNode num = boundary.getColumn();

				// Each boundary's own column must have a non-negative index, and it is evaluated
				// against the row.
				Assertions.check(num != null && num.getColumnIndex() >= 0, "Incorrect keys");

				FieldValue attr = boundary.getColumn().evaluate(row);

				if(this.leftTypes != null) {
					attr = ValueFactory.convert(attr, this.leftTypes[index], this.leftScales[index], this.conditions.getContext());
					++index;
				}

				bucket.addValue(attr);
			}

			return bucket;
		}

		@Override
		public void enqueue(DataRow row) throws Exception{
			KeyBucket incoming = buildRightBuckets(row);
			// A new hash stores the fresh bucket; an existing hash gets the row appended to the
			// stored bucket. The size field counts rows, while the Hashtable's size() counts
			// distinct buckets.
			Integer hash = incoming.hashCode();

			if(!this.containsKey(hash)) {
				this.put(hash, incoming);
			} else {
				incoming = this.get(hash);
			}

			incoming.append(row);
			++this.size;
		}

		@Override
		public void dequeue(DataRow row) throws Exception{
			if(this.rowCount() == 0) {
				this.bucket = null;
				return;
			}

			// The probe row's key is built with the other builder, and its hash selects the bucket
			// to read. rewind makes the next peek return that bucket's first row; an unknown hash
			// leaves no bucket, so peek returns null.
			KeyBucket sought = buildLeftBuckets(row);
			Integer hash = sought.hashCode();
			if(this.containsKey(hash)) {
				this.bucket = this.get(hash);
				this.bucket.rewind();
			} else {
				this.bucket = null;
			}

		}

		@Override
		public DataRow peek() {
			// Each call advances the selected bucket's cursor, so repeated calls walk the bucket
			// and then return null.
			if(this.bucket == null) {
				return null;
			} else {
				return this.bucket.nextRow();
			}
		}

		@Override
		public void clearRows() {
			// Buckets are emptied before the table itself, and the row counter goes back to zero.
			Iterator bucketIter = this.values().iterator();

			while(bucketIter.hasNext()) {
				KeyBucket column = (KeyBucket)bucketIter.next();
				column.clear();
			}

			super.clear();
			this.size = 0;
		}

		@Override
		public int rowCount() {
			return this.size;
		}

		/**
		 * Builds a condition restricting the key columns to the buffered key values,
		 * or returns null when there are more distinct keys than the strategy allows.
		 */
		public String buildWhereClause(CaseConversion conversionStrategy) throws Exception {
			// When getArgIndex() is non-negative and the number of buckets exceeds it, no
			// condition is built. For example, a limit of 1000 with 1200 buckets returns null.
			if(conversionStrategy.getArgIndex() >= 0 && this.size() > conversionStrategy.getArgIndex()) {
				return null;
			} else {
				List<ValueExpression> leftColumnNames = new ArrayList();
				int[] keyTypes = new int[this.boundaries.size()];
				int keyCount = 0;
				Iterator boundaryIter = this.boundaries.iterator();

				while (boundaryIter.hasNext()) {
					JoinKey boundary = (JoinKey) boundaryIter.next();
					RestrictionList restrictions = this.conditions.get(boundary);
					// The value -1 marks a boundary whose key column is a literal or absent. Only
					// positions with a recorded type yield a column and values.
					keyTypes[keyCount] = -1;
					Iterator groupIter = restrictions.iterator();
					if (groupIter.hasNext()) {
						RestrictionGroup entry = (RestrictionGroup) groupIter.next();
						Iterator restrictionIter = entry.iterator();
						if (restrictionIter.hasNext()) {
							Restriction col = (Restriction) restrictionIter.next();
							ColumnReferenceNode num = col.getCondition().getColumn();
							Assertions.check(num != null && (num.isLiteral() || num.getColumnIndex() >= 0), "Incorrect boundaries");
							if (!num.isLiteral()) {
								ValueExpression vexpr = num.getExpression();
								leftColumnNames.add(vexpr);
								keyTypes[keyCount] = this.leftTypes[keyCount];
							}
						}
					}

					++keyCount;
				}

				ValueExpression[] leftColumns = leftColumnNames.toArray(new ValueExpression[leftColumnNames.size()]);
				List<List<ValueExpression>> valueRows = new ArrayList();
				Iterator bucketIter = this.values().iterator();

				while (bucketIter.hasNext()) {
					KeyBucket keyBucket = (KeyBucket) bucketIter.next();
					List rowValues = new ArrayList<ValueExpression>();

					for (int valueIndex = 0; valueIndex < keyBucket.size(); ++valueIndex) {
						if (keyTypes[valueIndex] >= 0) {
							FieldValue value = keyBucket.valueAt(valueIndex);
							if (this.leftTypes != null) {
								value = ValueFactory.convert(value, this.leftTypes[valueIndex], this.leftScales[valueIndex], this.conditions.getContext());
							}

							// Each key value is converted to its recorded type, formatted as text
							// and bound as a STRING parameter. Text-typed keys are wrapped by the
							// strategy's convert when the strategy has a function.
							String text = this.conditions.getContext().getFormatter(false).format(value.getRaw());
							ParameterInfo paramInfo = new ParameterInfo(new BoundParameter(DataType.STRING, text));
							ValueExpression valueExpr = conversionStrategy.hasFunction() && keyTypes[valueIndex] == ValueFactory.Kind.TEXT.code() ? conversionStrategy.convert(paramInfo) : paramInfo;
							rowValues.add(valueExpr);
						}
					}

					valueRows.add(rowValues);
				}

				CompositeNode[] valueNodes = new CompositeNode[valueRows.size()];

				for (int rowIndex = 0; rowIndex < valueRows.size(); ++rowIndex) {
					List rowList = (List) valueRows.get(rowIndex);
					ValueExpression[] rowExprs = (ValueExpression[]) rowList.toArray(new ValueExpression[rowList.size()]);
					valueNodes[rowIndex] = new CompositeNode(rowExprs);
				}

				// When the strategy has a function, each key column is wrapped in a call to that
				// function name.
				if (conversionStrategy.hasFunction()) {
					ExpressionList functionArgs = new ExpressionList();

					for (int columnIndex = 0; columnIndex < leftColumns.length; ++columnIndex) {
						if (keyTypes[columnIndex] >= 0) {
							functionArgs.clear();
							functionArgs.add(leftColumns[columnIndex]);
							leftColumns[columnIndex] = new FunctionExpression(conversionStrategy.getFunctionName(), functionArgs);
						}
					}
				}

				ComparisonCondition condition;
				// One column and one bucket give column = value. Anything else gives a tuple of
				// columns IN a list of value tuples, one tuple per bucket, and the rendered SQL is
				// wrapped in parentheses.
				if (leftColumns.length == 1 && valueNodes.length == 1) {
					condition = new ComparisonCondition(leftColumns[0], ComparisonOperator.EQUAL, valueNodes[0]);
				} else {
					CompositeNode valuesNode = new CompositeNode(valueNodes);
					CompositeNode columnsNode = new CompositeNode(leftColumns);
					condition = new ComparisonCondition(columnsNode, ComparisonOperator.IN, valuesNode);
				}

				return "(" + DatabaseProvider.createDefault().formatExpression(condition) + ")";
			}
		}
	}

	class RowBucket extends ValueRow implements KeyBucket {
		private List<DataRow> rows = new ArrayList();
		private int cursor;

		public RowBucket(int i) {
			super(i);
		}

		@Override
		public void rewind() {
			// A cursor of -1 makes the next nextRow return row 0; with two rows, calls give row 0,
			// row 1, then null.
			this.cursor = -1;
		}

		@Override
		public DataRow nextRow() {
			++this.cursor;
			return this.cursor < this.rows.size()?this.rows.get(this.cursor):null;
		}

		@Override
		public void append(DataRow row) {
			this.rows.add(row);
		}

		public void addValue(FieldValue attr) {
			this.putValue(attr);
		}

		@Override
		public int hashCode() {
			// Delegates to ValueRow; enqueue and dequeue use the result as the bucket key.
			return super.hashCode();
		}
	}
}
