/*
 * Holds the server's version reply as Gson fills it, with the two flags kept as strings.
 */
package com.app.pickapp.driver.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The latest app version the server knows, whether updating to it is forced, and whether the
 * service is down for maintenance ("1" each).
 */
public class AppVersionModel implements Serializable {
    @SerializedName("vVersionName")
    public String vVersionName = "";

    @SerializedName("vStoreURL")
    public String vStoreURL = "";

    /**
     * Gson creates the object with its no-argument constructor, so "0" remains when the reply
     * lacks the field.
     */
    @SerializedName("isForceUpdate")
    private String isForceUpdate = "0";

    @SerializedName("isMaintenanceMode")
    private String isMaintenanceMode = "0";

    public String getVVersionName() {
        return vVersionName;
    }

    /**
     * Returns the raw text, not a boolean, so callers compare it with "1".
     */
    public String isForceUpdate() {
        return isForceUpdate;
    }

    public String isMaintenanceMode() {
        return isMaintenanceMode;
    }
}
