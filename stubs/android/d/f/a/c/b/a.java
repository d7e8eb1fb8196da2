/* Stand-in for the card-payment SDK (not served by any registry here): the gateway's answer. */
package d.f.a.c.b;

public class a {
    /** Decision. */
    public String n;
    /** Request id. */
    public String o;
    /** Request token. */
    public String p;
    /** Reason code. */
    public String r;
    /** Encrypted card data. */
    public String u;
}
