package app.payment.core;

import app.payment.response.PaymentResponse;
import app.sdk.BaseState;
import app.sdk.request.info.PaymentInfo;

/**
 * Payment state.
 */
public class PaymentState extends BaseState implements PaymentResponse.PaymentResponseHolder {

    /**
     * Instance.
     */
    public static PaymentState INSTANCE = new PaymentState();

    /**
     * Initialized.
     */
    public static boolean initialized;

    /**
     * Payment response.
     */
    public PaymentResponse response;

    /**
     * Token.
     */
    public String token;

    /**
     * Request identifier.
     */
    public String requestId;

    /**
     * Payment information.
     */
    public PaymentInfo paymentInfo;

}
