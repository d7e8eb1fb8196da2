/* Stand-in for the card-payment SDK's XML model: an element holding text. */
package shared.payment.sdk.xml.node;

public class XmlTextNode extends XmlNode {
    public String text;

    public XmlTextNode(String prefix, String name, String text) {
        super(prefix, name);
        this.text = text;
    }
}
