package app.payment.config;

/**
 * Service urls.
 */
public class ServiceUrls {

    /**
     * Sandbox test.
     */
    public static String testUrl = "https://mobiletest.ic3.com/mpos/transactionProcessor/";

    /**
     * Production.
     */
    public static String productionUrl = "https://mobile.ic3.com/mpos/transactionProcessor/";

    /**
     * Active.
     */
    public static String activeUrl;

    /**
     * Timeout.
     */
    public static int timeout;

}
