/*
 * Pagination parameters that turn a 1-based page number into an SQL row offset.
 */
package pw.cyvinia.project.framework.jdbc;

/**
 * 分页，页码从1开始
 */
public class Page {

    private int pageNo;
    private int pageSize;

    public Page(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public int getOffset() {
        // For example, pageNo 3 with pageSize 20 gives (3-1)*20 = 40, and page 1 always gives 0.
        return (pageNo - 1) * pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }
}
