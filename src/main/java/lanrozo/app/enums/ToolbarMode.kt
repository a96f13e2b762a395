package lanrozo.app.enums

/** MAIN_PAGE starts without back; SUB_PAGE screens show back. */
enum class ToolbarMode {
    MAIN_PAGE,
    SUB_PAGE
}
