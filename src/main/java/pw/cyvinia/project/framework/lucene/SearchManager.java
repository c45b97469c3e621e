/*
 * Keeps one shared IndexSearcher over a near-real-time reader from the IndexWriter and refreshes
 * it on a single background thread. Callers borrow it with get, which raises the reader's
 * reference count, and must hand it back with release; Lucene closes the reader when its count
 * reaches zero. maybeReopen opens a newer reader only when the index has changed, then swaps it
 * in. Swapping drops the manager's own reference to the old reader, so searches still using it
 * finish first.
 */
package pw.cyvinia.project.framework.lucene;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchManager {
    private static final Logger logger = LoggerFactory.getLogger(SearchManager.class);
    private IndexSearcher currentSearcher;
    private IndexWriter indexWriter;
    /**
     * Guarded by the object monitor. It is true while one maybeReopen runs, and other callers wait
     * in startReopen until it clears.
     */
    private boolean reopening;
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public SearchManager(IndexWriter indexWriter, int interval) {
        try {
            this.indexWriter = indexWriter;
            this.currentSearcher = new IndexSearcher(DirectoryReader.open(this.indexWriter));
            //间隔定时任务,来更新最新的索引变化
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    maybeReopen();
                }
            }, 10, interval, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException("无法打开索引,系统启动失败,", e);
        }
    }

    private synchronized void startReopen() {
        try {
            while (reopening) {
                wait();
            }
            reopening = true;
        } catch (Exception e) {
            logger.error("e: {}", e);
        }
    }

    private synchronized void doneReopen() {
        reopening = false;
        notifyAll();
    }

    public void maybeReopen() {
        this.startReopen();
        try {
            IndexSearcher indexSearcher = this.get();
            try {
                // openIfChanged returns null when nothing changed, which leaves the current
                // searcher in place.
                IndexReader newIndexReader = DirectoryReader.openIfChanged((DirectoryReader) indexSearcher.getIndexReader());
                if (newIndexReader != null) {
                    IndexSearcher newIndexSearcher = new IndexSearcher(newIndexReader);
                    swapSearcher(newIndexSearcher);
                }
            } finally {
                // Balances the incRef done by get above, whether or not a swap happened.
                release(indexSearcher);
            }
        } catch (Exception e) {
            logger.error("重新打开index searcher失败, e: {}", e);
        } finally {
            this.doneReopen();
        }
    }

    /**
     * Each call must be paired with release, or the reader can never be closed.
     */
    public synchronized IndexSearcher get() {
        this.currentSearcher.getIndexReader().incRef();
        return this.currentSearcher;
    }

    public synchronized void release(IndexSearcher indexSearcher) {
        try {
            if (indexSearcher != null) {
                indexSearcher.getIndexReader().decRef();
            }
        } catch (Exception e) {
            logger.error("释放index searcher失败, e:{}", e);
        }
    }

    private synchronized void swapSearcher(IndexSearcher newIndexSearcher) {
        // Drops the manager's own reference. The old reader stays open until borrowers release
        // theirs.
        this.release(currentSearcher);
        this.currentSearcher = newIndexSearcher;
    }

    public void close() {
        // Stops future refreshes. The swap to null gives up the manager's reference to the current
        // reader.
        scheduler.shutdown();
        this.swapSearcher(null);
    }
}
