/* Stand-in for the card-payment SDK (not served by any registry here): a card-encryption request. */
package app.payment.request;

public class PaymentRequest {
    public final String merchantReferenceCode;
    public final CardData card;
    public final BillTo billingInfo;

    private PaymentRequest(Builder builder) {
        merchantReferenceCode = builder.merchantReferenceCode;
        card = builder.card;
        billingInfo = builder.billingInfo;
    }

    public static class Builder {
        private String merchantReferenceCode;
        private CardData card;
        private BillTo billingInfo;

        public Builder setMerchantReferenceCode(String merchantReferenceCode) {
            this.merchantReferenceCode = merchantReferenceCode;
            return this;
        }

        public Builder setCardData(CardData card) {
            this.card = card;
            return this;
        }

        public Builder setBillTo(BillTo billingInfo) {
            this.billingInfo = billingInfo;
            return this;
        }

        public PaymentRequest build() {
            return new PaymentRequest(this);
        }
    }
}
