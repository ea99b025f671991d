/*
 * Maps names, normalized by StringUtils.normalizeName, to one process-wide NamedResource each, so
 * every handle built with an equivalent name resolves to the same resource.
 */
package ObroVo;

import java.util.Hashtable;

class SharedNamedHandle
{
    private static Hashtable<String, NamedResource> handles;
    protected String name;
    protected ConnectionLogger connection;
    
    static {
        SharedNamedHandle.handles = new Hashtable<String, NamedResource>();
    }
    
    public SharedNamedHandle(final String name, final ConnectionLogger cn) {
        this.name = name;
        this.connection = cn;
    }
    
    protected NamedResource resolve() {
        NamedResource handle = null;
        final String normName = StringUtils.normalizeName(this.name, true);
        // The lookup and the insert run under one lock on the map, so concurrent first calls for a
        // name create only one resource.
        synchronized (SharedNamedHandle.handles) {
        if (SharedNamedHandle.handles.containsKey(normName)) {
            handle = SharedNamedHandle.handles.get(normName);
        }
        else {
            handle = new NamedResource(0, normName);
            SharedNamedHandle.handles.put(normName, handle);
        }
        }
        return handle;
    }
}
