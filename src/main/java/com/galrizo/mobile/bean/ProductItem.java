/*
 * Represents one cart line: a Product, a quantity and a manual price, where -1 means no manual
 * price is set. getRealPrice() picks the manual price or the product's sell price, and the
 * subtotal, discount and paid-total methods are all derived from these.
 */
package com.galrizo.mobile.bean;

public class ProductItem {
    private Product product;
    private int count;
    private String guideNumber;
    //商品可改价
    private long manualPrice = -1;
    //添加时间戳
    private long addTime;
    //Boolean全单满减
    private boolean isWholeFullReduced;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGuideNumber() {
        return guideNumber;
    }

    public void setGuideNumber(String guideNumber) {
        this.guideNumber = guideNumber;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getManualPrice() {
        return manualPrice;
    }

    public boolean isWholeFullReduced() {
        return isWholeFullReduced;
    }

    public void setWholeFullReduced(boolean isWholeFullReduced) {
        this.isWholeFullReduced = isWholeFullReduced;
    }

    public void setManualPrice(long manualPrice) {
        this.manualPrice = manualPrice;
    }

    //获取真实价格
    public long getRealPrice() {
        //-1表示未改价，0元是有效的改价
        if (manualPrice > -1) {
            return manualPrice;
        }
        return product.getSellPrice();
    }

    //商品小计
    public long getSubTotal() {
        // Uses the higher of the real price and the sell price, so a markup raises the subtotal
        // but a markdown does not. For example, sell price 1000, manual price 800 and count 2 give
        // 2000.
        if (getRealPrice() > product.getSellPrice()) {
            return count * getRealPrice();
        }
        return count * product.getSellPrice();
    }

    //获取优惠金额
    public long getDiscountActFee() {
        //优惠金额：原价 - 改价后的价格；没有改价的，优惠金额为0
        if (manualPrice > -1) {
            // Positive for a markdown and negative for a markup; for example, sell price 1000,
            // manual price 1200 and count 2 give -400.
            return (product.getSellPrice() - manualPrice) * count;
        }
        return 0L;
    }

    //实际付款 = 小计 - 活动优惠(改价减少的金额)
    public long getRealSubTotal() {
        long dis = getDiscountActFee();
        //改价高于原价时优惠金额为负，按0计
        dis = 0 > dis ? 0L : dis;
        // A markdown to 800 on 2 items gives 2000 - 400 = 1600, and a markup to 1200 gives 2400 -
        // 0 = 2400, so the result always equals count times the real price.
        return getSubTotal() - dis;
    }

}
