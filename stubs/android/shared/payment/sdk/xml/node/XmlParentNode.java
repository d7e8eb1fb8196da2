/* Stand-in for the card-payment SDK's XML model: a node with child nodes. */
package shared.payment.sdk.xml.node;

import java.util.ArrayList;
import java.util.List;

public class XmlParentNode extends XmlNode {
    public List<XmlNode> children = new ArrayList<>();

    public XmlParentNode(String prefix, String name) {
        super(prefix, name);
    }
}
