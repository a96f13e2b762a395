package lanrozo.app.customview

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** The tag pool's floating action button. */
class TagPoolFabView(context: Context, attrs: AttributeSet?) : FloatingActionButton(context, attrs)
