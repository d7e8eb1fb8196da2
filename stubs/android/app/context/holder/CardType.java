/* Stand-in for the card-payment SDK (not served by any registry here): card brands and their gateway codes. */
package app.context.holder;

public enum CardType {
    SDK_VISA("001"),
    SDK_MASTER_CARD("002"),
    SDK_AMERICAN_EXPRESS("003"),
    SDK_DISCOVER("004"),
    SDK_DINERS_CLUB("005"),
    SDK_JCB("007"),
    SDK_CHINESE_UNIONPAY("062"),
    SDK_OTHER(""),
    SDK_INVALID_CARD_NUMBER("");

    public final String code;

    CardType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
