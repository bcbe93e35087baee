/*
 * Holds the transaction id from creating a purchase, plus text for logging.
 */
package com.bravivio.androidsdk.dataclasses;

public class CreateTransactionResult {
    public String transactionId;

    public String debugString() {
        return "CreateTransactionResult{" +
                "transactionId='" + transactionId + '\'' +
                '}';
    }
}
