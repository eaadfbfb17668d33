package com.evlator.Model;

import org.json.JSONArray;

/**
 * One past order: ID, status (such as "processing" or "completed"), total, and the order's
 * items as the server's JSON array.
 */
public class OrderHistoryModel {
    private String orderId;
    private String status;
    private String total;
    private JSONArray itemArray;

    public OrderHistoryModel(String orderId, String status, String total, JSONArray itemArray) {
        this.orderId = orderId;
        this.status = status;
        this.total = total;
        this.itemArray = itemArray;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }

    public JSONArray getItemArray() {
        return itemArray;
    }
}
