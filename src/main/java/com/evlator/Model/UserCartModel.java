package com.evlator.Model;

/**
 * One line of the user's cart as the server returns it: product, image URL, quantity and
 * line total, all as the server's strings.
 */
public class UserCartModel {
    private String productId;
    private String productName;
    private String productImage;
    private String quantity;
    private String total;

    public UserCartModel(String productId, String productName, String productImage, String quantity, String total) {
        this.productId = productId;
        this.productName = productName;
        this.productImage = productImage;
        this.quantity = quantity;
        this.total = total;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTotal() {
        return total;
    }
}
