/*
 * Callbacks that a listener implements to receive payment outcomes by payment id, plus a
 * payment-system status signal that carries no id.
 */
package com.android.client;

public interface PaymentResultListener {
    public void onPaymentSuccess(int paymentId);
    public void onPaymentFail(int paymentId);
    public void onPaymentSystemValid();
    public void onPaymentCanceled(int paymentId);
}
