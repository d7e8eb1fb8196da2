/* Stand-in for the card-payment SDK (not served by any registry here): a failed payment. */
package d.f.a.a.c;

public class a {
    private final String message;
    private final String category;
    private final String code;

    public a(String message, String category, String code) {
        this.message = message;
        this.category = category;
        this.code = code;
    }

    /** Message for the user. */
    public String n() {
        return message;
    }

    /** Category. */
    public String o() {
        return category;
    }

    /** Gateway reason code. */
    public String g() {
        return code;
    }
}
