/*
 * Stand-in for the card-payment SDK's SOAP element (not served by any registry here): an element
 * of the SDK's XML model with the builder calls the SOAP requests make.
 */
package app.xml;

import java.util.Map;

import shared.payment.sdk.xml.node.XmlNode;
import shared.payment.sdk.xml.node.XmlParentNode;
import shared.payment.sdk.xml.node.XmlTextNode;

public class XmlElement extends XmlParentNode {
    /** The element's namespace URI (its node prefix). */
    public final String namespace;
    /** The prefixes it declares (its node namespaces). */
    public final Map<String, String> prefixes;

    public XmlElement(String namespace, String name) {
        super(namespace, name);
        this.namespace = namespace;
        this.prefixes = namespaces;
    }

    /** Adds a child element; one named "...Service" is a service element. */
    @SuppressWarnings("unchecked")
    public <T extends XmlElement> T addChild(String namespace, String name) {
        XmlElement child = name.endsWith("Service")
                ? new XmlServiceElement(namespace, name) : new XmlElement(namespace, name);
        children.add(child);
        return (T) child;
    }

    /**
     * Adds a text element; the element returned carries the same attributes, so attributes
     * added to it are written on the text element.
     */
    public XmlElement addTextChild(String namespace, String name, String text) {
        XmlTextNode child = new XmlTextNode(namespace, name, text);
        children.add(child);
        XmlElement handle = new XmlElement(namespace, name);
        handle.attributes = child.attributes;
        return handle;
    }

    public void addAttribute(String namespace, String name, String value) {
        attributes.add(new XmlNode.XmlAttribute(namespace, name, value));
    }
}
