package lanrozo.app.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

object AppUtils {

    /** A mail intent, for a chooser. */
    fun createEmailIntent(): Intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))

    /** Opens the url in a viewer. */
    fun openLink(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Opens the store listing of the package. */
    fun openStore(activity: Activity, packageName: String) {
        openLink(activity, "https://play.google.com/store/apps/details?id=$packageName")
    }
}
