package lanrozo.app.enums

/** Pages a launch intent can ask for, as the value of the extra [extraKey]. */
enum class PageDeepLinks(val value: String) {
    MESSAGE_CENTER("message_center"),
    FIRST_DAY_PROMO("first_day_promo"),
    PROMO_WITH_PRO_OPEN("promo_with_pro_open"),
    PROMO_GENERAL_WITH_PRO_OPEN("promo_general_with_pro_open");

    companion object {
        const val extraKey = "PAGE_DEEP_LINK"
    }
}
