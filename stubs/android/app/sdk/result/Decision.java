/* Stand-in for the card-payment SDK (not served by any registry here): the gateway's decision on a request. */
package app.sdk.result;

public enum Decision {
    SDK_ACCEPT, SDK_ERROR, SDK_REJECT, SDK_REVIEW, SDK_UNKNOWN
}
