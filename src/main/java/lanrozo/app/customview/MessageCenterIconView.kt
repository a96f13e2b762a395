package lanrozo.app.customview

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import lanrozo.app.activities.messagecenter.MessageCenterActivity

/** The toolbar's message-center icon: a tap opens the message center. */
class MessageCenterIconView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    init {
        setOnClickListener { context.startActivity(Intent(context, MessageCenterActivity::class.java)) }
    }
}
