/*
 * Provides the shared SOAP envelope for gateway requests and parses SOAP faults into status
 * reports. Field initializers create the header and body elements. The constructor's buildEnvelope
 * then wraps them in an Envelope bound to the soapenv prefix, so subclasses only add children to
 * header and body. Subclasses supply parseResponse, while parseFault reads a fault's code and
 * string into a report title.
 */
package app.payment.soap;

import shared.payment.sdk.core.model.GatewayError;
import app.context.model.SdkStatus;
import app.context.model.StatusReport;
import app.payment.reply.PaymentReply;
import app.xml.XmlElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * SOAP request.
 */
public abstract class SoapRequest implements Serializable {

    /**
     * Encoding.
     */
    public String encoding = "UTF-8";

    /**
     * The envelope.
     */
    @SuppressWarnings("WeakerAccess")
    public XmlElement envelope;

    /**
     * Header.
     */
    @SuppressWarnings("WeakerAccess")
    public XmlElement header = new XmlElement(
            "http://schemas.xmlsoap.org/soap/envelope/", "Header"
    );

    /**
     * Body.
     */
    @SuppressWarnings("WeakerAccess")
    public XmlElement body = new XmlElement(
            "http://schemas.xmlsoap.org/soap/envelope/", "Body"
    );

    /**
     * Merchant identifier.
     */
    @SuppressWarnings("WeakerAccess")
    public String merchantId;

    /**
     * Password.
     */
    public String password;

    public SoapRequest() {
        // Field initializers have already created header and body when this runs, so buildEnvelope
        // attaches real elements; subclass constructors run afterwards and fill them.
        buildEnvelope();
    }

    /**
     * Build envelope.
     */
    public final void buildEnvelope() {
        envelope = new XmlElement(
                "http://schemas.xmlsoap.org/soap/envelope/", "Envelope"
        );
        envelope.prefixes.put("soapenv",
                "http://schemas.xmlsoap.org/soap/envelope/"
        );
        // Header is added before body, matching the order SOAP expects inside an envelope.
        envelope.children.add(header);
        envelope.children.add(body);
    }

    /**
     * Parse response.
     *
     * @param inputStream InputStream.
     * @return Report.
     */
    @SuppressWarnings("WeakerAccess")
    public abstract PaymentReply parseResponse(InputStream inputStream);

    /**
     * Parse fault.
     *
     * @param stream Stream.
     * @return Report.
     */
    public StatusReport parseFault(InputStream stream) {
        // This default is returned when parsing fails or when the fault carries no token error.
        StatusReport ret = SdkStatus.SDK_INTERNAL_ERROR_SERVER;

        Document doc = null;


        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                documentBuilderFactory.setFeature(
                        "http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // The parser does not support this feature.
            }
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // Every parser error is swallowed, so an unreadable stream returns the default report
            // without a new title.
            doc = documentBuilder.parse(stream);
        } catch (ParserConfigurationException ignored) {

        } catch (SAXException ignored) {

        } catch (IOException ignored) {

        }


        if (doc != null) {
            // The fault is matched by the literal name soap:Fault, so a fault under another prefix
            // is not found.
            Element fault = (Element) doc.getElementsByTagName("soap:Fault").item(0);
            String title = "";

            String faultcode = PaymentReply.getElementText(
                    fault, "faultcode");
            if (faultcode != null) {
                // Any faultcode containing TokenInvalid switches the report to the invalid-token
                // gateway error; other codes keep the default.
                if (faultcode.contains("TokenInvalid")) {
                    ret = GatewayError.SDK_GATEWAY_ERROR_INVALID_TOKEN;
                }
                // For example, faultcode "Client" and faultstring "Bad token" give the title
                // "Client: Bad token"; with only a faultstring the title is that string alone, and
                // with neither it is empty.
                title += faultcode + ": ";
            }
            String faultString = PaymentReply.getElementText(
                    fault, "faultstring");
            if (faultString != null) {
                title += faultString;
            }
            ret.setTitle(title);
        }

        return ret;
    }

}
