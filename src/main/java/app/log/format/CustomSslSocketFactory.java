/*
 * Declares an abstract SSLSocketFactory subtype that adds no members, so concrete subclasses must
 * implement every inherited abstract method.
 */
package app.log.format;

import javax.net.ssl.SSLSocketFactory;

public abstract class CustomSslSocketFactory extends SSLSocketFactory {
}
