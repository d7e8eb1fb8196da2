/*
 * Builds a SOAP request that asks the gateway to encrypt card data, and turns the gateway's XML
 * answer into a PaymentReply. The base constructor first creates the envelope with an empty header
 * and body. This constructor then fills the header with a WS-Security UsernameToken holding the
 * merchant id and password. It fills the body with a requestMessage holding the reference code, a
 * client tag, optional billing and card sections and the encryptPaymentDataService flag.
 * parseResponse reads the reply by prefixed tag names into a decision, codes, ids, an ICS message
 * and the encrypted payload.
 */
package app.payment.soap;

import app.context.model.StatusReport;
import app.payment.core.PaymentNamespaces;
import app.payment.reply.EncryptedPayment;
import app.payment.reply.IcsMessage;
import app.payment.reply.PaymentReply;
import app.payment.request.BillingAddress;
import app.payment.request.CardDetails;
import app.payment.request.PaymentRequest;
import app.payment.request.BillTo;
import app.payment.request.CardData;
import app.sdk.result.Decision;
import app.sdk.result.SdkErrorCategory;
import app.xml.XmlElement;
import app.xml.XmlServiceElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Payment SOAP request.
 */
public class PaymentSoapRequest extends SoapRequest {


    /**
     * Request instance.
     *
     * @param request    Request.
     * @param merchantId Merchant.
     * @param password   Password.
     */
    public PaymentSoapRequest(
            PaymentRequest request, String merchantId, String password) {
        // The implicit super() call has already run buildEnvelope, so header and body are linked
        // into the envelope and every child added below lands in the finished document.
        this.merchantId = merchantId;
        this.password = password;
        // Security goes under the WS-Security secext namespace, and its children reuse
        // security.namespace, so Username and Password share that namespace.
        XmlElement security = header.addChild(
                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
                "Security"
        );
        // The mustUnderstand flag is written as the string "1" and is qualified with the secext
        // namespace rather than the envelope's.
        security.addAttribute(
                security.namespace, "mustUnderstand", "1"
        );
        XmlElement usernameToken = security.addChild(
                security.namespace, "UsernameToken"
        );
        usernameToken.addTextChild(
                usernameToken.namespace, "Username",
                this.merchantId
        );
        XmlElement passwordToken = usernameToken.addTextChild(
                usernameToken.namespace,"Password", this.password
        );
        // The Type attribute is added with a null namespace, so it is written unqualified; the
        // password text above goes in exactly as passed to the constructor.
        passwordToken.addAttribute(null, "Type", "PasswordDigest");


        // Fields are read straight from the request; a null card or billTo leaves the matching
        // local null, and that null later skips the whole XML section.
        String merchantReferenceCode = request.merchantReferenceCode;

        CardData cardInfo = request.card;
        BillTo billingInfo = request.billingInfo;

        CardDetails cardDetails = null;
        BillingAddress billingAddress = null;

        if (cardInfo != null) {
            // CardDetails accepts cardInfo.details but does not store it, so only the account
            // number, expiry month, expiry year and cvNumber can reach the XML.
            cardDetails = new CardDetails(
                cardInfo.accountNumber,
                cardInfo.expirationMonth,
                cardInfo.expirationYear,
                cardInfo.cvNumber,
                cardInfo.details
            );
        }

        if (billingInfo != null) {
            billingAddress = new BillingAddress(
                billingInfo.firstName,
                billingInfo.lastName,
                billingInfo.postalCode
            );
        }

        // run is always the string "true", so both null checks below pass and every request
        // carries encryptPaymentDataService with run="true".
        String run = String.valueOf(true);


        XmlElement requestMessage = body.addChild(
                PaymentNamespaces.NAMESPACE, "requestMessage"
        );
        // merchantID is omitted when merchantId is null; the same value was already placed in the
        // Username token above.
        if (merchantId != null) {
            requestMessage.addTextChild(requestMessage.namespace,
                    "merchantID",
                    merchantId
            );
        }
        if (merchantReferenceCode != null) {
            requestMessage.addTextChild(requestMessage.namespace,
                    "merchantReferenceCode",
                    merchantReferenceCode
            );
        }
        requestMessage.addTextChild(requestMessage.namespace,
                "clientLibrary",
                "InAppSDK Android v1.0.0"
        );

        // billTo is created whenever a billing address exists, and each subfield is skipped when
        // null; an address with all three fields null still produces an empty billTo element.
        if (billingAddress != null) {
            XmlElement billTo = requestMessage.addChild(
                    requestMessage.namespace, "billTo"
            );
            if (billingAddress.firstName != null) {
                billTo.addTextChild(billTo.namespace,
                        "firstName",
                        billingAddress.firstName
                );
            }
            if (billingAddress.lastName != null) {
                billTo.addTextChild(billTo.namespace,
                        "lastName", billingAddress.lastName
                );
            }
            if (billingAddress.postalCode != null) {
                billTo.addTextChild(
                        billTo.namespace,
                        "postalCode",
                        billingAddress.postalCode
                );
            }
        }

        // A card element needs at least one of account number, month or year, and cvNumber alone
        // is not enough. For example, a card with only cvNumber set yields no card element, so
        // that value is never sent.
        if (cardDetails != null &&
                (
                        cardDetails.accountNumber != null ||
                        cardDetails.expirationMonth != null ||
                        cardDetails.expirationYear != null
                )
        ) {
            XmlElement card = requestMessage.addChild(
                    requestMessage.namespace, "card"
            );
            if (cardDetails.accountNumber != null) {
                card.addTextChild(card.namespace, "accountNumber", cardDetails.accountNumber);
            }
            if (cardDetails.expirationMonth != null) {
                card.addTextChild(card.namespace, "expirationMonth", cardDetails.expirationMonth);
            }
            if (cardDetails.expirationYear != null) {
                card.addTextChild(card.namespace, "expirationYear", cardDetails.expirationYear);
            }
            if (cardDetails.cvNumber != null) {
                card.addTextChild(card.namespace, "cvNumber", cardDetails.cvNumber);
            }
        }
        if (run != null) {
            XmlServiceElement service = requestMessage.addChild(
                    requestMessage.namespace,
                    "encryptPaymentDataService"
            );
            if (run != null) {
                service.addAttribute(null, "run", run);
            }
        }

    }


