/* Stand-in for the card-payment SDK (not served by any registry here): the base of the SDK's state holders. */
package app.sdk;

public class BaseState {
}
