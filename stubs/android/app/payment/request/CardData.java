/* Stand-in for the card-payment SDK (not served by any registry here): the card of a request. */
package app.payment.request;

import app.sdk.request.data.PaymentDetails;

public class CardData {
    public final String accountNumber;
    public final String expirationMonth;
    public final String expirationYear;
    public final String cvNumber;
    public final AccountIdentifier accountIdentifier;
    public final PaymentDetails details = null;

    private CardData(Builder builder) {
        accountNumber = builder.accountNumber;
        expirationMonth = builder.expirationMonth;
        expirationYear = builder.expirationYear;
        cvNumber = builder.cvNumber;
        accountIdentifier = builder.accountIdentifier;
    }

    public static class Builder {
        private final String accountNumber;
        private final String expirationMonth;
        private final String expirationYear;
        private String cvNumber;
        private AccountIdentifier accountIdentifier;

        public Builder(String accountNumber, String expirationMonth, String expirationYear) {
            this.accountNumber = accountNumber;
            this.expirationMonth = expirationMonth;
            this.expirationYear = expirationYear;
        }

        public Builder setCVV(String cvNumber) {
            this.cvNumber = cvNumber;
            return this;
        }

        public Builder setAccountIdentifier(AccountIdentifier accountIdentifier) {
            this.accountIdentifier = accountIdentifier;
            return this;
        }

        public CardData build() {
            return new CardData(this);
        }
    }
}
