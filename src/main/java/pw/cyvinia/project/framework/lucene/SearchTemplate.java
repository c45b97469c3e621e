/*
 * Runs a search callback against a searcher borrowed from SearchManager and returns the searcher
 * afterwards.
 */
package pw.cyvinia.project.framework.lucene;

import org.apache.lucene.search.IndexSearcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchTemplate {

    private static final Logger logger = LoggerFactory.getLogger(SearchTemplate.class);

    private SearchManager searchManager;

    public SearchTemplate(SearchManager searchManager) {
        this.searchManager = searchManager;
    }

    public <T> T search(SearchCallback searchCallback) {
        IndexSearcher indexSearcher = null;
        try {
            indexSearcher = this.searchManager.get();
            // Any exception, checked or not, is logged and rethrown as unchecked. The finally
            // block returns the searcher only if get succeeded.
            return searchCallback.search(indexSearcher);
        } catch (Exception e) {
            logger.error("搜索异常, e: {}", e);
            throw new RuntimeException("搜索异常", e);
        } finally {
            if (indexSearcher != null) {
                searchManager.release(indexSearcher);
            }
        }
    }

}
