/*
 * Data holder for one goods item: brand, name and identifiers, sales and comment counts, money
 * amounts, a material URL, share text, and nested CategoryInfo, CommissionInfo, CouponInfo,
 * ImageInfo, PinGouInfo, PingGouInfo, PriceInfo and ShopInfo objects. Each setter stores its
 * argument unchanged and each getter returns the stored value, so nested objects are shared by
 * reference, not copied. Nothing here computes one field from another; any total or display value
 * must be built by callers.
 */
package jd.sdk.tool.bean;

public class JDGoodsBean {
	private String brandCode;
	private String brandName;
	/**
	 * Nested info objects are null until set, so callers check for null before reading their
	 * fields.
	 */
	private CategoryInfo categoryInfo; 
	private int comments;
	private CommissionInfo commissionInfo;
	private CouponInfo couponInfo;
	/**
	 * Money amounts are doubles stored as given; no rounding or currency handling is done here.
	 */
	private double coupons_money;
	/**
	 * Underscore field names are kept in the accessor names, giving getFrom_where,
	 * getCoupons_money and similar.
	 */
	private String from_where;
	private int goodCommentsShare;
	private ImageInfo imageInfo;
	private int inOrderCount30Days;
	/**
	 * isHot and isJdSale are int flags, not booleans, so callers compare them with a value.
	 */
	private int isHot;
	private int isJdSale;
	private String materialUrl;
	private String owner;
	/**
	 * Two fields of different types with near-identical names: PinGouInfo also carries start and
	 * end times, while PingGouInfo holds only price, count and URL.
	 */
	private PinGouInfo pinGouInfo; 
	private PingGouInfo pingGouInfo;
	private PriceInfo priceInfo; 
	private double rebate_money;
	private double share_money;
	private ShopInfo shopInfo; 
	/**
	 * skuId and spuid are long ids and default to 0 when unset, so 0 cannot be told apart from a
	 * missing id here.
	 */
	private long skuId;
	private String skuName;
	private long spuid;
	private String promoted_position;
	/**
	 * Held as a String, unlike the int inOrderCount30Days, so callers parse it before doing
	 * arithmetic.
	 */
	private String two_hours_sales;
	private String share_text;
	
    public void setBrandCode(String brandCode) {
         this.brandCode = brandCode;
     }
     public String getBrandCode() {
         return brandCode;
     }

    public void setBrandName(String brandName) {
         this.brandName = brandName;
     }
     public String getBrandName() {
         return brandName;
     }

    /**
     * Stores the reference, so later changes to the passed CategoryInfo show through
     * getCategoryInfo.
     */
    public void setCategoryInfo(CategoryInfo categoryInfo) {
         this.categoryInfo = categoryInfo;
     }
     public CategoryInfo getCategoryInfo() {
         return categoryInfo;
     }

    public void setComments(int comments) {
         this.comments = comments;
     }
     public int getComments() {
         return comments;
     }

    public void setCommissionInfo(CommissionInfo commissionInfo) {
         this.commissionInfo = commissionInfo;
     }
     public CommissionInfo getCommissionInfo() {
         return commissionInfo;
     }

    /**
     * The coupon list inside CouponInfo is shared too, so editing the returned list changes this
     * bean's coupons.
     */
    public void setCouponInfo(CouponInfo couponInfo) {
         this.couponInfo = couponInfo;
     }
     public CouponInfo getCouponInfo() {
         return couponInfo;
     }

    public void setCoupons_money(double coupons_money) {
         this.coupons_money = coupons_money;
     }
     public double getCoupons_money() {
         return coupons_money;
     }

    public void setFrom_where(String from_where) {
         this.from_where = from_where;
     }
     public String getFrom_where() {
         return from_where;
     }

    public void setGoodCommentsShare(int goodCommentsShare) {
         this.goodCommentsShare = goodCommentsShare;
     }
     public int getGoodCommentsShare() {
         return goodCommentsShare;
     }

    public void setImageInfo(ImageInfo imageInfo) {
         this.imageInfo = imageInfo;
     }
     public ImageInfo getImageInfo() {
         return imageInfo;
     }

    public void setInOrderCount30Days(int inOrderCount30Days) {
         this.inOrderCount30Days = inOrderCount30Days;
     }
     public int getInOrderCount30Days() {
         return inOrderCount30Days;
     }

    public void setIsHot(int isHot) {
         this.isHot = isHot;
     }
     public int getIsHot() {
         return isHot;
     }

    public void setIsJdSale(int isJdSale) {
         this.isJdSale = isJdSale;
     }
     public int getIsJdSale() {
         return isJdSale;
     }

    public void setMaterialUrl(String materialUrl) {
         this.materialUrl = materialUrl;
     }
     public String getMaterialUrl() {
         return materialUrl;
     }

    public void setOwner(String owner) {
         this.owner = owner;
     }
     public String getOwner() {
         return owner;
     }

    public void setPinGouInfo(PinGouInfo pinGouInfo) {
         this.pinGouInfo = pinGouInfo;
     }
     public PinGouInfo getPinGouInfo() {
         return pinGouInfo;
     }

    public void setPingGouInfo(PingGouInfo pingGouInfo) {
         this.pingGouInfo = pingGouInfo;
     }
     public PingGouInfo getPingGouInfo() {
         return pingGouInfo;
     }

    public void setPriceInfo(PriceInfo priceInfo) {
         this.priceInfo = priceInfo;
     }
     public PriceInfo getPriceInfo() {
         return priceInfo;
     }

    public void setRebate_money(double rebate_money) {
         this.rebate_money = rebate_money;
     }
     public double getRebate_money() {
         return rebate_money;
     }

    public void setShare_money(double share_money) {
         this.share_money = share_money;
     }
     public double getShare_money() {
         return share_money;
     }

    public void setShopInfo(ShopInfo shopInfo) {
         this.shopInfo = shopInfo;
     }
     public ShopInfo getShopInfo() {
         return shopInfo;
     }

    public void setSkuId(long skuId) {
         this.skuId = skuId;
     }
     public long getSkuId() {
         return skuId;
     }

    public void setSkuName(String skuName) {
         this.skuName = skuName;
     }
     public String getSkuName() {
         return skuName;
     }

    public void setSpuid(long spuid) {
         this.spuid = spuid;
     }
     public long getSpuid() {
         return spuid;
     }
	/**
	 * These three pairs put the getter before the setter, the reverse of the pairs above; the
	 * order has no effect on behaviour.
	 */
	public String getPromoted_position() {
		return promoted_position;
	}
	public void setPromoted_position(String promoted_position) {
		this.promoted_position = promoted_position;
	}
	public String getTwo_hours_sales() {
		return two_hours_sales;
	}
	public void setTwo_hours_sales(String two_hours_sales) {
		this.two_hours_sales = two_hours_sales;
	}
	public String getShare_text() {
		return share_text;
	}
	public void setShare_text(String share_text) {
		this.share_text = share_text;
	}
}
