/* Stand-in for the card-payment SDK (not served by any registry here): the payment data of a state holder. */
package app.sdk.request.info;

public class PaymentInfo {
}
