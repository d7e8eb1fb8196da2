/* Stand-in for the card-payment SDK (not served by any registry here): the namespace of the gateway's request messages. */
package app.payment.core;

public final class PaymentNamespaces {
    public static final String NAMESPACE = "urn:payment-gateway:transaction-data";
}
