/* Stand-in for the card-payment SDK (not served by any registry here): the gateway's own message in a reply. */
package app.payment.reply;

public class IcsMessage {
    public String message;
}
