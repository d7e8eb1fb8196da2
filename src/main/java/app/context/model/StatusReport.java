/*
 * Declares a serializable status report with a numeric code and a message, whose title can be set
 * after the report is created.
 */
package app.context.model;

import java.io.Serializable;

/**
 * Status report.
 */
public interface StatusReport extends Serializable {


    @SuppressWarnings("unused")
    int getStatusCode();

    void setTitle(String title);

    @SuppressWarnings("WeakerAccess")
    String getTitle();

    @SuppressWarnings("unused")
    String getMessage();
}
