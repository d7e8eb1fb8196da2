/* Stand-in for the card-payment SDK (not served by any registry here): the result of a payment, and who holds one. */
package app.payment.response;

public class PaymentResponse {
    public interface PaymentResponseHolder {
    }
}
