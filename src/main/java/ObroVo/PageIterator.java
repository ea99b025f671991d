package ObroVo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Iterates the rows of an operation page by page: worker threads read the pages (the first one,
 * then one per page token that a page's last row names as "rows@next") and put their rows in a
 * queue of at most queueSize rows; the reader takes them with hasNext/next. maxPages limits the
 * pages read (-1: all). The row callback is told of the count after each page, the page callback
 * of each page.
 */
class PageIterator {
    private final ServiceConnection service;
    private final OperationContext context;
    private final Executable operation;
    private final ConnectionProperties2 inputs;
    private final RowCallback callback;
    private PageCallback pageCallback;
    private int queueSize = 5000;
    private int workerCount = 1;
    private int maxPages = -1;
    private LinkedBlockingQueue<ConnectionProperties2> rows;
    private final AtomicInteger pagesStarted = new AtomicInteger(0);
    private final AtomicInteger running = new AtomicInteger(0);
    private long rowCount;
    private ExecutorService workers;
    private volatile Exception error;
    private ConnectionProperties2 nextRow;

    public PageIterator(ServiceConnection service, OperationContext context, Executable operation, ConnectionProperties2 inputs,
            RowCallback callback) {
        this.service = service;
        this.context = context;
        this.operation = operation;
        this.inputs = inputs;
        this.callback = callback;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize > 0 ? queueSize : 1;
    }

    public void setWorkerCount(int workerCount) {
        this.workerCount = workerCount > 0 ? workerCount : 1;
    }

    public void setMaxPages(int maxPages) {
        this.maxPages = maxPages;
    }

    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    /**
     * True when every page has been read and every row taken.
     */
    public synchronized boolean isDone() throws ConnectorException2 {
        throwError();
        return this.workers != null && this.running.get() == 0 && this.nextRow == null && this.rows.isEmpty();
    }

    /**
     * Waits for the next row, at most timeout milliseconds (-1: until one comes or the pages end).
     */
    public boolean hasNext(int timeout) throws ConnectorException2 {
        start();
        long deadline = timeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
        try {
            while (this.nextRow == null) {
                this.nextRow = this.rows.poll(20, TimeUnit.MILLISECONDS);
                throwError();
                if (this.nextRow == null) {
                    synchronized (this) {
                        if (this.running.get() == 0 && this.rows.isEmpty()) {
                            return false;
                        }
                    }
                    if (System.currentTimeMillis() >= deadline) {
                        return false;
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ConnectorException2("", "Interrupted while waiting for the next page.", e);
        }
        return true;
    }

    public ConnectionProperties2 next() throws ConnectorException2 {
        if (this.nextRow == null && !hasNext(-1)) {
            throw new ConnectorException2("", "There are no more rows.");
        }
        ConnectionProperties2 row = this.nextRow;
        this.nextRow = null;
        return row;
    }

    private synchronized void start() {
        if (this.workers != null) {
            return;
        }
        this.rows = new LinkedBlockingQueue<ConnectionProperties2>(this.queueSize);
        this.workers = Executors.newFixedThreadPool(this.workerCount);
        submit(null);
    }

    private synchronized void submit(final String token) {
        if (this.maxPages >= 0 && this.pagesStarted.get() >= this.maxPages) {
            return;
        }
        this.pagesStarted.incrementAndGet();
        this.running.incrementAndGet();
        this.workers.execute(new Runnable() {
            @Override
            public void run() {
                readPage(token);
            }
        });
    }

    private void readPage(String token) {
        try {
            List<ConnectionProperties2> page = this.service.fetchPage(this.context, this.operation, this.inputs, token);
            for (ConnectionProperties2 row : page) {
                this.rows.put(row);
            }
            int pageNumber;
            synchronized (this) {
                this.rowCount += page.size();
                pageNumber = this.pagesStarted.get();
                if (this.callback != null) {
                    this.callback.onCount(this.rowCount, pageNumber);
                }
            }
            if (this.pageCallback != null) {
                this.pageCallback.onPage(pageNumber, page);
            }
            String next = page.isEmpty() ? null : page.get(page.size() - 1).getProperty("rows@next");
            if (!StringUtils.isNullOrEmpty(next) && !next.equals(token)) {
                submit(next);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            this.error = e;
        } finally {
            synchronized (this) {
                if (this.running.decrementAndGet() == 0 && this.workers != null) {
                    this.workers.shutdown();
                }
            }
        }
    }

    private void throwError() throws ConnectorException2 {
        Exception e = this.error;
        if (e != null) {
            if (this.workers != null) {
                this.workers.shutdownNow();
            }
            throw e instanceof ConnectorException2 ? (ConnectorException2) e
                    : new ConnectorException2("", ExceptionUtil.getMessage(e), e);
        }
    }
}
