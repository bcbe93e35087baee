package com.bravivio.androidsdk.dataclasses;

import com.bravivio.androidsdk.JGGSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Refer to this object when you make payment processing calls to describe the product and its price.
 */
public class PurchaseRequest {
    /**
     * -> JGGSDK.gameId
     */
    public String gameId;

    /**
     * -> JGGSDK.attributionId
     */
    public String attributionId;

    /**
     * Payment callback url.
     */
    public String callbackUrl;

    /**
     * List of product(s) you want to sell.
     */
    public List<PaymentItem> products = new ArrayList<>();

    /**
     * -> "Android", fixed.
     */
    public final String platform = "Android";

    /**
     * Default constructor.
     * Fills the gameId and attributionId.
     */
    public PurchaseRequest(){
        this.gameId = JGGSDK.gameId;
        this.attributionId = JGGSDK.attributionId;
    }

    /**
     * Get the readable content of fields in an object using this method.
     * @return a readable String representing all major content of the given PurchaseRequest object.
     */
    public String debugString() {
        return "PurchaseRequest{" +
                "gameId='" + gameId + '\'' +
                ", attributionId='" + attributionId + '\'' +
                ", callbackUrl='" + callbackUrl + '\'' +
                ", products=" + products +
                ", platform='" + platform + '\'' +
                '}';
    }
}
