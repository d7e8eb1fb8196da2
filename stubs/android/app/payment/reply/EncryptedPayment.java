/* Stand-in for the card-payment SDK (not served by any registry here): the encrypted card data a reply carries. */
package app.payment.reply;

public class EncryptedPayment {
    public String data;
    public String requestDateTime;
}
