/*
 * Evaluates a window aggregate over buffered rows. bind must run first: it takes the partition key
 * and the order key from the extra arguments and builds the hash index and the sorted map that the
 * other methods use. During input, setValue does one of three things. With neither key, it
 * accumulates every row into the state rooted at the first row. With only a partition key, it
 * accumulates each row into its partition's head row and counts the rows per partition. With an
 * order key, it only queues the row. findNodes then finishes the pass and clears the index or the
 * map.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class GroupedRowSet
    extends WindowAggregateExpression 
    implements RowStore
    {
        /**
         * Maps a partition key to the head row of that partition. bind creates it only when a
         * partition key argument exists; setValue fills it, and findNodes clears it in the branch
         * without an order key.
         */
        private GroupIndex indexes;
        private RowExpression keyColumn;
        /**
         * Queued rows under their order key, created in bind only when an order key argument
         * exists; findNodes reads them back in key order and clears the map.
         */
        private ValueMap<SortKey, Row>
            rowMap;
        private RowExpression valueColumn;
        /**
         * First row seen when there is neither a partition key nor an order key; every later row
         * is accumulated against this row's state.
         */
        private Row lastRow;
        private int ordinal;
        /**
         * Value read from position ordinal of the row passed to initialize; evaluateArgument
         * returns it when the row is null.
         */
        private Value defaultValue;
        /**
         * Returned by getLookBehind. initialize sets it to 0 from setValue. In findNodes it is 1
         * for the first row or the start of a new partition, 0 for a row whose order key compares
         * equal to the previous key, and otherwise the nonzero comparison result.
         */
        private int limit;
        /**
         * Returned by isIgnoreNulls; initialize sets it to true for a row that starts its own
         * partition state.
         */
        private boolean ascending;
        /**
         * Returned by getDefaultOffset. It holds the index passed to setValue; in findNodes it
         * holds the row count of the current partition, or the total number of queued rows when
         * there is no partition key.
         */
        private int flags;

        public GroupedRowSet(
            FunctionExpression function,
            RowExpression argument)
        {
            super(function, argument);

            // When the function has no arguments (a null or empty list), a null-literal constant
            // is put in place as the argument through updateArgument(null, dummy).
            if (function.getArguments() == null
                || function.getArguments().size() == 0)
            {
                ConstantExpression dummy =
                    new ConstantExpression(
                        ParameterInfo.nullLiteral(),
                        this, "");
                updateArgument(null, dummy);
            }
        }

        private static void setAt(Row row,
            int position, Value value)
        {
            row.set(position, value);
        }

        /**
         * Makes master the current row at getIndex() and captures the argument value from row. It
         * stores the three values that the getters report, and only then runs computeValue(null);
         * with a null row, evaluateArgument returns the captured defaultValue.
         */
        private void initialize(Row row,
            Row master,
            int size, boolean changed, int capacity)
            throws Exception
        {
            setCurrentRow(master, getIndex(), false);
            defaultValue = row.get(ordinal);
            limit = size;
            ascending = changed;
            flags = capacity;
            computeValue(null);
        }

        @Override
        public Value insertNode(Row row,
            Row startRow, int index)
            throws Exception
        {
            // Sets the frame start before the current row so that computeValue sees both for row.
            setFrameStart(index);
            setCurrentRow(startRow, index, true);
            return computeValue(row);
        }

        @Override
        public void setValue(Row row,
            int index)
            throws Exception
        {
            // With no partition key and no order key, all rows share one running state rooted at
            // the first row seen. After each row is accumulated, the row receives that state at
            // getIndex().
            if (keyColumn == null
                && valueColumn == null)
            {
                enableWindow();

                if (lastRow == null)
                {
                    lastRow = row;
                }

                initialize(row, lastRow, 0, false, index);
                setAt(
                    row, getIndex(), lastRow.get(getIndex()));
            }
            else
            {
                // resetScope marks the case of a partition key without an order key; here each row
                // is accumulated at once into its partition's head row.
                boolean resetScope = false;

                if (keyColumn != null)
                {
                    if (valueColumn == null)
                    {
                        resetScope = true;
                    }

                    enableWindow();

                    GroupKey item =
                        (GroupKey)keyColumn.evaluateAggregate(row);
                    item.setLocked(true);

                    Row result =
                        indexes.find(item);

                    // First row of a partition: its count is set to 0 and it becomes the head row
                    // in the index. With resetScope it also starts its own state (changed is
                    // true).
                    if (result == null)
                    {
                        row.setCount(0);
                        indexes.add(item, (GroupRow)row);

                        if (resetScope)
                        {
                            initialize(
                                row, row, 0, true, index);
                        }

                        result = row;
                    }
                    else if (resetScope)
                    {
                        initialize(row, result, 0, false, index);
                        setAt(
                            row, getIndex(),
                            result.get(getIndex()));
                    }

                    // The head row counts the rows of its partition. For example, three rows with
                    // key X leave X's head row at 3, which findNodes later reads as that
                    // partition's size.
                    result.setCount(result.getCount() + 1);
                }

                if (valueColumn != null)
                {
                    // With an order key the row is only queued here; its value is computed later
                    // in findNodes.
                    SortKey item = (SortKey)valueColumn.evaluateAggregate(row);
                    item.setLocked(false);
                    rowMap.put(item, row);
                }
            }
        }

        @Override
        public List<Row> findNodes(
            BindContext searchHandler)
            throws Exception
        {
            // Returns null unless there is an order key; in that case it returns the queued rows
            // in key order, each holding its state at getIndex().
            enableWindow();
            
            if (valueColumn == null)
            {
                // Without an order key the rows were already accumulated in setValue, so only
                // lastRow or each partition head row is evaluated; the index is then emptied for
                // the next pass.
                if (keyColumn == null)
                {
                    evaluateAggregate(lastRow);
                }
                else
                {
                    for (GroupRow item : indexes.values())
                    {
                        evaluateAggregate(item);
                    }
    
                    indexes.clear();
                }
            }
            else
            {
                List<Row> rows =
                    new ArrayList<Row>();
                SortKey previous = null;
                Row master = null;
                GroupRow bucket = null;
                // Starts as the total number of queued rows; it is replaced by a partition's count
                // whenever the sorted walk moves into a different partition.
                int retained =
                    rowMap.keySet().size();
    
                for (SortKey key : rowMap.keySet())
                {
                    Row row = rowMap.get(key);
                    rows.add(row);
    
                    int retain;
    
                    // The first row becomes the master and counts as a new key (retain = 1).
                    if (previous == null)
                    {
                        previous = key;
                        master = row;
                        retain = 1;
                    }
                    else
                    {
                        // The key is locked only for the comparison, and finally unlocks it even
                        // if compareWith throws. A nonzero result is treated as a new key and
                        // moves previous forward; 0 makes this row a peer of the previous one.
                        key.setLocked(true);
    
                        try
                        {
                            retain = key.compareWith(
                                previous, searchHandler);
    
                            if (retain != 0)
                            {
                                previous = key;
                            }
                        }
                        finally
                        {
                            key.setLocked(false);
                        }
                    }
    
                    boolean listReset = false;
    
                    // Peers (retain 0) reuse the current master; a new key gets a fresh master
                    // copied from the previous one.
                    if (retain != 0)
                    {
                        if (keyColumn != null)
                        {
                            GroupKey item =
                                (GroupKey)keyColumn.evaluateAggregate(row);
                            item.setLocked(true);

                            Row result =
                                indexes.find(item);
    
                            // A different head row means the walk has entered another partition,
                            // so listReset is set and retained becomes that partition's row count.
                            if (result != bucket)
                            {
                                bucket = (GroupRow)result;
                                listReset = true;
                                retained = result.getCount();
                            }
                        }
    
                        // Copying leaves the masters of earlier rows unchanged. The new master
                        // gets a copy of the previous aggregate state, which is reset at the start
                        // of a partition so that accumulation begins anew.
                        master = master.copy();
                        Row walker = master;
    
                        AggregateState value =
                            ((AggregateState)master.get(
                                getIndex())).copy();
                        evaluateAggregate(walker);
    
                        if (listReset)
                        {
                            value.reset();
                            retain = 1;
                        }
    
                        setAt(master, getIndex(), value);
                    }
    
                    // Example with order keys 1, 1, 2 and no partition key. The first row gets
                    // retain 1, and the second gets 0 and shares that master. The third gets a
                    // nonzero result and a new master. retained stays 3 for all three rows.
                    initialize(
                        row, master, retain,
                        listReset, retained);
    
                    AggregateState data =
                        (AggregateState)master.get(getIndex());
    
                    // When the aggregate is not evaluated in place, each row gets its own copy, so
                    // later accumulation into master does not change rows already processed.
                    if (!(isInPlace()))
                    {
                        data = data.copy();
                    }
    
                    setAt(row, getIndex(), data);
                }
    
                // After the loop only the last master is still unevaluated. An empty map skips
                // this step and yields an empty list.
                if (master != null)
                {
                    evaluateAggregate(master);
                }

                rowMap.clear();
                return rows;
            }
            
            return null;
        }

        @Override
        public List<ExpressionNode> getArguments()
        {
            return super.getArguments();
        }

        @Override
        public void bind(BindContext query)
            throws Exception
        {
            // Must run before setValue and findNodes, because it creates the index and the map
            // they use.
            super.bind(query);

            List arguments = this.getExtraArguments();

            if (arguments != null)
            {
                // The loop walks a copy, so it is unaffected if updateArgument changes the
                // original list.
                List list =
                    new ArrayList<>();
                list.addAll(arguments);

                for (ExpressionNode argument : (List<ExpressionNode>) list)
                {
                    // A partition key creates the hash index and an order key creates the sorted
                    // map; if several arguments are partition keys, the last one wins. Every extra
                    // argument, key or not, is then detached with updateArgument(argument, null).
                    if (argument.isPartitionKey())
                    {
                        indexes =
                            new HashGroupIndex(
                                query);
                        keyColumn = argument;
                    }
                    else if (argument.isOrderKey())
                    {
                        rowMap = new SortedRowMap
                            <SortKey,
                            Row>(query);
                        valueColumn = argument;
                    }

                    updateArgument(argument, (ExpressionNode) null);
                }
            }

            this.validateArgs(
                keyColumn, valueColumn);
            // The window is left disabled after binding; setValue and findNodes enable it when
            // they run.
            disableWindow();
        }

        @Override
        protected List<Value> evaluateExtraArguments(
            Row row)
            throws Exception
        {
            // No extra arguments are evaluated here, because bind detached them and keeps the keys
            // in keyColumn and valueColumn.
            return null;
        }

        @Override
        protected Value evaluateWindow(
            Row row)
            throws Exception
        {
            return super.evaluateWindow(row);
        }

        @Override
        protected Value evaluateArgument(
            Row row)
            throws Exception
        {
            // A null row, as in the computeValue(null) call in initialize, yields the value that
            // initialize captured.
            return row == null
                ? defaultValue
                : super.evaluateArgument(row);
        }

        @Override
        protected int getLookBehind()
            throws Exception
        {
            // getLookBehind, isIgnoreNulls and getDefaultOffset report the values that initialize
            // last stored.
            return limit;
        }

        @Override
        protected boolean isIgnoreNulls()
            throws Exception
        {
            return ascending;
        }

        @Override
        protected int getDefaultOffset()
            throws Exception
        {
            return flags;
        }

        @Override
        public void setChildren(List<RowExpression> children)
        {
            // Only the first child's index becomes ordinal; an empty list leaves the previous
            // value, which is 0 until set.
            if (children.size() > 0)
            {
                ordinal =
                    children.get(0).getIndex();
            }
        }

        @Override
        public boolean isAggregate()
        {
            // Reports itself as neither an aggregate nor grouped, and as deterministic.
            return false;
        }

        @Override
        public boolean isGrouped()
        {
            return false;
        }

        @Override
        public boolean isDeterministic()
        {
            return true;
        }
    }
