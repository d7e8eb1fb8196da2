/* Stand-in for the card-payment SDK (not served by any registry here): a parsed gateway reply. */
package app.payment.reply;

import app.sdk.result.Decision;
import app.sdk.result.SdkErrorCategory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PaymentReply {
    public SdkErrorCategory category;
    public Decision decision;
    public String missingField;
    public String reasonCode;
    public String requestId;
    public String requestToken;
    public IcsMessage icsMessage;
    public EncryptedPayment encryptedPayment;

    /** Text of the first element named [tag] below [parent]; null when either is missing. */
    public static String getElementText(Element parent, String tag) {
        if (parent == null) return null;
        NodeList nodes = parent.getElementsByTagName(tag);
        Node node = nodes.getLength() > 0 ? nodes.item(0) : null;
        return node == null ? null : node.getTextContent();
    }
}
