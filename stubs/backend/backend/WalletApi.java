/*
 * Part of the backend stand-in: the wallet top-ups (QR, vouchers, saved cards) and the card
 * gateway the payment SDK posts to. The gateway is a billing stand-in: it declines every card
 * unless a test's own code sets State.cardGatewayAccepts.
 */
package backend;

import backend.Backend.Reply;
import backend.Backend.Request;
import backend.State.Driver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.w3c.dom.Document;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

final class WalletApi {
    private final State state;
    private final Function<BiFunction<Request, Driver, Reply>, Function<Request, Reply>> signedIn;

    WalletApi(State state, Function<BiFunction<Request, Driver, Reply>, Function<Request, Reply>> signedIn) {
        this.state = state;
        this.signedIn = signedIn;
    }

    void register(Map<String, Function<Request, Reply>> calls) {
        calls.put("getPaymentMethodData", signedIn.apply((r, d) -> {
            JsonObject data = State.object("TogoMoneyMobileNo", state.tigoNumber, "TogoMoneyCommissionRate", state.tigoCommission);
            data.addProperty("Wallet", Double.parseDouble(d.wallet));
            return Reply.ok("", data);
        }));
        calls.put("createQRCode", signedIn.apply(this::createQr));
        calls.put("addBalance", signedIn.apply(this::addBalance));
        calls.put("getCardList", signedIn.apply((r, d) -> Reply.ok("", cards(d))));
        calls.put("removeCard", signedIn.apply((r, d) -> {
            if (!d.cards.removeIf(c -> c.get("id").getAsString().equals(r.field("nCardId")))) return Reply.error(400, "Card not found");
            if (!d.cards.isEmpty() && d.cards.stream().noneMatch(c -> "1".equals(c.get("isDefault").getAsString()))) {
                d.cards.get(0).addProperty("isDefault", "1");
            }
            return Reply.ok("Card removed", cards(d));
        }));
        calls.put("getTransactionToken", signedIn.apply((r, d) -> {
            String token = UUID.randomUUID().toString();
            state.transactionTokens.put(token, d.id);
            return Reply.ok("", State.object("merchant_id", state.settings.get("vMerchantId").getAsString(),
                    "transaction_token", token, "order_id", "ORD" + System.nanoTime()));
        }));
        calls.put("addCard", signedIn.apply((r, d) -> {
            if (!state.issuedBlueprints.remove(r.field("vBluePrint"))) return Reply.error(400, "The card was not verified by the gateway");
            d.cards.add(State.object("id", state.newId(), "vCardNumber", r.field("vCardNumber"), "vCardType", r.field("vCardType"),
                    "nExpiredMonths", r.field("nExpiredMonths"), "nExpiredYear", r.field("nExpiredYear"),
                    "vCardToken", r.field("vBluePrint"), "isDefault", d.cards.isEmpty() ? "1" : "0"));
            return Reply.ok("Card added", new JsonObject());
        }));
    }

    /** The saved cards, each with the brand its gateway card-type code names (as the card list reads it). */
    private static JsonArray cards(Driver d) {
        JsonArray list = new JsonArray();
        for (JsonObject c : d.cards) {
            JsonObject card = c.deepCopy();
            card.addProperty("vCardType", BRANDS.getOrDefault(c.get("vCardType").getAsString(), c.get("vCardType").getAsString()));
            list.add(card);
        }
        return list;
    }

    /** The gateway's card-type codes. */
    private static final Map<String, String> BRANDS = Map.of("001", "Visa", "002", "Master Card", "003", "American Express");

    /** A pending QR top-up for the amount, its code drawn as a PNG. */
    private Reply createQr(Request r, Driver d) {
        double amount = Double.parseDouble(r.field("dAmount"));
        if (amount <= 0) return Reply.error(400, "Enter a valid amount");
        String id = state.newId();
        String text = "PICKAPP-TOPUP:" + id + ":" + d.id + ":" + String.format(Locale.ENGLISH, "%.2f", amount);
        JsonObject qr = State.object("nQrId", id, "amount", r.field("dAmount"), "qrImage", png(text));
        d.topUps.add(State.object("nQrId", id, "vCode", text, "dAmount", r.field("dAmount"), "status", "QR created"));
        return Reply.ok("", qr);
    }

    static String png(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A voucher (types 1-3) waits for the operators; a saved card (type 4) is charged through the gateway. */
    private Reply addBalance(Request r, Driver d) {
        String type = r.field("nPaymentType");
        double amount = Double.parseDouble(r.field("dAmount"));
        if (amount <= 0) return Reply.error(400, "Enter a valid amount");
        if (!"4".equals(type)) {
            byte[] voucher = r.files.get("vImagePath");
            if (voucher == null) return Reply.error(400, "Upload the voucher");
            d.topUps.add(State.object("nPaymentType", type, "dAmount", r.field("dAmount"), "nQrId", r.field("nQrId", ""),
                    "vImagePath", state.storeFile("voucher-" + d.id + "-" + state.newId(), voucher), "status", "pending"));
            return Reply.ok("Your top-up request was received", new JsonObject());
        }
        if (d.cards.stream().noneMatch(c -> c.get("id").getAsString().equals(r.field("nCardId")))) return Reply.error(400, "Card not found");
        if (!state.cardGatewayAccepts) return Reply.error(400, "The card was declined");
        d.wallet = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(d.wallet) + amount);
        d.topUps.add(State.object("nPaymentType", type, "dAmount", r.field("dAmount"), "nCardId", r.field("nCardId"), "status", "paid"));
        return Reply.ok("Balance added", new JsonObject());
    }

    /** The gateway's SOAP answer to an encrypt-payment request: the card's token, or a decline. */
    byte[] gateway(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        String token = text(doc, "Password");
        String order = text(doc, "merchantReferenceCode");
        String card = text(doc, "accountNumber");
        boolean known = token != null && state.transactionTokens.remove(token) != null;
        String decision = !known ? "ERROR" : state.cardGatewayAccepts && card != null ? "ACCEPT" : "REJECT";
        StringBuilder reply = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<c:replyMessage xmlns:c=\"urn:gateway-stand-in\"><c:merchantReferenceCode>" + order + "</c:merchantReferenceCode>"
                + "<c:requestID>" + state.newId() + "</c:requestID><c:decision>" + decision + "</c:decision><c:reasonCode>"
                + ("ACCEPT".equals(decision) ? "100" : known ? "481" : "102") + "</c:reasonCode>");
        if ("ACCEPT".equals(decision)) {
            String blueprint = Base64.getEncoder().encodeToString((UUID.randomUUID() + ":" + card.substring(card.length() - 4))
                    .getBytes(StandardCharsets.UTF_8));
            state.issuedBlueprints.add(blueprint);
            reply.append("<c:requestToken>").append(UUID.randomUUID()).append("</c:requestToken><c:encryptPaymentDataReply><c:reasonCode>100</c:reasonCode>")
                    .append("<c:requestDateTime>").append(State.now()).append("</c:requestDateTime></c:encryptPaymentDataReply>")
                    .append("<c:encryptedPayment><c:data>").append(blueprint).append("</c:data></c:encryptedPayment>");
        }
        return reply.append("</c:replyMessage></soap:Body></soap:Envelope>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String text(Document doc, String localName) {
        org.w3c.dom.NodeList nodes = doc.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
