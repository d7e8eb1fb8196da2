package app.payment.request;

import app.sdk.request.data.PaymentDetails;

/**
 * Card details.
 */
@SuppressWarnings("unused")
public class CardDetails {
    /**
     * Account number.
     */
    public String accountNumber;

    /**
     * Expiration month.
     */
    public String expirationMonth;

    /**
     * Expiration year.
     */
    public String expirationYear;

    /**
     * Card verification number.
     */
    public String cvNumber;

    /**
     * Card instance.
     *
     * @param accountNumber   Account.
     * @param expirationMonth Month.
     * @param expirationYear  Year.
     * @param cvMobile        Card verification number.
     * @param pd              Payment details, not stored.
     */
    public CardDetails(
        String accountNumber,
        String expirationMonth,
        String expirationYear,
        String cvMobile,
        PaymentDetails pd) {

        // pd is accepted but neither stored nor read, and cvMobile lands in cvNumber. Nulls are
        // kept; the request builder skips null fields.
        this.accountNumber = accountNumber;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.cvNumber = cvMobile;
    }

}
