/* Stand-in for the card-payment SDK (not served by any registry here): how a card is identified. */
package app.payment.request;

public enum AccountIdentifier {
    PAN
}
