package viewmodels

import android.app.Activity
import android.text.Spanned
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import lanrozo.app.util.AppUtils
import lanrozo.app.util.PromoConfig
import org.json.JSONObject

/**
 * The home page's state. The info overlays are JSON in the app's stored config (PromoConfig's
 * store): "home_overlay" {text, backgroundColor, isClosable, link} and "update_overlay"
 * {text, backgroundColor, isClosable, version}; text is HTML.
 */
class HomeViewModel : ViewModel() {

    val titleData = MutableLiveData<Boolean>()
    val searchVisible = MutableLiveData<Boolean>()
    val backVisible = MutableLiveData<Boolean>()
    val pagerReset = MutableLiveData<Boolean>()
    val homeInfoVisibility = MutableLiveData<Boolean>()
    val updateInfoVisibility = MutableLiveData<Boolean>()
    val searchQuery = MutableLiveData<String>()

    class InfoOverlay(json: JSONObject) {
        val text: String = json.optString("text")
        val backgroundColor: String? = json.optString("backgroundColor")
        val isClosable: Boolean = json.optBoolean("isClosable")
        val link: String = json.optString("link")
        val version: Long = json.optLong("version")
    }

    fun getHomeOverlay(): InfoOverlay? = overlay("home_overlay")

    fun getUpdateOverlay(): InfoOverlay? = overlay("update_overlay")

    fun getHomeInfoText(): Spanned = html(getHomeOverlay())

    fun getUpdateInfoText(): Spanned = html(getUpdateOverlay())

    /** Shows the home overlay while stored and not dismissed, the update one while it announces a newer version. */
    fun attach(activity: Activity) {
        val installed = PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0))
        homeInfoVisibility.value = getHomeOverlay() != null && !isDismissed("home_overlay")
        updateInfoVisibility.value = (getUpdateOverlay()?.version ?: 0) > installed && !isDismissed("update_overlay")
    }

    fun onHomeInfoAction(activity: Activity) {
        getHomeOverlay()?.link?.takeIf { it.isNotBlank() }?.let { AppUtils.openLink(activity, it) }
    }

    fun dismissHomeInfo() {
        dismiss("home_overlay")
        homeInfoVisibility.value = false
    }

    fun dismissUpdateInfo() {
        dismiss("update_overlay")
        updateInfoVisibility.value = false
    }

    private fun html(overlay: InfoOverlay?) = HtmlCompat.fromHtml(overlay?.text ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)

    private fun overlay(key: String) = PromoConfig.store().getString(key, null)?.let { InfoOverlay(JSONObject(it)) }

    // An overlay stays dismissed until the config stores another one under its key.
    private fun isDismissed(key: String) = PromoConfig.store().run { getString(key + "_dismissed", null) == getString(key, null) }

    private fun dismiss(key: String) = PromoConfig.store().run { edit().putString(key + "_dismissed", getString(key, null)).apply() }
}