    /**
     * @param stream Input.
     * @return Report.
     */
    @Override
    public StatusReport parseFault(InputStream stream) {
        // Fault parsing adds nothing here; the base class's parser and its mapping are used as
        // they are.
        return super.parseFault(stream);
    }

    /**
     * Parse response.
     *
     * @param inputStream InputStream.
     * @return  PaymentReply.
     */
    @Override
    @SuppressWarnings("WeakerAccess")
    public PaymentReply parseResponse(InputStream inputStream) {
        // reply stays null, and is returned as null, when the stream cannot be parsed into a
        // document.
        PaymentReply reply = null;

        // Every parsed reply is tagged with the SDK_ENCRYPTION category; no branch below changes
        // it.
        SdkErrorCategory category = SdkErrorCategory.SDK_ENCRYPTION;

        Document doc = null;


        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // The feature makes the parser reject any input that contains a DOCTYPE
                // declaration; a parser that does not know the feature throws here, and parsing
                // goes on without it.
                factory.setFeature(
                        "http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // The parser does not support this feature.
            }
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            // Configuration, malformed XML and read errors are all swallowed, leaving doc null so
            // the method returns null instead of throwing.
            doc = documentBuilder.parse(inputStream);
        } catch (ParserConfigurationException ignored) {

        } catch (SAXException ignored) {

        } catch (IOException ignored) {

        }

