package ObroVo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The CRM service of a connection as a page provider reads it: a FetchXML query becomes an item
 * (FetchXml and the entity it reads), and an iterator reads the pages of an item (through the
 * FetchXML select operation) or of an operation. A page is one run of the operation with the
 * inputs and, after the first, the page token as "rows@next".
 */
class ServiceConnection {
    private final CoreConnection connection;
    private final OperationRunner runner;

    public ServiceConnection(CoreConnection connection, OperationRunner runner) {
        this.connection = connection;
        this.runner = runner;
    }

    public CoreConnection getConnection() {
        return this.connection;
    }

    public FetchQuery parseFetchXml(String fetchXml) throws ConnectorException2 {
        String entity = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList entities = factory.newDocumentBuilder().parse(new InputSource(new StringReader(fetchXml)))
                    .getDocumentElement().getElementsByTagName("entity");
            if (entities.getLength() > 0) {
                entity = ((Element) entities.item(0)).getAttribute("name");
            }
        } catch (Exception e) {
            throw new ConnectorException2("", "The FetchXML query is not valid: " + ExceptionUtil.getMessage(e), e);
        }
        java.util.HashMap indexes = new java.util.HashMap();
        java.util.Vector values = new java.util.Vector();
        indexes.put("FetchXml", Integer.valueOf(0));
        values.add(fetchXml);
        indexes.put("entity", Integer.valueOf(1));
        values.add(entity);
        return new FetchQuery("fetch", new FetchRequest(false, indexes, values, null));
    }

    public PageIterator createIterator(OperationContext context, FetchQuery query, Hashtable props, RowCallback callback) {
        ConnectionProperties2 inputs = toInputs(props);
        inputs.set("FetchXml", query.getValue("FetchXml"));
        return new PageIterator(this, context, new FetchXmlQueryLoader(), inputs, callback);
    }

    public PageIterator createIterator(OperationContext context, Executable operation, Hashtable props, RowCallback callback) {
        return new PageIterator(this, context, operation, toInputs(props), callback);
    }

    /**
     * Runs the operation for one page: the one after the token, or the first when it is null.
     */
    public List<ConnectionProperties2> fetchPage(OperationContext context, Executable operation, ConnectionProperties2 inputs,
            String token) throws ConnectorException2 {
        ConnectionProperties2 pageInputs = new ConnectionProperties2();
        pageInputs.copyFrom(inputs);
        if (token != null) {
            pageInputs.set("rows@next", token);
        }
        Hashtable<String, Object> objects = new Hashtable<String, Object>();
        objects.put("connection", this.connection);
        final List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        this.runner.runOperation(operation, pageInputs, objects, new ResponseCollector() {
            @Override
            public void collect(ConnectionProperties2 row) {
                ConnectionProperties2 copy = new ConnectionProperties2();
                copy.copyFrom(row);
                rows.add(copy);
            }
        }, context instanceof CrmExecutor ? (CrmExecutor) context : null);
        return rows;
    }

    private static ConnectionProperties2 toInputs(Hashtable props) {
        ConnectionProperties2 inputs = new ConnectionProperties2();
        if (props != null) {
            for (Object key : props.keySet()) {
                Object value = props.get(key);
                inputs.set(key.toString(), value == null ? null : value.toString());
            }
        }
        return inputs;
    }
}
