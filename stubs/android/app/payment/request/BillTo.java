/* Stand-in for the card-payment SDK (not served by any registry here): the billing details of a request. */
package app.payment.request;

public class BillTo {
    public final String firstName;
    public final String lastName;
    public final String postalCode;

    private BillTo(Builder builder) {
        firstName = builder.firstName;
        lastName = builder.lastName;
        postalCode = builder.postalCode;
    }

    public static class Builder {
        private String firstName;
        private String lastName;
        private String postalCode;

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setPostalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public BillTo build() {
            return new BillTo(this);
        }
    }
}
