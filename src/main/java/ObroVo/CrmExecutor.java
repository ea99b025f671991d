package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The context an operation runs with: its inputs, the bag of its working parameters, the row it
 * is filling (the output parameters) and the objects of the caller (connection, query,
 * parameters ...), found here or in the contexts above. completeRequest hands the row to the
 * collector of the context and starts a new one; a row left filled when the operation ends is
 * handed over too. The operation runs its own requests through execute: their rows go to the
 * collector it gives, to an OperationResult, or back into its own rows (execute(op),
 * executeWith).
 */
public class CrmExecutor implements OperationContext {
    private final OperationRunner runner;
    private final CrmExecutor parent;
    private final OperationCall call;
    private final ConnectionProperties2 inputs;
    private final ConnectionProperties2 params = new ConnectionProperties2();
    private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();
    private final ResponseCollector collector;
    private ConnectionProperties2 output = new ConnectionProperties2();
    private ConnectionProperties2 lastRow = new ConnectionProperties2();
    private boolean outputPending = false;

    public CrmExecutor(OperationRunner runner, CrmExecutor parent, OperationCall call, ConnectionProperties2 inputs,
            Hashtable<String, Object> attributes, ResponseCollector collector) {
        this.runner = runner;
        this.parent = parent;
        this.call = call;
        this.inputs = inputs == null ? new ConnectionProperties2() : inputs;
        this.collector = collector;
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    public OperationRunner getRunner() {
        return this.runner;
    }

    public OperationCall getCall() {
        return this.call;
    }

    public ResponseCollector getCollector() {
        return this.collector;
    }

    /** The objects of this context and of the contexts above it; the nearest wins. */
    public Hashtable<String, Object> getAttributes() {
        Hashtable<String, Object> all = this.parent == null ? new Hashtable<String, Object>() : this.parent.getAttributes();
        all.putAll(this.attributes);
        return all;
    }

    @Override
    public ConnectionProperties2 getInputParams() {
        return this.inputs;
    }

    @Override
    public ConnectionProperties2 getOutputParams() {
        this.outputPending = true;
        return this.output;
    }

    /** The last row the operation completed. */
    @Override
    public ConnectionProperties2 getResultParams() {
        return this.lastRow;
    }

    @Override
    public ConnectionProperties2 getParams() {
        return this.params;
    }

    /** An indexed input gives the count of its values, any other input its number. */
    @Override
    public int getIntParam(String name) throws ConnectorException2 {
        int count = this.inputs.getCount(name);
        if (count > 0) {
            return count;
        }
        return ValueParser.parseInt(this.inputs.getProperty(name));
    }

    @Override
    public String getStringParam(String name) throws ConnectorException2 {
        return this.inputs.getProperty(name);
    }

    /** The value at index (from 0) of an indexed input. */
    @Override
    public String getIndexedParam(String name, int index) throws ConnectorException2 {
        return this.inputs.getProperty(name, index);
    }

    @Override
    public void setStringParam(String name, String value) throws ConnectorException2 {
        getOutputParams().set(name, value);
    }

    @Override
    public void setParam(String name, String value) throws ConnectorException2 {
        this.params.set(name, value);
    }

    @Override
    public void setEntityName(String name) throws ConnectorException2 {
        this.params.set(AttributeNames.entitySet, name);
    }

    @Override
    public void completeRequest() throws ConnectorException2 {
        ConnectionProperties2 row = this.output;
        this.output = new ConnectionProperties2();
        this.outputPending = false;
        this.lastRow = row;
        if (this.collector != null) {
            // the collectors read a row as a response item (ExecuteResult.getQuery)
            this.collector.collect(new ExecuteResult(new FetchQuery("", new FetchRequest(true, row.getColumnIndexes(), row.getValues(), null))));
        }
    }

    /** Hands over the row the operation left filled without completing it. */
    void finish() throws ConnectorException2 {
        if (this.outputPending && this.output.getNames().length > 0) {
            completeRequest();
        }
    }

    @Override
    public Object getAttribute(String name) {
        Object value = this.attributes.get(name);
        if (value == null) {
            value = this.attributes.get(name.toLowerCase());
        }
        if (value == null && this.parent != null) {
            value = this.parent.getAttribute(name);
        }
        return value;
    }

    @Override
    public Object getRawAttribute(String name) throws ConnectorException2 {
        return getAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object value) throws ConnectorException2 {
        if (value == null) {
            this.attributes.remove(name.toLowerCase());
        } else {
            this.attributes.put(name.toLowerCase(), value);
        }
    }

    private void run(Executable operation, ConnectionProperties2 operationInputs, ResponseCollector rows) throws ConnectorException2 {
        this.runner.runOperation(operation, operationInputs, new Hashtable<String, Object>(), rows, this);
    }

    /** Runs an operation with the inputs of this context; its rows become rows of this context. */
    @Override
    public void execute(Executable operation) throws ConnectorException2 {
        run(operation, this.inputs, this.collector);
    }

    /** Runs an operation with the given inputs; its rows become rows of this context. */
    @Override
    public void executeWith(Executable operation, ConnectionProperties2 operationInputs) throws ConnectorException2 {
        run(operation, operationInputs, this.collector);
    }

    /** Runs an operation with the given inputs; its rows go to the collector. */
    @Override
    public void execute(Executable operation, ConnectionProperties2 operationInputs, ResponseCollector rows) throws ConnectorException2 {
        run(operation, operationInputs, rows);
    }

    /**
     * Runs an operation with the given inputs; the values of the last row it completes go to the
     * result, with its success, error code and error message.
     */
    @Override
    public void execute(Executable operation, ConnectionProperties2 operationInputs, OperationResult result) throws ConnectorException2 {
        final ConnectionProperties2[] last = new ConnectionProperties2[1];
        run(operation, operationInputs, new ResponseCollector() {
            @Override
            public void collect(ConnectionProperties2 row) {
                last[0] = row;
            }
        });
        if (last[0] == null) {
            result.success = true;
            return;
        }
        for (String name : last[0].getNames()) {
            String value = last[0].getProperty(name);
            if (value != null) {
                result.values.setProperty(name, value);
            }
        }
        result.success = StringUtils.toBoolean(last[0].getProperty("success"), true);
        result.errorCode = StringUtils.defaultIfNull(last[0].getProperty("errorcode"), "");
        result.errorMessage = StringUtils.defaultIfNull(last[0].getProperty("errormessage"), "");
    }

    /** Runs an operation with the given inputs and returns its rows. */
    @Override
    public ConnectionProperties2[] executeMulti(Executable operation, ConnectionProperties2 operationInputs) throws ConnectorException2 {
        RowList rows = new RowList();
        run(operation, operationInputs, rows);
        return rows.toArray();
    }

    /**
     * Runs an operation by its name; its rows go to the collector, the last row's values to
     * outputs and the number of rows, as "rowcount", to results.
     */
    @Override
    public void addOperation(String operationName, ConnectionProperties2 operationInputs, ResponseCollector rows,
            ConnectionProperties2 outputs, ConnectionProperties2 results) throws ConnectorException2 {
        RowList list = new RowList();
        this.runner.callOperation(operationName, operationInputs, getAttributes(), list);
        for (ConnectionProperties2 row : list.rows) {
            if (rows != null) {
                rows.collect(row);
            }
        }
        if (outputs != null && !list.rows.isEmpty()) {
            outputs.putAll(list.rows.get(list.rows.size() - 1));
        }
        if (results != null) {
            results.set("rowcount", String.valueOf(list.rows.size()));
        }
    }

    /** Runs an operation by its name and returns its rows. */
    @Override
    public ConnectionProperties2[] findEntities(String operationName, ConnectionProperties2 operationInputs) throws ConnectorException2 {
        RowList list = new RowList();
        this.runner.callOperation(operationName, operationInputs, getAttributes(), list);
        return list.toArray();
    }

    /** Runs an operation by its name and returns the rows that have every value of the filter. */
    @Override
    public ConnectionProperties2[] findEntitiesWhere(String operationName, ConnectionProperties2 operationInputs,
            ConnectionProperties2 filter) throws ConnectorException2 {
        List<ConnectionProperties2> found = new ArrayList<ConnectionProperties2>();
        for (ConnectionProperties2 row : findEntities(operationName, operationInputs)) {
            boolean matches = true;
            for (String name : filter.getNames()) {
                matches &= StringUtils.equalsIgnoreCase(filter.getProperty(name), row.getProperty(name));
            }
            if (matches) {
                found.add(row);
            }
        }
        return found.toArray(new ConnectionProperties2[found.size()]);
    }

    private static class RowList implements ResponseCollector {
        final List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();

        @Override
        public void collect(ConnectionProperties2 row) {
            this.rows.add(row);
        }

        ConnectionProperties2[] toArray() {
            return this.rows.toArray(new ConnectionProperties2[this.rows.size()]);
        }
    }
}
