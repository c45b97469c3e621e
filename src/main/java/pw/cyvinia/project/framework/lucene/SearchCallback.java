/*
 * Callback run by SearchTemplate with a borrowed searcher; its result is returned.
 */
package pw.cyvinia.project.framework.lucene;

import java.io.IOException;

import org.apache.lucene.search.IndexSearcher;

public interface SearchCallback {
    <T> T search(IndexSearcher indexSearcher) throws IOException;
}
