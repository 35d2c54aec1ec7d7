/*
 * Plain holder for a three-level category: numeric ids cid1, cid2 and cid3, each paired with a
 * name string. Setters store values unchanged and getters return them, so ids default to 0 and
 * names to null until set.
 */
package jd.sdk.tool.bean;

/**
 * 类目信息
 *
 */
public class CategoryInfo {
    /**
     * Each id and its name are separate fields, and nothing keeps them consistent, so callers set
     * both together.
     */
    private int cid1;
    private String cid1Name;
    private String cid2Name;
    private String cid3Name;
    private int cid2;
    private int cid3;

    public void setCid1(int cid1) {
        this.cid1 = cid1;
    }

    public int getCid1() {
        return cid1;
    }

    public void setCid1Name(String cid1Name) {
        this.cid1Name = cid1Name;
    }

    public String getCid1Name() {
        return cid1Name;
    }

    public void setCid2(int cid2) {
        this.cid2 = cid2;
    }

    public int getCid2() {
        return cid2;
    }

    public void setCid2Name(String cid2Name) {
        this.cid2Name = cid2Name;
    }

    public String getCid2Name() {
        return cid2Name;
    }

    public void setCid3(int cid3) {
        this.cid3 = cid3;
    }

    public int getCid3() {
        return cid3;
    }

    public void setCid3Name(String cid3Name) {
        this.cid3Name = cid3Name;
    }

    public String getCid3Name() {
        return cid3Name;
    }

}
