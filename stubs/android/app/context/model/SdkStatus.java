/*
 * Stand-in for the card-payment SDK's own (non-gateway) error statuses (not served by any registry
 * here), with a title the fault parser sets.
 */
package app.context.model;

public enum SdkStatus implements StatusReport {
    SDK_INTERNAL_ERROR_SERVER(1000);

    private final int statusCode;
    private String title = "";

    SdkStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMessage() {
        return name();
    }
}
