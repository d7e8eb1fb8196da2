/* Stand-in for the card-payment SDK (not served by any registry here): extra payment details a card may carry. */
package app.sdk.request.data;

public class PaymentDetails {
}
