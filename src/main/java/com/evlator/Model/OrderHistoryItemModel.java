package com.evlator.Model;

import java.io.Serializable;

/**
 * One item of a past order: product name, image URL and quantity. Serializable so a list of
 * them can travel in a fragment's arguments.
 */
public class OrderHistoryItemModel implements Serializable {
    private String product;
    private String image;
    private String quantity;

    public OrderHistoryItemModel(String product, String image, String quantity) {
        this.product = product;
        this.image = image;
        this.quantity = quantity;
    }

    public String getProduct() {
        return product;
    }

    public String getImage() {
        return image;
    }

    public String getQuantity() {
        return quantity;
    }
}
