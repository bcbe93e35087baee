/*
 * Carries the transaction identifier that a purchase yields, as one public field.
 */
package com.bravivio.androidsdk.dataclasses;

public class PurchaseResult {
    public String transactionId;
}
