/*
 * Runs one deferred UI action on a target object, chosen by the integer kind. Kinds 18 and 19 load
 * a background or logo image through Glide, using a preference id, a fallback URL, and size and
 * decode limits that are tighter on Amazon-style or low-RAM devices. Kind 22 shows a
 * non-cancelable loading dialog on a settings screen. The other kinds move focus to a view, and
 * any kind not matched falls through to the SeriesDetailFragment branch.
 */
package app.tasks2

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.os.Build
import android.os.Trace
import android.widget.EditText
import android.widget.ImageView

import androidx.media3.ui.DefaultTimeBar

import app.browse.FocusAction
import app.browse.SeriesDetailFragment
import app.ui.catalog.CategoryViewHolder
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.request.RequestOptions

import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.activities.BackgroundView
import com.example.unitv.activities.LogoView
import com.example.unitv.activities.SearchActivity
import com.example.unitv.activities.SettingsActivity
import com.google.android.material.sidesheet.SideSheetBehavior

import kotlin.math.max

class DispatchRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            18 -> (target as BackgroundView).run {
                val prefs = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
                // A URL is built only when custom_id is present and non-empty and customBaseUrl
                // starts with "http" in any case. For example, id 42 gives customBaseUrl followed
                // by 42.jpg. Otherwise url stays null and only the default image is loaded.
                val url = prefs.getString("custom_id", null)
                    ?.let { id ->
                        if (id.isNotEmpty() && customBaseUrl.startsWith("http", ignoreCase = true))
                            "$customBaseUrl$id.jpg"
                        else
                            null
                    }

                val metrics = resources.displayMetrics
                // The floor of 1 keeps the Glide override dimensions positive even if display
                // metrics report zero.
                var targetW = max(metrics.widthPixels, 1)
                var targetH = max(metrics.heightPixels, 1)

                val manufacturer = Build.MANUFACTURER.orEmpty()
                val model = Build.MODEL.orEmpty()
                // A device counts as Amazon-like when the manufacturer is "Amazon" in any case or
                // the model starts with "AFT".
                val isAmazonLike =
                    manufacturer.equals("Amazon", true) ||
                            model.startsWith("AFT", true)

                // Amazon-like and low-RAM devices both decode at half the screen size, so
                // 1920x1080 becomes 960x540.
                if (isAmazonLike) {
                    targetW = max(targetW / 2, 1)
                    targetH = max(targetH / 2, 1)
                } else {
                    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                    val lowRam = activityManager?.isLowRamDevice == true
                    if (lowRam) {
                        targetW = max(targetW / 2, 1)
                        targetH = max(targetH / 2, 1)
                    }
                }

                // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Hardware bitmaps are
                // disabled and GIFs show only a still frame.
                val options = RequestOptions()
                    .override(targetW, targetH)
                    .centerCrop()
                    .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                    .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                    .set(Downsampler.ALLOW_HARDWARE_CONFIG, false)
                    .set(GifOptions.DISABLE_ANIMATION, true)

                val placeholderUrl = defaultUrl

                if (url != null) {
                    // If the custom image fails, the error request loads defaultUrl with the same
                    // size and decode options.
                    Glide.with(context).load(url).apply(options).error(Glide.with(context).load(placeholderUrl).apply(options)).into(this)
                } else {
                    Glide.with(context).load(placeholderUrl).apply(options).into(this)
                }
            }
            19 -> (target as LogoView).run {
                val prefs = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
                val url = prefs.getString("custom_id", null)
                    ?.let { id ->
                        if (id.isNotEmpty() && customBaseUrl.startsWith("http", ignoreCase = true))
                            "$customBaseUrl$id.png"
                        else
                            null
                    }

                val manufacturer = Build.MANUFACTURER.orEmpty()
                val model = Build.MODEL.orEmpty()
                val isAmazonLike = manufacturer.equals("Amazon", true) || model.startsWith("AFT", true)

                // The logo box is 192 pixels on Amazon-like or low-RAM devices and 256 pixels
                // elsewhere.
                val baseSize = when {
                    isAmazonLike -> 192
                    (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                        ?.isLowRamDevice == true -> 192
                    else -> 256
                }
                // Keeps the square override at 64 pixels or more.
                val size = max(baseSize, 64)

                // fitCenter scales the whole logo inside the square without cropping, unlike
                // centerCrop for the background.
                val options = RequestOptions()
                    .override(size, size)
                    .fitCenter()
                    .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                    .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                    .set(Downsampler.ALLOW_HARDWARE_CONFIG, false)
                    .set(GifOptions.DISABLE_ANIMATION, true)

                val placeholder = defaultUrl

                // Same fallback order as the background: the custom .png first, then defaultUrl on
                // error.
                if (url != null) {
                    Glide.with(context).load(url).apply(options).error(Glide.with(context).load(placeholder).apply(options)).into(this)
                } else {
                    Glide.with(context).load(placeholder).apply(options).into(this)
                }
            }
            20 -> (target as SearchActivity).run {
                rvSearchResult.requestFocus()
            }
            21 -> {
                (target as EditText).requestFocus()
            }
            22 -> {
                val activity = (target as SettingsActivity)
                // Any Exception while building or showing the dialog is swallowed, so a failed
                // loading dialog never escapes run().
                try {
                    if (!(activity.isFinishing)) {
                        // A new dialog is built only when none is stored or the stored one is not
                        // showing, so repeated posts do not stack dialogs.
                        if (activity.dialog == null || !(activity.dialog!!.isShowing)) {
                            val dialog = Dialog(activity)
                            dialog.setContentView(R.layout.dialog_loading_png)
                            // Back cannot dismiss it, so it stays until code holding
                            // activity.dialog closes it.
                            dialog.setCancelable(false)
                            val window = dialog.window
                            if (window != null) {
                                // Garantir fundo transparente para mostrar apenas o PNG
                                window.setBackgroundDrawableResource(android.R.color.transparent)
                            }
                            val imageView = dialog.findViewById<ImageView>(R.id.ivDialogLogo)
                            // Decodificação via ImageDecoder na API 28+; fallback direto no catch
                            try {
                                // On API 28 and later, ImageDecoder can return an
                                // AnimatedImageDrawable, which is started here. Older APIs and any
                                // decode error fall back to setImageResource.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    val source = ImageDecoder.createSource(activity.resources, R.drawable.logo_anim)
                                    val drawable = ImageDecoder.decodeDrawable(source)
                                    imageView?.setImageDrawable(drawable)
                                    if (drawable is AnimatedImageDrawable) drawable.start()
                                } else {
                                    imageView?.setImageResource(R.drawable.logo_anim)
                                }
                            } catch (_: Throwable) {
                                imageView?.setImageResource(R.drawable.logo_anim)
                            }
                            // Stored before show() so a later run of this branch sees it through
                            // the isShowing check.
                            activity.dialog = dialog
                            dialog.show()
                        }
                    }
                } catch (_: Exception) {
                    // ignora erros de exibição de loading
                }
            }
            23 -> (target as CategoryViewHolder).itemView.requestFocus()
            // Runs the FocusAction's own invoke().
            24 -> (target as FocusAction).invoke()
            else -> (target as SeriesDetailFragment).run {
                // requestFocus returns false on a view that is not focusable, so both focus flags
                // are set first.
                episodesList.isFocusable = true
                episodesList.isFocusableInTouchMode = true
                episodesList.requestFocus()
            }
        }
    }
}
