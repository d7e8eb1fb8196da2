/* Stand-in for the card-payment SDK's SOAP model: the element that names a gateway service to run. */
package app.xml;

public class XmlServiceElement extends XmlElement {
    public XmlServiceElement(String namespace, String name) {
        super(namespace, name);
    }
}
