/*
 * Immutable holder for one product: the constructor stores eleven values in the order given, and
 * each getter returns its value unchanged. Nothing is parsed or checked here, so a caller must
 * convert the price strings itself, handling "null", before doing any arithmetic.
 */
package com.evlator.Model;

/**
 * A product as listed by the server. Prices, tier prices and percentage off are kept as the
 * server's strings ("null" when absent); minQty is the minimum order quantity.
 */
public class ProductModel {
    private String productId;
    private String productName;
    private String productContent;
    private String productImage;
    private String productRegularPrice;
    private String productOfferPrice;
    private String productModel;
    private String brand;
    /**
     * Kept exactly as the server sent it; nothing in this class splits the tiers or checks their
     * format.
     */
    private String tierdPrice;
    private String percentageOff;
    /**
     * This is the only numeric field, so it is the only value a caller can use without parsing
     * first.
     */
    private int minQty;

    /**
     * Arguments are positional and ten of them are Strings. Swapping two, such as the regular and
     * offer prices, still compiles and produces no error, so call sites must keep this exact
     * order.
     */
    public ProductModel(String productId, String productName, String productContent, String productImage,
                        String productRegularPrice, String productOfferPrice, String productModel, String brand,
                        String tierdPrice, String percentageOff, int minQty) {
        this.productId = productId;
        this.productName = productName;
        this.productContent = productContent;
        this.productImage = productImage;
        this.productRegularPrice = productRegularPrice;
        this.productOfferPrice = productOfferPrice;
        this.productModel = productModel;
        this.brand = brand;
        this.tierdPrice = tierdPrice;
        this.percentageOff = percentageOff;
        this.minQty = minQty;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductContent() {
        return productContent;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductRegularPrice() {
        return productRegularPrice;
    }

    public String getProductOfferPrice() {
        return productOfferPrice;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getBrand() {
        return brand;
    }

    public String getTierdPrice() {
        return tierdPrice;
    }

    public String getPercentageOff() {
        return percentageOff;
    }

    public int getMinQty() {
        return minQty;
    }
}
