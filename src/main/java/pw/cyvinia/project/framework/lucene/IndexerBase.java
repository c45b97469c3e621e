/*
 * Wraps one Lucene IndexWriter opened on the given directory, analyzing text with
 * SmartChineseAnalyzer and appending to any existing index. Entities are converted by
 * DocumentMapper and then added. They become durable only after commit, and close releases the
 * writer.
 */
package pw.cyvinia.project.framework.lucene;

import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pw.cyvinia.project.framework.utils.ExceptionUtils;

public class IndexerBase {
    private static final Logger logger = LoggerFactory.getLogger(IndexerBase.class);
    protected IndexWriter writer;

    public IndexerBase(Directory directory) {
        // Open failures surface from the constructor as FailOpenIndexerException, so no instance
        // exists without a writer.
        writer = openWriter(directory);
    }

    private IndexWriter openWriter(Directory directory) {
        try {
            IndexWriterConfig writerConfig = new IndexWriterConfig(new SmartChineseAnalyzer());
            //新增索引
            writerConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
            IndexWriter indexWriter = new IndexWriter(directory, writerConfig);
            logger.debug("已有文档, numDocs:{}", indexWriter.numDocs());
            return indexWriter;
        } catch (Exception e) {
            throw new FailOpenIndexerException("无法打开indexer", e);
        }
    }

    public <T> void index(T t) {
        index(DocumentMapper.toDocument(t));
    }

    public void index(Document document) {
        try {
            // Added documents stay pending until commit, or until a reader opened from this writer
            // is refreshed.
            writer.addDocument(document);
        } catch (Exception e) {
            logger.error("创建索引失败,e={}", ExceptionUtils.formatException(e));
            throw new RuntimeException("创建索引失败", e);
        }
    }

    public void close() {
        try {
            // Errors while closing are only logged, so callers get no signal if pending changes
            // were not written.
            writer.close();
        } catch (Exception e) {
            logger.error("关闭索引失败,e={}", ExceptionUtils.formatException(e));
        }
    }

    public void commit() {
        try {
            writer.commit();
            logger.debug("提交后共{}个文档", writer.numDocs());
        } catch (Exception e) {
            logger.error("提交索引失败, e:{}", e);
            throw new RuntimeException("提交索引失败", e);
        }
    }

    /**
     * SearchManager's constructor takes this writer to open near-real-time readers on it.
     */
    public IndexWriter getWriter() {
        return writer;
    }
}