        DOMSource dSource = new DOMSource(doc);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer;
        try {
            transformer = tf.newTransformer();
            transformer.transform(dSource, result);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (doc != null) {
            reply = new PaymentReply();
            reply.category = category;

            Element timestamp = (Element) doc.getElementsByTagName(
                    "wsu:Timestamp").item(0);
            PaymentReply.getElementText(
                    timestamp, "wsu:Created");


            // Matched by literal prefixed name, because the parser is not namespace aware. A
            // response that binds another prefix finds nothing, and its reply keeps null fields.
            Element replyMessage = (Element) doc.getElementsByTagName(
                    "c:replyMessage").item(0);

            // Decision strings are matched exactly and case-sensitively: "ACCEPT" maps to
            // SDK_ACCEPT, "accept" or any other text maps to SDK_UNKNOWN, and a missing c:decision
            // leaves decision null.
            String decision = PaymentReply.getElementText(
                    replyMessage, "c:decision"
                    );
            if (decision != null) {
                if (decision.equals("ACCEPT")) {
                    reply.decision = Decision.SDK_ACCEPT;
                } else if (decision.equals("ERROR")) {
                    reply.decision = Decision.SDK_ERROR;
                } else if (decision.equals("REJECT")) {
                    reply.decision = Decision.SDK_REJECT;
                } else if (decision.equals("REVIEW")) {
                    reply.decision = Decision.SDK_REVIEW;
                } else {
                    reply.decision = Decision.SDK_UNKNOWN;
                }
            } else {
                reply.decision = null;
            }


            PaymentReply.getElementText(
                    replyMessage, "c:invalidField");

            PaymentReply.getElementText(
                    replyMessage, "c:merchantReferenceCode"
            );

            reply.missingField =
                    PaymentReply.getElementText(
                            replyMessage, "c:missingField"
                    );

            reply.reasonCode = PaymentReply.getElementText(
                    replyMessage, "c:reasonCode"
            );

            reply.requestId = PaymentReply.getElementText(
                    replyMessage, "c:requestID"
            );

            reply.requestToken = PaymentReply.getElementText(
                    replyMessage, "c:requestToken"
            );

            // ics_message is looked up without the c: prefix, unlike the other reply elements, and
            // only inside replyMessage; a null replyMessage short-circuits to null, so the search
            // never runs on it.
            Element ics_message = replyMessage == null ? null : (Element) replyMessage.getElementsByTagName(
                    "ics_message").item(0);

            if (ics_message != null) {
                IcsMessage icsMessage = new IcsMessage();
                icsMessage.message = PaymentReply.getElementText(
                        ics_message, "ics_rmsg"
                );
                PaymentReply.getElementText(
                        ics_message, "ics_return_code"
                );
                PaymentReply.getElementText(
                        ics_message, "ics_rflag"
                );

                // reply.icsMessage is assigned only when an ics_message element exists; otherwise
                // it keeps PaymentReply's initial value.
                reply.icsMessage = icsMessage;
            }

            PaymentReply.getElementText(
                    replyMessage, "c:additionalData"
            );

            // encryptedPayment is created before either lookup, so every parsed reply carries one,
            // possibly with data and requestDateTime both unset.
            EncryptedPayment encryptedPayment = new EncryptedPayment();

            Element ep = replyMessage == null ? null : (Element) replyMessage.getElementsByTagName(
                    "c:encryptedPayment").item(0);

            if (ep != null) {
                encryptedPayment.data = PaymentReply.getElementText(
                        ep, "c:data");
            }

            Element edpr = replyMessage == null ? null : (Element) replyMessage.getElementsByTagName(
                    "c:encryptPaymentDataReply").item(0);

            if (edpr != null) {
                PaymentReply.getElementText(
                        edpr, "c:reasonCode");
                // requestDateTime comes from the encryptPaymentDataReply element, not from
                // encryptedPayment, so the two fields of EncryptedPayment may come from different
                // places in the reply.
                encryptedPayment.requestDateTime =
                        PaymentReply.getElementText(
                                edpr, "c:requestDateTime");
            }

            reply.encryptedPayment = encryptedPayment;
        }

        // The result is null only when parsing failed; any parsed document yields a reply, even
        // one that matched none of the expected tags.
        return reply;
    }
}
