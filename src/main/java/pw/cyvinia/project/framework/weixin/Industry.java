/*
 * Plain bean holding two integer industry identifiers.
 */
package pw.cyvinia.project.framework.weixin;

public class Industry {
    /**
     * Both identifiers default to 0 until set.
     */
    private int industry_id1;
    private int industry_id2;

    public int getIndustry_id1() {
        return industry_id1;
    }

    public void setIndustry_id1(int industry_id1) {
        this.industry_id1 = industry_id1;
    }

    public int getIndustry_id2() {
        return industry_id2;
    }

    public void setIndustry_id2(int industry_id2) {
        this.industry_id2 = industry_id2;
    }
}
