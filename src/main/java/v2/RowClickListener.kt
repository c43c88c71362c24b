package v2

import android.view.View
import android.widget.RadioGroup
import com.example.unitv.R

/** A DNS row checks its radio button (0 Google, 1 Cloudflare, 2 OpenDNS, 3 custom). */
class RowClickListener(private val radioGroup: RadioGroup, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
        radioGroup.check(OPTIONS[index])
    }

    companion object {
        /**
         * The order must match the indexes listed in the class comment.
         */
        val OPTIONS = intArrayOf(R.id.rb_google, R.id.rb_cloudflare, R.id.rb_opendns, R.id.rb_custom)
    }
}
