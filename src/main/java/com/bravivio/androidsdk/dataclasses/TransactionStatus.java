/*
 * Pairs a transaction identifier with its status text, as VerifyPurchaseTask parses them.
 */
package com.bravivio.androidsdk.dataclasses;

public class TransactionStatus {
    public String transactionId;
    public String status;
}
