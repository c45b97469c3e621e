/*
 * Mutable bean that carries a block of HTML together with a record count and an object of any
 * type. Apart from its constructors it has only accessors and a toString that lists all three
 * fields.
 */
package pw.cyvinia.project.framework.web;

public class HtmlPage {
    private String html;
    private int recordCount;
    private Object record;

    /**
     * Leaves html and record null and recordCount 0 until the setters run.
     */
    public HtmlPage(){}

    public HtmlPage(String html, int recordCount, Object record) {
        this.html = html;
        this.recordCount = recordCount;
        this.record = record;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public Object getRecord() {
        return record;
    }

    public void setRecord(Object record) {
        this.record = record;
    }

    @Override
    public String toString() {
        return "HtmlPage{" +
                "html='" + html + '\'' +
                ", recordCount=" + recordCount +
                ", record=" + record +
                '}';
    }
}
