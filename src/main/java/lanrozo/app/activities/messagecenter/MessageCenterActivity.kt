/*
 * Message-center screen: the shared toolbar layout titled message_center, with back shown as
 * BaseActivity's default SUB_PAGE mode.
 */
package lanrozo.app.activities.messagecenter

import android.os.Bundle
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity

class MessageCenterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.toolbar_base)
        setTitle(R.string.message_center)
    }
}
