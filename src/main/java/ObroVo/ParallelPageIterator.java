/*
 * Runs a fetch query through a paged iterator while limiting how many run at once per connection.
 * Two static tables are shared by all instances. One holds a fair semaphore per connection id plus
 * request id, sized from the MaxThreads setting; the other holds a SlotPool per connection id that
 * hands out numbered slots. open takes a permit and a slot, passes the slot number to the service
 * as "iterator@key" and builds the page iterator. fetchRows drains the iterator into a list and
 * gives the slot and permit back, so each open needs one later fetchRows.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class ParallelPageIterator extends PageProvider {

    private PageIterator pageIterator;

    private int iteratorKey;

    private RowCallback callback;

    /**
     * Empty when no request is given, so all request-less calls on one connection share the
     * semaphore keyed "<connection>:".
     */
    private String cacheKey;

    //iterator slot pools per connection, and semaphores per connection and cache key
    private static Hashtable<String, SlotPool> iteratorsByConnection = new Hashtable<String, SlotPool>();
    private static Hashtable<String, Semaphore> semaphoresByKey = new Hashtable<String, Semaphore>();

    public ParallelPageIterator(ServiceConnection cc, OperationContext context, Object query, Hashtable parameters,
            ProtocolRequest request, RowCallback callback) {
        super(cc, context, query, parameters);

        this.callback = callback;

        if (request != null) {
            this.cacheKey = request.getId();
        } else {
            this.cacheKey = "";
        }
    }

    @Override
    public void open() throws Exception {
        // The permit and slot are held from here on. A fetch XML parse failure returns them before
        // rethrowing; every other path relies on fetchRows to return them.
        iteratorKey = acquireIterator(connection, cacheKey);

        FetchQuery query = null;
        Hashtable props = null;
        if (queryObject instanceof String) {

            String fetchXml = (String) queryObject;
            try {
                query = service.parseFetchXml(fetchXml);
            } catch (Exception ex) {
                releaseIterator(connection, cacheKey, iteratorKey);
                throw ex;
            }
        }

        // When parameters were supplied, the slot key is added to that same table, so the caller's
        // parameters change too.
        if (query != null || queryObject instanceof Executable) {

            props = parameters;
            if (props == null) {
                props = new Hashtable();
            }
            props.put("iterator@key", iteratorKey + "");
        }

        // A query object that is neither a String nor an Executable leaves pageIterator null.
        // fetchRows then returns an empty list and still releases the slot.
        if (queryObject instanceof Executable) {
            pageIterator = service.createIterator(session, (Executable) queryObject, props, callback);
        } else if (query != null) {
            pageIterator = service.createIterator(session, query, props, callback);
        }

        if (pageIterator != null) {
            // The queue size comes from the provider option, with 5000 as the default, and a
            // single worker is used.
            pageIterator.setQueueSize(getOptions().getIntValue(ProviderOption.ParallelPageProviderQueueSize, 5000));
            pageIterator.setWorkerCount(1);
            pageIterator.setMaxPages(-1);

            if (this.callback instanceof PageCallback) {

                // Page-level callbacks are attached only when the row callback also implements
                // PageCallback.
                pageIterator.setPageCallback((PageCallback) this.callback);
            }
        }

    }

    @Override
    public java.util.List<ConnectionProperties2> fetchRows() throws ConnectorException2 {

        try {

            List<ConnectionProperties2> result = new ArrayList<ConnectionProperties2>();

            if (pageIterator == null) {
                return result;
            }

            // The loop stops once the iterator reports done or has no further row, and all rows
            // are collected before returning.
            while (!pageIterator.isDone() && pageIterator.hasNext(-1)) {

                ConnectionProperties2 row = pageIterator.next();

                result.add(row);
            }

            return result;

        } finally {
            // Runs on both return and exception, so the permit and slot are given back even when
            // reading rows fails.
            releaseIterator(connection, cacheKey, iteratorKey);
        }
    }

    /**
     * Returns the names from the connection's pool via drainNames, or an empty list for a
     * connection with no pool. Throws when the connection has no _userconnection setting.
     */
    public static ArrayList<String> getActiveIteratorKeys(MetadataSource connection) throws ConnectorException2 {
        ArrayList<String> result = null;

        String connKey = connection.getSetting("_userconnection");
        if (!StringUtils.isEmpty(connKey)) {

            synchronized (iteratorsByConnection) {
                if (iteratorsByConnection.containsKey(connKey)) {
                    SlotPool pool = iteratorsByConnection.get(connKey);
                    result = pool.drainNames();
                } else {
                    // connection key was not registered
                    result = new ArrayList<String>();
                }
            }

        } else {
            throw Messages.create("CoreException", "Unknown connection: _userconnection is not defined",
                    new Object[0]);
        }
        return result;
    }
    /**
     * Returns the number of simultaneous service calls being allowed by the connection. Defaults
     * to 5.
     */
    private static int getMaxThreads(MetadataSource connection) {
        final int defaultMax = 5;
        int result = defaultMax;

        String maxThreads = connection.getSetting("MaxThreads");

        try {
            // A missing or unparsable setting gives 5; a setting of "8" allows eight concurrent
            // acquisitions for one connection and request id.
            result = StringUtils.parseInt(maxThreads, defaultMax);
        } catch (ConnectorException2 ex) {
            // just ignore
            result = defaultMax;
        }

        return result;
    }

    /**
     * Acquires an iterator from the iterator pool.
     *
     * This uses a semaphore per connection and cache key to limit the number of concurrent
     * requests.
     *
     * An iterator is selected from the pool (this is a slot), allowing us to reuse the same cookie
     * for the long term.
     */
    private static int acquireIterator(MetadataSource connection, String cacheKey) throws ConnectorException2 {
        int count = 0;
        Semaphore result = null;
        SlotPool pool = null;
        String connKey = connection.getSetting("_userconnection");
        if (!StringUtils.isEmpty(connKey)) {
            String key = connKey + ":" + cacheKey;
            synchronized (semaphoresByKey) {
                if (!semaphoresByKey.containsKey(key)) {
                    int cnt = getMaxThreads(connection);

                    // The permit count is fixed when the semaphore is first created, so changing
                    // MaxThreads later has no effect until removeIterator or closeAllForConnection
                    // drops this entry. Fairness gives permits to waiting callers in arrival
                    // order.
                    result = new Semaphore(cnt, true);
                    semaphoresByKey.put(key, result);
                } else {
                    result = semaphoresByKey.get(key);
                }
            }

            Object ret = null;
            synchronized (iteratorsByConnection) {
                if (!iteratorsByConnection.containsKey(connKey)) {
                    pool = new SlotPool();
                    iteratorsByConnection.put(connKey, pool);

                } else {
                    pool = iteratorsByConnection.get(connKey);
                }
            }

            try {

                // Waits at most 120000 ms, two minutes, for a permit. Both table locks are already
                // released, so other keys are not blocked during the wait.
                if (result.tryAcquire(1, 120000L, TimeUnit.MILLISECONDS)) {

                } else {
                    throw Messages.create("rsb:iterator", "Timeout when acquiring iterator semaphore.",
                            new Object[0]);
                }
            } catch (InterruptedException ie) {
                throw Messages.create("rsb:iterator", "Failed to acquire iterator semaphore.", ie,
                        new Object[0]);
            }

            // A slot is taken only after a permit is held, and the number the pool returns becomes
            // the iterator key.
            count = pool.acquire();

        } else {
            throw Messages.create("rsb:pageresult:acquire page", "Unknown connection: _userconnection is not defined",
                    new Object[0]);
        }

        return count;
    }

    private static void releaseIterator(MetadataSource connection, String cacheKey, int iterator) throws ConnectorException2 {
        Semaphore result = null;
        SlotPool pool = null;
        String connKey = connection.getSetting("_userconnection");

        // A semaphore that has been removed by cleanup is not found, so no permit is returned for
        // it. The slot still goes back to the pool whenever the connection has one registered.
        String key = connKey + ":" + cacheKey;
        synchronized (semaphoresByKey) {
            if (semaphoresByKey.containsKey(key)) {
                result = semaphoresByKey.get(key);
            } else {
                // connection key was not registered
            }
        }

        synchronized (iteratorsByConnection) {
            if (iteratorsByConnection.containsKey(connKey)) {
                pool = iteratorsByConnection.get(connKey);
                pool.release(iterator);
            } else {
                // connection key was not registered
            }
        }

        if (result != null) {
            result.release(1);
        }
    }

    public static void closeAllForConnection(MetadataSource connection) {

        String connKey = connection.getSetting("_userconnection");

        //purge the semaphores by connection
        synchronized (semaphoresByKey) {
            Enumeration e = semaphoresByKey.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                // Semaphore keys are "<connection>:<request id>". Matching on the prefix with the
                // colon removes every request's semaphore for this connection, but not those of a
                // connection whose id merely starts with the same text.
                if (key.startsWith(connKey + ":")) {
                    semaphoresByKey.remove(key);
                }
            }
        }

        //purge iterators by connection
        synchronized (iteratorsByConnection) {
            Enumeration e = iteratorsByConnection.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                // The pool is cleared but stays registered, so later acquires for this connection
                // reuse it.
                if (key.equals(connKey)) {
                    SlotPool pool = iteratorsByConnection.get(key);
                    pool.clear();
                }
            }
        }
    }

    public static void removeIterator(MetadataSource connection, String cacheKey) {
        SlotPool pool = null;
        String connKey = connection.getSetting("_userconnection");

        String key = connKey + ":" + cacheKey;
        synchronized (semaphoresByKey) {
            if (semaphoresByKey.containsKey(key)) {
                // Once the semaphore is dropped, the next acquire for this key builds a new one
                // with a full permit count read from MaxThreads.
                semaphoresByKey.remove(key);
            } else {
                // connection key was not registered
            }
        }

        synchronized (iteratorsByConnection) {
            if (iteratorsByConnection.containsKey(connKey)) {
                pool = iteratorsByConnection.get(connKey);
                pool.releasePending();
            } else {
                // connection key was not registered
            }
        }

    }
}
