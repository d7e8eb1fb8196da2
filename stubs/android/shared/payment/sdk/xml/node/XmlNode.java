/*
 * Stand-in for the card-payment SDK's XML node model (not served by any registry here): a named
 * node in a namespace, with the namespace declarations and attributes it carries.
 */
package shared.payment.sdk.xml.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class XmlNode {
    /** The namespace URI of the node. */
    public String prefix;
    public String name;
    /** Declared prefixes: prefix -> namespace URI. */
    public Map<String, String> namespaces = new HashMap<>();
    public List<XmlAttribute> attributes = new ArrayList<>();

    protected XmlNode(String prefix, String name) {
        this.prefix = prefix;
        this.name = name;
    }

    public static class XmlAttribute {
        public final String prefix;
        public final String name;
        public final String value;

        public XmlAttribute(String prefix, String name, String value) {
            this.prefix = prefix;
            this.name = name;
            this.value = value;
        }
    }
}
