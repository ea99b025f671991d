/*
 * Evaluates an aggregate or ranking function over a window, choosing an accumulator by the
 * function's name and driving it row by row. The constructor turns each call argument into an
 * expression node through updateArgument: the first becomes the main argument and the rest become
 * extra arguments. bind binds those nodes and creates the accumulator. setCurrentRow binds the
 * accumulator to a row slot, creating or reusing the state kept at that index; evaluateWindow
 * feeds the argument values into that state, and evaluateAggregate finishes a state read back from
 * a row. The nested accumulators share the createState, evaluate and finish skeleton of
 * AggregateAccumulator and differ in how accumulate and finish change the state.
 */
package ObroVo;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class WindowAggregateExpression extends WindowExpression implements
        WindowFunction {
    /**
     * Created in bind and null before it. setCurrentRow, validateArgs and buildResultType all
     * dereference it, so bind must run first.
     */
    private AggregateAccumulator accumulator;

    /**
     * First call argument. setArgument replaces a '*' column with a constant.
     */
    private ExpressionNode argument;

    /**
     * Arguments after the first, in call order. The field is null rather than empty when there are
     * none.
     */
    private List<ExpressionNode> extraArguments;

    private FunctionExpression columnDef;

    private int frameStart, frameEnd;

    /**
     * Set once a '*' argument is seen. From then on updateArgument ignores changes unless this
     * object is a RowStore, and createAccumulator rejects every function but COUNT, COUNT_BIG and
     * ROW_NUMBER.
     */
    private boolean starArg = false;

    /**
     * Static, so the numbered aliases of unaliased '*' arguments are drawn from one counter for
     * all instances, and that counter is never reset.
     */
    private static int aliasCounter = 1;

    /**
     * When false, evaluateWindow evaluates no argument and returns the bound state unchanged.
     */
    private boolean usesWindow;

    private Row currentRow;

    /**
     * Built on the first buildResultType call and returned by every later call, whatever type and
     * subType those calls pass.
     */
    private ColumnMetadata cachedResultType;

    public WindowAggregateExpression(FunctionExpression columnDef,
            Expression scope) {
        super(columnDef.getName(), scope);
        this.columnDef = columnDef;
        // Parameters become constant nodes and other arguments become column references, with the
        // table taken only from a ColumnExpression. Passing a null target to updateArgument
        // appends each node in order.
        for (ValueExpression arg : columnDef.getArguments()) {
            updateArgument(null, arg instanceof ParameterInfo ? new ConstantExpression((ParameterInfo) arg, this, "")
                    : new ColumnReferenceNode(arg, this, arg instanceof ColumnExpression ? ((ColumnExpression) arg).getTable() : null));
        }
        enableWindow();
    }

    protected void enableWindow() {
        this.usesWindow = true;
    }

    protected void disableWindow() {
        this.usesWindow = false;
    }

    protected void validateArgs(Expression leftScope, Expression rightScope)
            throws Exception {
        // The accumulator decides. The rank, NTILE, offset and cumulative-distribution
        // accumulators throw when rightScope is null; the base version accepts anything.
        this.accumulator.validate(this.getName(), this.argument, leftScope,
                rightScope);
    }

    @Override
    public void setCurrentRow(Row row, int srcIndex, boolean forWrite) {
        // bindRow records srcIndex and loads the state at that index, so a following
        // evaluateWindow accumulates into this row's slot.
        this.accumulator.bindRow(row, srcIndex, forWrite);
        this.currentRow = row;
    }

    protected Value evaluateArgument(Row row) throws Exception {
        // A '*' argument yields SpecialValues.STAR without evaluating the constant that stands for
        // it.
        return starArg ? SpecialValues.STAR : argument.evaluate(row);
    }

    /**
     * This hook and the two below supply the offset, ignore-nulls flag and default offset passed
     * to accumulate. Subclasses may override them; these defaults give 0, false and -1.
     */
    protected int getLookBehind() throws Exception {
        return 0;
    }

    protected boolean isIgnoreNulls() throws Exception {
        return false;
    }

    protected int getDefaultOffset() throws Exception {
        return -1;
    }

    /**
     * Returns null, not an empty list, when there are no extra arguments; otherwise the values
     * follow the extra arguments' order.
     */
    protected List<Value> evaluateExtraArguments(Row row) throws Exception {
        List<Value> extras = null;
        if (this.extraArguments != null) {
            extras = new ArrayList<>();
            for (ExpressionNode node : this.extraArguments) {
                extras.add(node.evaluate(row));
            }
        }
        return extras;
    }

    protected AggregateAccumulator createAccumulator(ExpressionNode arg,
            BindContext context) throws Exception {
        // The metadata is fetched for every function, though the count accumulators take no
        // metadata.
        ColumnMetadata metaData = arg.getMetadata(-1, 0);
        // Names compare case-insensitively. COUNT, COUNT_BIG and ROW_NUMBER are tested before the
        // '*' check, so only they accept '*'. ROW_NUMBER uses the same accumulator as COUNT.
        if (StringUtils.equalsIgnoreCase(this.getName(), FunctionNames.COUNT)) {
            return new CountFunction(context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(),
                FunctionNames.COUNT_BIG)) {
            return new LongCountFunction(context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(), "ROW_NUMBER")) {
            return new CountFunction(context);
        } else if (this.starArg) {
            throw new Exception("Aggregate function " + this.getName().toUpperCase()
                    + " cannot contain '*' argument");
        } else if (StringUtils.equalsIgnoreCase(this.getName(), FunctionNames.AVG)) {
            return new AverageFunction(metaData, context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(), FunctionNames.VAR_SAMP)) {
            return new SampleVarianceFunction(metaData, context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(), FunctionNames.VAR_POP)) {
            return new VarianceFunction(metaData, context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(),
                FunctionNames.STDDEV_SAMP)) {
            return new StddevSampFunction(metaData, context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(),
                FunctionNames.STDDEV_POP)) {
            return new StddevPopFunction(metaData, context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(), FunctionNames.MAX)) {
            return new MaxFunction(metaData, context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(), FunctionNames.MIN)) {
            return new MinFunction(metaData, context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(), FunctionNames.SUM)) {
            return new SumFunction(metaData, context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(),
                FunctionNames.SUM_INTEGRAL)) {
            return new IntegralSumFunction(metaData, context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(),
                FunctionNames.FIRST_VALUE)) {
            return new FirstValueFunction(metaData, context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(), FunctionNames.LAG)) {
            return new OffsetFunction(metaData, context, false);
        } else if (StringUtils.equalsIgnoreCase(this.getName(), FunctionNames.LEAD)) {
            return new OffsetFunction(metaData, context, true);
        } else if (StringUtils.equalsIgnoreCase(this.getName(),
                FunctionNames.CUME_DIST)) {
            return new CumeDistFunction(metaData, context);
        } else if (StringUtils.equalsIgnoreCase(this.getName(), FunctionNames.NTILE)) {
            return new NtileFunction(metaData,context);
        } else if(StringUtils.equalsIgnoreCase(this.getName(), FunctionNames.RANK)){
        	return new RankFunction(metaData,context);
        }

        // Any other name gets an accumulator whose accumulate returns the state unchanged.
        return new PassThroughFunction(metaData, context);
    }


    protected boolean isAccumulatorReady() {
        // Through their own or inherited requiresOrder, this is true for the count, sum, average,
        // variance, standard deviation, integral sum, minimum, maximum and rank accumulators. It
        // is false for the offset, cumulative distribution, first value, NTILE and pass-through
        // accumulators.
        return this.accumulator.requiresOrder();
    }

    @Override
    public void bind(BindContext context) throws Exception {
        Assertions.check(argument != null);
        this.argument.bind(context);
        if (this.extraArguments != null) {
            for (ExpressionNode node : this.extraArguments) {
                node.bind(context);
            }
        }
        // Built after the arguments are bound, because the offset accumulators evaluate the first
        // extra argument in their constructor.
        this.accumulator = createAccumulator(argument, context);
    }


    @Override
    protected Value evaluateWindow(Row row) throws Exception {
        Value argValue = null;
        if (!this.usesWindow) {
            // evaluate returns the bound state at once for a null value, so nothing is accumulated
            // on this path.
            return this.accumulator.evaluate(argValue, null, 0, false, -1);
        }
        // Extra arguments are evaluated before the main one.
        List<Value> extraVals = this.evaluateExtraArguments(row);
        argValue = this.evaluateArgument(row);
        return this.accumulator.evaluate(argValue, extraVals,
                getLookBehind(), isIgnoreNulls(), getDefaultOffset());
    }

    @Override
    public Value evaluateAggregate(Row row) throws Exception {
        // Each extra argument is prepared with the row before the state is finished.
        if (this.extraArguments != null) {
            for (ExpressionNode node : this.extraArguments) {
                node.prepare(row);
            }
        }
        // Reads the state from this row at the index recorded by the last bindRow, then finishes
        // it.
        return this.accumulator.evaluateRow(row);
    }

    private void setArgument(ExpressionNode arg) {
        // Only a column reference can be a star; any other node is stored as given.
        if (arg != null && arg instanceof ColumnReferenceNode) {
            ColumnReferenceNode colRef = (ColumnReferenceNode) arg;
            // For example, the first unaliased COUNT(*) becomes the constant 1 named COUNT_1, and
            // the next such call becomes COUNT_2, because the counter is static.
            if (StringUtils.equalsIgnoreCase(colRef.getColumnName(), "*")) {
                starArg = true;
                String name = colRef.getAlias();
                if (StringUtils.isEmpty(name)) {
                    name = this.getName() + "_" + aliasCounter++;
                }
                ParameterInfo pInfo = new ParameterInfo(DataType.NUMBER, "1");
                arg = new ConstantExpression(pInfo, this, name);
            }
        }


        this.argument = arg;
    }

    private void addExtraArgument(ExpressionNode arg) {
        if (this.extraArguments == null) {
            this.extraArguments = new ArrayList<>();
        }
        this.extraArguments.add(arg);
    }

    /**
     * Matching is by identity, and only the first match is replaced, or removed when arg is null.
     */
    private void replaceExtraArgument(ExpressionNode expressionNode,
            ExpressionNode arg) {
        if (this.extraArguments == null) {
            return;
        }
        bRemove: for (int i = 0; i < extraArguments.size(); i++) {
            ExpressionNode node = extraArguments.get(i);
            if (expressionNode != node) {
                continue;
            }

            if (arg == null) {
                this.extraArguments.remove(i);
            } else {
                this.extraArguments.set(i, arg);
            }
            break bRemove;
        }
        // The list returns to null when emptied, so code that tests for null sees no extra
        // arguments.
        if (extraArguments.size() == 0) {
            extraArguments = null;
        }
    }

    protected List<ExpressionNode> getExtraArguments() {
        return extraArguments;
    }

    @Override
    public void updateArgument(ExpressionNode expressionNode,
            ExpressionNode arg) {
        if (starArg && !(this instanceof RowStore)) {
            return;
        }

        // A null target appends: the first node becomes the main argument and later nodes become
        // extras, in order.
        if (expressionNode == null) {
            if (this.argument == null) {
                this.setArgument(arg);
            } else {
                this.addExtraArgument(arg);
            }
        } else if (expressionNode == this.argument) {
            this.setArgument(arg);
        } else {
            // A target that matches neither the main argument nor any extra changes nothing.
            this.replaceExtraArgument(expressionNode, arg);
        }
    }

    @Override
    public List<ExpressionNode> getArguments() {
        // Returns null when there is no main argument. Otherwise it returns a new list with the
        // main argument first, then the extras.
        if (this.argument == null) {
            return null;
        }
        List<ExpressionNode> list = new ArrayList<>();
        list.add(argument);
        if (this.extraArguments != null) {
            list.addAll(this.extraArguments);
        }
        return list;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean isDeterministic() {
        // Reports false when there is no argument.
        return this.argument != null && this.argument.isDeterministic();
    }

    @Override
    public boolean isNonDeterministic() {
        return false;
    }

    @Override
    public boolean isAggregate() {
        return true;
    }

    @Override
    public String getArgumentName() {
        return this.argument.getArgumentName();
    }

    @Override
    public boolean isAverageAccumulator() {
        // Also true for the variance, standard deviation and integral sum accumulators, since they
        // extend AverageFunction.
        return this.accumulator != null
                && this.accumulator instanceof AverageFunction;
    }

    @Override
    public boolean isCount() {
        // Matches only the name COUNT, not COUNT_BIG or ROW_NUMBER, although both of those use
        // count accumulators.
        return StringUtils.equalsIgnoreCase(this.getName(), "COUNT");
    }

    @Override
    public String getAlias() {
        String alias = this.columnDef.getAlias();
        // When the alias is empty, falls back to a name built from the call definition.
        return StringUtils.isEmpty(alias) ? ConnectionHelper
                .buildExpressionName(this.columnDef) : alias;
    }

    @Override
    public int getFrameStart() {
        return frameStart;
    }

    @Override
    public void setFrameStart(int start) {
        this.frameStart = start;
    }

    @Override
    public int getFrameEnd() {
        return frameEnd;
    }

    @Override
    public void setFrameEnd(int end) {
        this.frameEnd = end;
    }

    @Override
    public Expression[] getSubExpressions() {
        return new Expression[] { this };
    }

    @Override
    protected ColumnMetadata buildResultType(int type, int subType) {
        if (this.cachedResultType != null) {
            return this.cachedResultType;
        }
        // Needs the accumulator, so bind must have run first. Precision, scale and width are all
        // derived from the SQL type code alone.
        int sqlType = this.accumulator.getTypeCode();
        int precision = TypeInfoUtil.getPrecision(sqlType);
        int scale = TypeInfoUtil.getScale(sqlType);
        int width = TypeInfoUtil.getDisplayWidth(sqlType, precision);
        this.cachedResultType = new ColumnInfo5(type, "", "", "", "",
                this.getName(), this.getAlias(), sqlType, 0, precision,
                width, scale, false, false, false, true, true, false, false, null,
                null, null);

        return this.cachedResultType;
    }

    @Override
    public boolean isInPlace() {
        // the rows that tie share the state of CUME_DIST, which counts them all
        return this.accumulator instanceof CumeDistFunction;
    }

    @Override
    public Row getCurrentRow() {
        return this.currentRow;
    }

    /**
     * Keeps its progress in a RankState that starts at 0.0, reports DOUBLE and requires ORDER BY.
     */
    class RankFunction extends AggregateAccumulator{

		public RankFunction(ColumnMetadata resultType,BindContext context) {
			super(resultType,context);
		}
		@Override
		public AggregateState createState(Row row,int srcIndex,boolean compute){
			AggregateState state;
			// A row with no value at srcIndex gets a fresh state. Otherwise the state already
			// stored at that index is reused and updated in place.
			if(row.size() <= srcIndex){
				state = new RankState(0.0);
			}else{
				state = (AggregateState)row.getValue(srcIndex);
			}
			return state;
		}
		@Override
		public void validate(String functionName,Expression arg,Expression leftScope,Expression rightScope) throws Exception{
			if(rightScope == null){
				throwOrderByRequired(functionName);
			}
		}
		@Override
		public Value accumulate(AggregateState state,Value value,List<Value> constants,int lookBehind,
				boolean ignoreNulls,int defaultOffset)
				throws Exception{
			RankState rState = (RankState)state;

			// lookBehind reaches the state only as a flag, true when nonzero, not as a count.
			rState.update(defaultOffset, ignoreNulls, lookBehind != 0);
			return rState;
		}
		@Override
		public boolean requiresOrder(){
			return true;
		}
		@Override
		public int getTypeCode(){
			return Types.DOUBLE;
		}
    }


    /**
     * Splits rows into buckets; its NtileState starts at 1L and it requires ORDER BY.
     */
    class NtileFunction extends AggregateAccumulator{	
		public NtileFunction(ColumnMetadata resultType,BindContext context){
			super(resultType,context);
		}
		@Override
		public AggregateState createState(Row row,int srcIndex,boolean compute){
			AggregateState state;
			if(row.size() <= srcIndex){
				state = new NtileState(1L);
			}else{
				state = (AggregateState)row.getValue(srcIndex);
			}
			return state;
		}
		@Override
		public void validate(String functionName,Expression arg,Expression leftScope,Expression rightScope) throws Exception{
			if(rightScope == null){
				throwOrderByRequired(functionName);
			}
			// The bucket count must be a deterministic constant, so it cannot change from row to
			// row.
			if(!(arg instanceof ConstantExpression) || !arg.isDeterministic()){
				throw new Exception("Only an outer scope or standalone expressions and sub-queries are allowed in the function 'NTILE'");
			}
		}
		@Override
		public Value accumulate(AggregateState state,Value value,List<Value> constants,int lookBehind,
				boolean ignoreNulls,int defaultOffset)
				throws Exception{
			long noOfBuckets = 0;
			int sqlType = value.getSqlType();
			// Only INTEGER and BIGINT are read. For example, NTILE(4) parsed as an INTEGER gives 4
			// buckets, a DECIMAL value is rejected here, and 0 or -1 fails the check below.
			if(sqlType == Types.INTEGER || sqlType == Types.BIGINT){
				noOfBuckets = sqlType == Types.INTEGER ? (Integer)value.getObject() : (Long)value.getObject();
			}else{
				throw new Exception("Only constant integer value is allowed in the 'NTILE' argument.");
			}
			if(noOfBuckets <= 0){
				throw new Exception("Function 'NTILE' takes only positive integer values");
			}
			NtileState nState = (NtileState)state;
			nState.update(noOfBuckets, defaultOffset, ignoreNulls);
			return nState;
		}
   }

    /**
     * Reuses OffsetFunction's ORDER BY check and offset setup, with isLead set to true, but starts
     * from a ReplayableState and reports DOUBLE.
     */
    class CumeDistFunction extends OffsetFunction {
        public CumeDistFunction(ColumnMetadata resultType, BindContext context) throws Exception {
            super(resultType, context, true);
        }

        @Override
        public AggregateState createState(Row row, int srcIndex, boolean compute) {
            AggregateState state;
            if (row.size() <= srcIndex) {
                state = new ReplayableState();
            } else {
                state = (AggregateState) row.getValue(srcIndex);
            }
            return state;
        }

        @Override
        public Value accumulate(AggregateState state, Value value,
                List<Value> constants, int offset, boolean ignoreNulls,
                int defaultOffset) throws Exception {
            ParserState pState = (ParserState) state;
            // The default offset goes to setRows and the lookBehind offset to handle. The state
            // must be a ParserState for this cast.
            pState.setRows(defaultOffset);
            pState.handle(offset, ignoreNulls, null);
            return pState;
        }

        @Override
        public int getTypeCode() {
            return Types.DOUBLE;
        }
    }

    /**
     * Serves LAG and LEAD. LEAD starts from a DefaultValueState and LAG from an OffsetState.
     */
    class OffsetFunction extends AggregateAccumulator {
        private boolean isLead;

        /**
         * Number of rows to look away; it is 1 unless the call has a second argument.
         */
        private int rowOffset = 1;

        public OffsetFunction(ColumnMetadata resultType, BindContext context,
                boolean isLead) throws Exception {
            super(resultType, context);
            this.isLead = isLead;
            // the offset is the second argument of the call, the first extra argument
            if (columnDef.getArguments().size() > 1) {
                // For example, LAG(x, 3) evaluates the constant 3 with a null row; the value must
                // be a Number. extraArguments is the enclosing object's field, filled by its
                // constructor before bind creates this accumulator.
                this.rowOffset = ((Number) extraArguments.get(0).evaluate(null).getObject()).intValue();
            }
        }

        @Override
        public void validate(String functionName, Expression arg,
                Expression leftScope, Expression rightScope) throws Exception {
            if (rightScope == null) {
                throwOrderByRequired(functionName);
            }
        }

        @Override
        public AggregateState createState(Row row, int srcIndex, boolean compute) {
            AggregateState state;
            if (row.size() <= srcIndex) {
                state = this.isLead ? new DefaultValueState()
                        : new OffsetState();
            } else {
                state = (AggregateState) row.getValue(srcIndex);
            }
            return state;
        }

        @Override
        public Value accumulate(AggregateState state, Value value,
                List<Value> constants, int offset, boolean ignoreNulls,
                int defaultOffset) throws Exception {
            // Both state kinds are cast to OffsetState. The rowOffset from the call is used, and
            // the offset parameter is ignored.
            OffsetState oState = (OffsetState) state;
            oState.setValue(value);
            oState.update(this.rowOffset, ignoreNulls, this.getContext());
            return oState;
        }

        @Override
        public int getTypeCode() {
            return super.getTypeCode();
        }
    }

    class FirstValueFunction extends AggregateAccumulator {
        public FirstValueFunction(ColumnMetadata resultType,
                BindContext context) {
            super(resultType, context);
        }

        @Override
        public AggregateState createState(Row row, int srcIndex, boolean compute) {
            AggregateState state;
            if (row.size() <= srcIndex) {
                state = new FirstValueState();
            } else {
                state = (AggregateState) row.getValue(srcIndex);
            }
            return state;
        }

        @Override
        public Value accumulate(AggregateState state, Value value,
                List<Value> constants, int offset, boolean ignoreNulls,
                int defaultOffset) throws Exception {
            // Null values leave the state as it is and never reach update.
            if (value.isNull()) {
                return state;
            }
            FirstValueState fState = (FirstValueState) state;
            fState.update(value, constants, this.getContext());
            return state;
        }
    }

    class SumFunction extends AggregateAccumulator {
        public SumFunction(ColumnMetadata resultType, BindContext context) {
            super(resultType, context);
        }

        @Override
        public Value accumulate(AggregateState state, Value value,
                List<Value> constants, int offset, boolean ignoreNulls,
                int defaultOffset) throws Exception {
            // On the first value, Integer and Short widen to Long and Byte to Integer, matching
            // the BIGINT and INTEGER results of getTypeCode. For example, an Integer 7 is stored
            // as Long 7, and later values are added through Arithmetic.addToState.
            if (state.isNull()) {
                Object obj = value.getObject();
                if (value.getKindCode() == Arithmetic.TypeKind.INTEGER
                        .getCode()) {
                    obj = ((Integer) obj).longValue();
                } else if (value.getKindCode() == Arithmetic.TypeKind.SHORT
                        .getCode()) {
                    obj = ((Short) obj).longValue();
                } else if (value.getKindCode() == Arithmetic.TypeKind.BYTE
                        .getCode()) {
                    obj = ((Byte) obj).intValue();
                }
                state.setValue(obj);
            } else {
                state.setValue(Arithmetic
                        .addToState(state, value, this.getContext()).getObject());
            }
            // reset runs after every value, on both branches.
            state.reset();
            return state;
        }

        @Override
        public int getTypeCode() {
            int code = super.getTypeCode();
            // TINYINT widens to INTEGER, and INTEGER and SMALLINT widen to BIGINT; other codes
            // pass through.
            switch (code) {
            case Types.TINYINT: {
                code = Types.INTEGER;
                break;
            }
            case Types.INTEGER:
            case Types.SMALLINT: {
                code = Types.BIGINT;
                break;
            }
            }
            return code;
        }

        @Override
        public boolean requiresOrder() {
            return true;
        }
    }

    class PassThroughFunction extends AggregateAccumulator {
        public PassThroughFunction(ColumnMetadata resultType,
                BindContext context) {
            super(resultType, context);
        }

        @Override
        public Value accumulate(AggregateState state, Value value,
                List<Value> constants, int offset, boolean ignoreNulls,
                int defaultOffset) throws Exception {
            return state;
        }
    }

    /**
     * Population variance, finished with a square root in toValue.
     */
    class StddevPopFunction extends VarianceFunction {
        public StddevPopFunction(ColumnMetadata resultType, BindContext context) {
            super(resultType, context);
        }

        @Override
        protected Object toValue(Value value) {
            return this.computeSqrt(value);
        }
    }

    /**
     * Sample variance, finished with a square root in toValue.
     */
    class StddevSampFunction extends SampleVarianceFunction {
        public StddevSampFunction(ColumnMetadata resultType, BindContext context) {
            super(resultType, context);
        }

        @Override
        protected Object toValue(Value value) {
            return this.computeSqrt(value);
        }
    }

    class SampleVarianceFunction extends VarianceFunction {
        public SampleVarianceFunction(ColumnMetadata resultType,
                BindContext context) {
            super(resultType, context);
        }

        @Override
        protected long getCount(AggregateState state) {
            // One less than the stored count, so finish divides by n − 1. With a single value that
            // divisor is 0.
            return state.getLong() - 1;
        }
    }

    class VarianceFunction extends AverageFunction {
        public VarianceFunction(ColumnMetadata resultType, BindContext context) {
            super(resultType, context);
        }

        @Override
        public AggregateState createState(Row row, int srcIndex, boolean compute) {
            AggregateState result;
            if (row.size() <= srcIndex) {
                result = new VarianceState();
            } else {
                result = (AggregateState) row.getValue(srcIndex);
            }
            return result;
        }

        @Override
        public Value accumulate(AggregateState state, Value value,
                List<Value> constants, int offset, boolean ignoreNulls,
                int defaultOffset) throws Exception {
            VarianceState vState = (VarianceState) state;
            // The count includes this value. d1 is the distance from the old mean, the mean moves
            // by d1 / count, and d2 is the distance from the new mean; d1 × d2 joins the running
            // sum. For example, with a stored count of 1, a mean of 2 and a value of 4: count is
            // 2, d1 is 2, the mean becomes 3, d2 is 1 and the product is 2.
            long count = vState.getLong() + 1;
            Value avg = vState.getValue();

            Value d1 = Arithmetic.subtract(value, avg, this.getContext());
            Value newAverage = Arithmetic.add(avg,
                    Arithmetic.divideBy(d1, count), this.getContext());
            vState.setValue(newAverage);

            Value d2 = Arithmetic.subtract(value, newAverage, this.getContext());
            Value product;

            Object d1Obj = d1.getObject();
            Object d2Obj = d2.getObject();

            // When both are BigDecimal the product is exact. Otherwise both go through double, and
            // a value that is neither BigDecimal nor Double fails the cast.
            if (d1Obj instanceof BigDecimal && d2Obj instanceof BigDecimal) {
                product = new NumericValue(((BigDecimal) d1Obj)
                        .multiply(((BigDecimal) d2Obj)));
            } else {
                double dd1 = d1Obj instanceof BigDecimal ? ((BigDecimal) d1Obj)
                        .doubleValue() : ((Double) d1Obj).doubleValue();
                double dd2 = d2Obj instanceof BigDecimal ? ((BigDecimal) d2Obj)
                        .doubleValue() : ((Double) d2Obj).doubleValue();
                product = new NumericValue(Double.valueOf(dd1 * dd2));
            }

            // A null state takes the first product as it is.
            state.setValue(state.isNull() ? product.getObject() : Arithmetic
                    .addToState(state, product, this.getContext()).getObject());
            state.reset();
            return state;
        }

        @Override
        protected Object toValue(Value value) {
            return value.getObject();
        }

        protected Object computeSqrt(Value value) {
            if (value.isNull()) {
                return null;
            }
            Object obj = value.getObject();
            Object result;
            if (obj instanceof BigDecimal) {
                // A BigDecimal is square-rooted through double, so the result has at most a
                // double's precision.
                result = new BigDecimal(Math.sqrt(((BigDecimal) obj)
                        .doubleValue()));
            } else {
                result = Math.sqrt(((Double) obj));
            }
            return result;
        }
    }

    class IntegralSumFunction extends AverageFunction {
        private boolean isIntegral = false;

        private boolean needsTypeCheck = true;

        public IntegralSumFunction(ColumnMetadata resultType,
                BindContext context) {
            super(resultType, context);
        }

        @Override
        public AggregateState createState(Row row, int srcIndex, boolean compute) {
            AggregateState state;
            if (row.size() <= srcIndex) {
                state = new IntegralSumState();
            } else {
                state = (AggregateState) row.getValue(srcIndex);
            }
            return state;
        }

        @Override
        public Value accumulate(AggregateState state, Value value,
                List<Value> constants, int offset, boolean ignoreNulls,
                int defaultOffset) throws Exception {
            // the kind of the first non-null value decides whether values are collected
            if (this.needsTypeCheck && !value.isNull()) {
                // The flag lives on the accumulator, not on the state, so the check is made once
                // for every row that shares this accumulator. Only the listed kinds count as
                // integral; any other first kind leaves later values unstored.
                int kind = value.getKindCode();
                this.isIntegral = kind == Arithmetic.TypeKind.INTEGRAL_1
                        .getCode()
                        || kind == Arithmetic.TypeKind.INTEGRAL_2.getCode()
                        || kind == Arithmetic.TypeKind.INTEGRAL_3.getCode()
                        || kind == Arithmetic.TypeKind.INTEGER.getCode()
                        || kind == Arithmetic.TypeKind.INTEGRAL_5.getCode()
                        || kind == Arithmetic.TypeKind.BYTE.getCode()
                        || kind == Arithmetic.TypeKind.SHORT.getCode();
                this.needsTypeCheck = false;
            }

            if (isIntegral) {
                // The whole Value is passed to setValue, where the other accumulators pass
                // getObject().
                state.setValue(value);
            }

            return state;
        }

        @Override
        public Value finish(AggregateState state) throws Exception {
            // A null or SQL-null state is returned as it is. Otherwise the IntegralSumState
            // finishes with this accumulator's type code.
            if (state == null || state.isNull()) {
                return state;
            }
            ((IntegralSumState) state).finish(this.getTypeCode(),
                    this.getContext());
            return state;
        }
    }

    class MaxFunction extends AggregateAccumulator {
        public MaxFunction(ColumnMetadata resultType, BindContext context) {
            super(resultType, context);
        }

        @Override
        public Value accumulate(AggregateState state, Value value,
                List<Value> constants, int offset, boolean ignoreNulls,
                int defaultOffset) throws Exception {
            // Keeps the larger value. For example, a stored 3 and a value of 5 give compareTo < 0,
            // so 5 is stored; equal values keep the state.
            Value result = state.isNull() ? value : (state.compareTo(value,
                    this.getContext()) < 0 ? value : state);
            state.setValue(result.getObject());
            return state;
        }

        @Override
        public boolean requiresOrder() {
            return true;
        }
    }

    class MinFunction extends AggregateAccumulator {
        public MinFunction(ColumnMetadata resultType, BindContext context) {
            super(resultType, context);
        }

        @Override
        public Value accumulate(AggregateState state, Value value,
                List<Value> constants, int offset, boolean ignoreNulls,
                int defaultOffset) throws Exception {
            // Keeps the smaller value. For example, a stored 5 and a value of 3 give compareTo >
            // 0, so 3 is stored.
            Value result = state.isNull() ? value : (state.compareTo(value,
                    this.getContext()) > 0 ? value : state);
            state.setValue(result.getObject());
            return state;
        }

        @Override
        public boolean requiresOrder() {
            return true;
        }
    }

    /**
     * Counts the same way but reads the count as a long and reports BIGINT.
     */
    class LongCountFunction extends CountFunction {
        public LongCountFunction(BindContext context) {
            super(context);
        }

        @Override
        protected Object extractValue(AggregateState state) {
            return state.getLong();
        }

        @Override
        public int getTypeCode() {
            return Types.BIGINT;
        }
    }

    class CountFunction extends AggregateAccumulator {
        private boolean countStar;

        public CountFunction(BindContext context) {
            // Has no result metadata, so the base getTypeCode would give -99; getTypeCode is
            // overridden below.
            super(null, context);
        }

        protected Object extractValue(AggregateState state) {
            // Narrowed to int to match the INTEGER type code.
            return (int) state.getLong();
        }

        @Override
        public AggregateState createState(Row row, int srcIndex, boolean compute) {
            AggregateState state;
            // The compute flag from bindRow governs every later accumulate call; when it is true,
            // accumulate leaves the state untouched.
            this.countStar = compute;
            if (row.size() <= srcIndex) {
                state = new CountState(Integer.valueOf(0));
            } else {
                state = (AggregateState) row.getValue(srcIndex);
            }
            return state;
        }

        @Override
        public Value accumulate(AggregateState state, Value value,
                List<Value> constants, int offset, boolean ignoreNulls,
                int defaultOffset) throws Exception {
            if (this.countStar) {
                return state;
            }
            // reset runs before the count is read back into the value.
            state.reset();
            state.setValue(this.extractValue(state));
            return state;
        }

        @Override
        public boolean requiresOrder() {
            return true;
        }

        @Override
        public int getTypeCode() {
            return Types.INTEGER;
        }
    }

    class AverageFunction extends SumFunction {
        public AverageFunction(ColumnMetadata resultType, BindContext context) {
            super(resultType, context);
            // -99 means the type is not yet computed. getTypeCode then sets DECIMAL for DECIMAL
            // input and DOUBLE for any other, and caches it.
            this.typeCode = -99;
        }

        private int typeCode;

        protected long getCount(AggregateState state) {
            return state.getLong();
        }

        protected Object toValue(Value value) {
            return value.getObject();
        }

        @Override
        public Value finish(AggregateState state) throws Exception {
            if (state == null || state.isNull()) {
                return state;
            }
            // For example, a sum of 12 over a count of 4 gives 3. The variance subclasses divide
            // their sum of products the same way, by n or by n − 1.
            Value average = Arithmetic.divideState(state, this.getCount(state));
            state.setValue(this.toValue(average));
            return state;
        }

        @Override
        public int getTypeCode() {
            if (this.typeCode != -99) {
                return this.typeCode;
            }
            int code = super.getTypeCode();
            this.typeCode = code == Types.DECIMAL ? Types.DECIMAL : Types.DOUBLE;
            return this.typeCode;
        }
    }

    /**
     * Holds one bound state at a time. bindRow replaces it, evaluate accumulates into it, and
     * evaluateRow finishes the state taken from a row at the bound position.
     */
    public static abstract class AggregateAccumulator {

        private BindContext context;

        private AggregateState state;

        private ColumnMetadata resultType;

        private int position;

        protected static void throwOrderByRequired(String functionName)
                throws Exception {
            throw new Exception(
                    "ORDER BY is mandated in the OVER clause for the function "
                            + functionName + ".");
        }

        protected AggregateAccumulator(ColumnMetadata resultType,
                BindContext context) {
            this.resultType = resultType;
            this.context = context;
        }

        public void validate(String functionName, Expression arg,
                Expression leftScope, Expression rightScope) throws Exception {
        }

        protected BindContext getContext() {
            return this.context;
        }

        public abstract Value accumulate(AggregateState state, Value value,
                List<Value> constants, int offset, boolean ignoreNulls,
                int defaultOffset) throws Exception;

        public Value finish(AggregateState state) throws Exception {
            return state;
        }

        public AggregateState createState(Row row, int srcIndex, boolean compute) {
            AggregateState state;
            if (row.size() <= srcIndex) {
                // The default state starts null, which is how SumFunction, MaxFunction and
                // MinFunction detect their first value.
                state = new CountState(null);
            } else {
                state = (AggregateState) row.getValue(srcIndex);
            }
            return state;
        }

        public Value evaluate(Value value, List<Value> constants, int offset,
                boolean ignoreNulls, int defaultOffset) throws Exception {
            // && binds tighter than ||. A null reference always returns the state unchanged; a SQL
            // null does so for every accumulator except OffsetFunction and its subclass
            // CumeDistFunction, which receive nulls.
            if (value == null || value.isNull() && !(this instanceof OffsetFunction)) {
                return state;
            }
            return this.accumulate(this.state, value, constants, offset,
                    ignoreNulls, defaultOffset);
        }

        public Value evaluateRow(Row row) throws Exception {
            return this.finish((AggregateState) row.getValue(this.position));
        }

        public int getTypeCode() {
            // Without result metadata this gives -99; otherwise it gives the value the metadata
            // reports from getPrecision.
            return this.resultType == null ? -99 : this.resultType
                    .getPrecision();
        }

        public void bindRow(Row row, int srcIndex, boolean compute) {
            this.position = srcIndex;
            this.state = this.createState(row, srcIndex, compute);
        }

        public boolean requiresOrder() {
            return false;
        }
    }
}
