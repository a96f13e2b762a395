package lanrozo.app.notification

import androidx.core.app.NotificationManagerCompat
import lanrozo.app.App

object NotificationHelper {

    /** Cancels every notification the app has posted. */
    fun cancelAll() {
        NotificationManagerCompat.from(App.instance).cancelAll()
    }
}
