/* Stand-in for the card-payment SDK (not served by any registry here): which gateway to use. */
package app.payment.core;

public enum PaymentEnvironment {
    ENV_PROD,
    ENV_TEST
}
