package lanrozo.app.util

import android.content.Context
import android.content.SharedPreferences
import lanrozo.app.App

/**
 * The app's stored config. The SharedPreferences "remote_config" stand in for a remote config
 * service; each value is a string.
 */
object PromoConfig {

    fun store(): SharedPreferences = App.instance.getSharedPreferences("remote_config", Context.MODE_PRIVATE)

    enum class Keys {
        /** The probability of a paywall at a plain start. */
        chance;

        /** The stored number, 0 when unset or malformed. */
        val value: Double
            get() = store().getString(name, null)?.toDoubleOrNull() ?: 0.0
    }
}
