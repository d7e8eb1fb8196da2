package app.payment.request;

/**
 * Billing address.
 */
public class BillingAddress {

    /**
     * First.
     */
    public String firstName;

    /**
     * Last.
     */
    public String lastName;

    /**
     * Postal.
     */
    public String postalCode;

    /**
     * Instance.
     *
     * @param firstName   First.
     * @param lastName    Last.
     * @param postalCode  Postal.
     */
    public BillingAddress(
        String firstName, String lastName, String postalCode) {

        // Values are stored as given. Null fields are allowed, and the request builder omits each
        // one.
        this.firstName = firstName;
        this.lastName = lastName;
        this.postalCode = postalCode;
    }

}
