/* Stand-in for the card-payment SDK (not served by any registry here): the kind of operation an error came from. */
package app.sdk.result;

public enum SdkErrorCategory {
    SDK_ENCRYPTION
}
