/* Stand-in for the card-payment SDK's XML model: the document root, which writes no tag. */
package shared.payment.sdk.xml.node;

public class XmlDocumentNode extends XmlParentNode {
    public XmlDocumentNode() {
        super(null, null);
    }
}
