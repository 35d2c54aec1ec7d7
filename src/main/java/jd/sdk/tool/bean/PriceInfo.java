/*
 * Holds price data: a lowest price as a double with an int code for its type, plus a whole-number
 * price field. Setters store values as given, with no conversion or checks.
 */
package jd.sdk.tool.bean;

/**
 * 价格信息
 *
 */
public class PriceInfo {
    private double lowestPrice;
    private int lowestPriceType;
    private int price;


    public void setLowestPrice(double lowestPrice) {
        this.lowestPrice = lowestPrice;
    }
    public double getLowestPrice() {
        return lowestPrice;
    }
    
    public void setLowestPriceType(int lowestPriceType) {
        this.lowestPriceType = lowestPriceType;
    }
    public int getLowestPriceType() {
        return lowestPriceType;
    }

    public void setPrice(int price) {
        this.price = price;
    }
    public double getPrice() {
        return lowestPrice;
    }
    
}
