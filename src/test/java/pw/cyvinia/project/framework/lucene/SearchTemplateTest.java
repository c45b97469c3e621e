/*
 * Tests IndexerBase, SearchManager, SearchTemplate and DocumentMapper on a Lucene index in a
 * temporary folder. setUp indexes two Article entities and commits. It then opens a SearchManager
 * on the indexer's own writer and wraps it in a SearchTemplate. Searches run inside a
 * SearchCallback and map hits back with DocumentMapper.fromDocument. The annotations decide the
 * mapping: plain text fields are split into words, FieldType.String keeps one exact term, int and
 * long fields support point range queries, @Lucene renames a field or supplies a FieldMapper, and
 * @NonLucene skips it. Documents added later are visible only after maybeReopen.
 */
package pw.cyvinia.project.framework.lucene;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SearchTemplateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Directory directory;
    private IndexerBase indexer;
    private SearchManager searchManager;
    private SearchTemplate searchTemplate;

    @Before
    public void setUp() throws Exception {
        // Opened fresh per test on the empty temporary folder; the indexer takes the directory's
        // write lock.
        directory = FSDirectory.open(folder.getRoot().toPath());
        indexer = new IndexerBase(directory);
        indexer.index(article("今天我们去公园散步", "A-1", 10, 1000L, "张三"));
        indexer.index(article("北京的天气很好", "A-2", 20, 5000L, "李四"));
        indexer.commit();
        // newDocumentsAreFoundAfterMaybeReopen expects the searcher not to see new documents by
        // itself during a test, only after maybeReopen.
        searchManager = new SearchManager(indexer.getWriter(), 3600);
        searchTemplate = new SearchTemplate(searchManager);
    }

    @After
    public void tearDown() {
        // The manager was built on the indexer's writer, so it is closed first.
        searchManager.close();
        indexer.close();
    }

    @Test
    public void indexedEntitiesAreCommitted() throws Exception {
        // A reader opened straight on the directory sees only committed documents, which proves
        // index plus commit persisted both.
        try (DirectoryReader reader = DirectoryReader.open(directory)) {
            assertEquals(2, reader.numDocs());
        }
    }

    @Test
    public void searchFindsWordsExactValuesAndRangesAndMapsBack() {
        // title is split into words, so "公园" matches A-1. code is one exact term, so "A" matches
        // neither "A-1" nor "A-2".
        assertEquals(Arrays.asList("A-1"), codes(new TermQuery(new Term("title", "公园"))));
        assertEquals(Arrays.asList("A-2"), codes(new TermQuery(new Term("code", "A-2"))));
        assertEquals(Arrays.asList(), codes(new TermQuery(new Term("code", "A"))));
        // views are 10 and 20, so only 20 (A-2) lies in 15..30. The size range is inclusive, so
        // 1000 (A-1) matches 0..1000.
        assertEquals(Arrays.asList("A-2"), codes(IntPoint.newRangeQuery("views", 15, 30)));
        assertEquals(Arrays.asList("A-1"), codes(LongPoint.newRangeQuery("size", 0L, 1000L)));

        Article article = find(new TermQuery(new Term("code", "A-1"))).get(0);
        assertEquals("今天我们去公园散步", article.title);
        assertEquals(10, article.views);
        assertEquals(1000L, article.size);
        // created was set to size * 60 ms = 60000 ms and comes back as the same Date.
        assertEquals(new Date(1000L * 60), article.created);
        // Stored under author_name, but mapped back into the author field.
        assertEquals("张三", article.author);
        assertEquals(Arrays.asList("t1", "t2"), article.tags);
        // secret is @NonLucene, so it is never stored and stays null after mapping.
        assertNull(article.secret);
    }

    @Test
    public void newDocumentsAreFoundAfterMaybeReopen() {
        Article noDate = article("新的公园", "A-3", 30, 9000L, "王五");
        noDate.created = null;
        indexer.index(noDate);
        // Indexed but not yet visible: the manager's searcher still reflects the earlier state.
        assertEquals(Arrays.asList(), codes(new TermQuery(new Term("code", "A-3"))));
        searchManager.maybeReopen();
        assertEquals(Arrays.asList("A-3"), codes(new TermQuery(new Term("code", "A-3"))));
        // A null Date field is left out of the document and maps back to null.
        assertNull(find(new TermQuery(new Term("code", "A-3"))).get(0).created);
    }

    @Test
    public void closeStopsTheScheduledReopen() throws Exception {
        SearchManager manager = new SearchManager(indexer.getWriter(), 1);
        manager.close();
        // scheduler is private, so reflection is used to check that close shut it down.
        Field scheduler = SearchManager.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        assertTrue(((ExecutorService) scheduler.get(manager)).isShutdown());
    }

    @Test
    public void emptyEntityAndLockedDirectoryAreRefused() {
        try {
            // Empty's only field is null, so the document would have no fields and is refused.
            indexer.index(new Empty());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("无法索引空文档"));
        }
        try {
            // The indexer from setUp still holds the directory's write lock, so a second
            // IndexerBase cannot open.
            new IndexerBase(directory);
            fail();
        } catch (FailOpenIndexerException e) {
            assertEquals("无法打开indexer", e.getMessage());
        }
    }

    @Test
    public void indexCommitAndSearchFailuresAreThrown() throws Exception {
        Article article = article("很长的编号", "A-4", 40, 100L, "赵六");
        // A 40000-character code is indexed as one exact term, which is longer than Lucene's
        // 32766-byte term limit, so index fails.
        article.code = new String(new char[40000]).replace('\0', 'x');
        try {
            indexer.index(article);
            fail();
        } catch (RuntimeException e) {
            assertEquals("创建索引失败", e.getMessage());
        }
        try {
            searchTemplate.search(new SearchCallback() {
                @Override
                public <T> T search(IndexSearcher indexSearcher) throws IOException {
                    // Reading document 99 from a two-document index fails inside the callback, and
                    // search rethrows the failure as a RuntimeException.
                    return (T) indexSearcher.doc(99);
                }
            });
            fail();
        } catch (RuntimeException e) {
            assertEquals("搜索异常", e.getMessage());
        }
        indexer.index(article("新的公园", "A-3", 30, 9000L, "王五"));
        // Removing write.lock while the writer holds it makes the pending commit fail.
        Files.delete(folder.getRoot().toPath().resolve("write.lock"));
        try {
            indexer.commit();
            fail();
        } catch (RuntimeException e) {
            assertEquals("提交索引失败", e.getMessage());
        }
    }

    private List<String> codes(Query query) {
        List<String> codes = new ArrayList<>();
        for (Article article : find(query)) {
            codes.add(article.code);
        }
        return codes;
    }

    private List<Article> find(final Query query) {
        return searchTemplate.search(new SearchCallback() {
            @Override
            public <T> T search(IndexSearcher indexSearcher) throws IOException {
                List<Article> articles = new ArrayList<>();
                // Only the top 10 hits are mapped back, which is plenty for at most three
                // documents.
                for (ScoreDoc scoreDoc : indexSearcher.search(query, 10).scoreDocs) {
                    articles.add(DocumentMapper.fromDocument(Article.class, indexSearcher.doc(scoreDoc.doc)));
                }
                return (T) articles;
            }
        });
    }

    private static Article article(String title, String code, int views, long size, String author) {
        Article article = new Article();
        article.title = title;
        article.code = code;
        article.views = views;
        article.size = size;
        // created is derived from size so each article's Date is predictable; for example, size
        // 1000 gives 60000 ms.
        article.created = new Date(size * 60);
        article.author = author;
        article.secret = "x";
        article.tags = Arrays.asList("t1", "t2");
        return article;
    }

    public static class Article {
        private String title;
        @Lucene(type = FieldType.String)
        private String code;
        private int views;
        private long size;
        private Date created;
        @Lucene("author_name")
        private String author;
        @NonLucene
        private String secret;
        @Lucene(mapperClass = TagsMapper.class)
        private List<String> tags;
    }

    /**
     * Writes one stored StringField per tag under the same field name. from reads all values back,
     * so ["t1","t2"] round-trips as two fields.
     */
    public static class TagsMapper implements FieldMapper {
        @Override
        public void to(Document document, FieldMeta fieldMeta, Object entity) {
            // Casts to Article, so this mapper only works on Article entities.
            for (String tag : ((Article) entity).tags) {
                document.add(new StringField(fieldMeta.getName(), tag, org.apache.lucene.document.Field.Store.YES));
            }
        }

        @Override
        public Object from(Document document, FieldMeta fieldMeta) {
            return Arrays.asList(document.getValues(fieldMeta.getName()));
        }
    }

    public static class Empty {
        private String name;
    }
}
