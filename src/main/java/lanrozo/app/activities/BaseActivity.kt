package lanrozo.app.activities

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import hashtagmanager.app.R
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.notification.NotificationHelper

/**
 * The app's screens: the title shows in the toolbar's tv_title, the toolbar's back calls
 * onBackPressed and is shown by [getToolbarMode].
 */
open class BaseActivity : AppCompatActivity() {

    /** The content root that sheets are attached to. */
    val rootContainer: ViewGroup
        get() = findViewById(android.R.id.content)

    open fun getToolbarMode(): ToolbarMode = ToolbarMode.SUB_PAGE

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<View>(R.id.back)?.apply {
            visibility = if (getToolbarMode() == ToolbarMode.MAIN_PAGE) View.GONE else View.VISIBLE
            setOnClickListener { onBackPressed() }
        }
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        findViewById<TextView>(R.id.tv_title)?.text = title
    }

    override fun onResume() {
        super.onResume()
        clearNotificationState()
    }

    /** Runs when the screen comes to the front: the app's notifications are done with. */
    open fun clearNotificationState() {
        NotificationHelper.cancelAll()
    }
}
