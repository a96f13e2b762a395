// Stand-in for the billing service, which is not rebuilt here: it shows a plain paywall and
// always answers unpaid.
package billing

import android.app.Activity
import androidx.appcompat.app.AlertDialog

object PremiumManager {

    fun showPaywall(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle("Premium")
            .setMessage("Premium is not available: billing is a stand-in, nothing is bought.")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
