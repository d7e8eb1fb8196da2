/* Stand-in for the card-payment SDK (not served by any registry here): the payment result callback. */
package d.f.a.c.c.d;

public interface a {
    /** The gateway accepted the card and encrypted it. */
    void a(d.f.a.c.b.a response);

    /** The request failed or the gateway refused it. */
    void b(d.f.a.a.c.a error);
}
