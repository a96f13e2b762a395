/*
 * Settings screen: the shared toolbar layout titled settings, with back shown as BaseActivity's
 * default SUB_PAGE mode.
 */
package lanrozo.app.activities.settings

import android.os.Bundle
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.toolbar_base)
        setTitle(R.string.settings)
    }
}
