/*
 * Plain holder for one product of a purchase. The constructor sets every field in one call and
 * checks nothing, so a negative price or quantity, or a null name, passes through unchanged.
 */
package com.bravivio.androidsdk.dataclasses;

/**
 * One product of a {@link PurchaseRequest}.
 */
public class PaymentItem {
    public String itemId;
    public String itemName;
    public int unitPrice;
    public int quantity;
    public String imageUrl;
    public String description;

    public PaymentItem(String itemId, String itemName, int unitPrice, int quantity, String imageUrl, String description) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
        this.imageUrl = imageUrl;
        this.description = description;
    }
}
