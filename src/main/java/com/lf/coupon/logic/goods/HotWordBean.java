/*
 * Holds one hot-word entry: five String fields (theme, words, pic, wordDesc, label) and two int
 * fields (hotValue, rankNum), each with a getter and setter and no other logic.
 */
package com.lf.coupon.logic.goods;

/**
 * 热词
 */
public class HotWordBean {

    private String theme;

    private String words;

    private String pic;

    private String wordDesc;

    private String label;

    /**
     * hotValue and rankNum are primitives, so they read 0 when never set, while the String fields
     * read null.
     */
    private int hotValue;

    private int rankNum;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getWordDesc() {
        return wordDesc;
    }

    public void setWordDesc(String wordDesc) {
        this.wordDesc = wordDesc;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getHotValue() {
        return hotValue;
    }

    public void setHotValue(int hotValue) {
        this.hotValue = hotValue;
    }

    public int getRankNum() {
        return rankNum;
    }

    public void setRankNum(int rankNum) {
        this.rankNum = rankNum;
    }
}
