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

import actions.PostedAction
import analytics.AnalyticsCollector
import analytics.AnalyticsEventAction
import app.browse.FocusAction
import app.browse.SeriesDetailFragment
import app.ui.catalog.CategoryViewHolder
import bitmap.CropTransformation
import bitmap.DecoderOptions
import bitmap.FitTransformation
import bitmap.ScaleStrategy
import compat.ActivityRecreateHelper
import compat.RecreateLifecycleCallbacks
import decode.BitmapFormat
import emoji.EmojiMetadata
import gif.GifOptions
import imaging.ImageSources
import player.PlaybackTracker
import player.PlayerHolder
import request.ImageOptions
import sheet.SettleStateTracker
import sync.CountdownTask
import textfield.ClearTextIconDelegate
import textfield.DropdownIconDelegate
import typeface.TypefaceFactory
import video.SurfaceHolderView
import widget.LoadingIndicator
import worker.PendingJob

import com.bumptech.glide.b_2
import com.example.unitv.R
import com.example.unitv.activities.BackgroundView
import com.example.unitv.activities.LogoView
import com.example.unitv.activities.SearchActivity
import com.example.unitv.activities.SettingsActivity
import com.google.android.material.sidesheet.SideSheetBehavior

import kotlin.math.max

/**
 * One Runnable type multiplexes many posted tasks: kind selects the branch and target is cast to
 * the type that branch expects, so a mismatched pair throws ClassCastException when run, not when
 * posted.
 */
class DispatchRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as DefaultTimeBar).d(false)
            1 -> (target as PlaybackControls).update()
            2 -> (target as AnalyticsCollector).run {
                sendEvent(createEventTime(), 1028, AnalyticsEventAction(3))
                listeners.release()
            }
            3 -> (target as PlaybackTracker).run {
                // Flags a refresh only after at least 300000 ms (five minutes) have accumulated,
                // then resets the counter so the next refresh needs another full interval.
                if (elapsedMs >= 300_000L) {
                    (holder.instance as PlayerHolder).refreshPending = true
                    elapsedMs = 0L
                }
            }
            4 -> (target as PendingJob).execute()
            5 -> (target as CountdownTask).run {
                // The decrement and the check share the lock, so concurrent runs cannot both see
                // zero. Reaching exactly zero finishes once; going below zero means the count was
                // exceeded and fails.
                synchronized(lock) {
                    if (cancelled) return@run
                    remaining -= 1L
                    when {
                        remaining > 0L -> {}
                        remaining < 0L -> fail(IllegalStateException())
                        else -> finish()
                    }
                }
            }
            6 -> (target as Activity).run {
                if (isFinishing) return@run
                val sdk = Build.VERSION.SDK_INT
                if (sdk >= 28) {
                    recreate()
                    return@run
                }
                // On 26 and 27 recreation goes through the reflected relaunch method and needs it
                // to be present; other versions below 28 use recreate with the callbacks
                // registered.
                val needsRelaunch = sdk == 26 || sdk == 27
                val relaunch = ActivityRecreateHelper.requestRelaunchMethod
                // Below API 28: relaunch through the activity thread on 26/27, otherwise recreate while
                // lifecycle callbacks are registered; any failure falls back to a plain recreate.
                if ((!needsRelaunch || relaunch != null) &&
                    (ActivityRecreateHelper.performStopMethod != null ||
                            ActivityRecreateHelper.performStopCompatMethod != null)
                ) {
                    // Any reflective failure or missing field yields false, and execution falls
                    // through to the plain recreate below.
                    val recreated = runCatching {
                        val token = ActivityRecreateHelper.tokenField.get(this) ?: return@runCatching false
                        val activityThread = ActivityRecreateHelper.mainThreadField.get(this)
                            ?: return@runCatching false
                        val app = application
                        val callback = RecreateLifecycleCallbacks(this)
                        // The callback is registered before the relaunch and its cleanup is posted
                        // in finally, so it is unregistered even when the relaunch or recreate
                        // throws.
                        app.registerActivityLifecycleCallbacks(callback)
                        val handler = ActivityRecreateHelper.mainHandler
                        // Posted to the main handler so it runs after this task returns, once the
                        // recreate request has been issued.
                        handler.post(PostedAction(1, callback, token))
                        try {
                            if (needsRelaunch) {
                                // The argument list must match the reflected method's signature
                                // exactly; a mismatch throws, is caught by runCatching, and ends
                                // in a plain recreate.
                                relaunch!!.invoke(activityThread, token, null, null, 0, false, null, null, false, false)
                            } else {
                                recreate()
                            }
                        } finally {
                            handler.post(PostedAction(2, app, callback))
                        }
                        true
                    }.getOrDefault(false)
                    if (recreated) return@run
                }
                recreate()
            }
            7 -> (target as SurfaceHolderView).run {
                // Detach the surface from every listener's output before releasing it, so no
                // output keeps drawing into a released surface.
                surface?.apply {
                    listeners.forEach { it.output.setSurface(null) }
                }
                surfaceTexture?.release()
                surface?.release()
                surfaceTexture = null
                surface = null
            }
            8 -> (target as SettleStateTracker).run {
                // Cleared first so a new settle can be posted while this one is still running.
                settlePosted = false
                val behavior = sheetBehavior as SideSheetBehavior<*>
                val vh = behavior.i
                when {
                    // Keeps settling while the drag helper is still moving the sheet; otherwise,
                    // only when h is 2, the target state is applied directly.
                    vh != null && vh.isSettling() -> continueSettling(targetState)
                    behavior.h == 2 -> behavior.r(targetState)
                }
            }
            9 -> (target as ClearTextIconDelegate).animateIcon(true)
            10 -> (target as DropdownIconDelegate).run {
                // The popup state is stored after the icon update so the next run can compare
                // against what was actually shown.
                val open = textView.isPopupShowing
                updateIcon(open)
                popupWasShowing = open
            }
            11 -> (target as androidx.activity.j_2).run {
                j?.run()
                j = null
            }
            12 -> androidx.activity.l_2.a(target as androidx.activity.l_2)
            13 -> (target as androidx.emoji2.text.n_2).run {
                // Nothing to deliver once the callback has been cleared.
                synchronized(l) { if (p == null) return }
                val metadataRepo = try {
                    val result = d()
                    if (result.resultCode == 2) {
                        // Only takes the lock; a non-zero result still fails below.
                        synchronized(l) {}
                    }
                    // Any code other than 0, including 2, ends in onFailed with the code in the
                    // message.
                    if (result.resultCode != 0) throw RuntimeException(
                        "fetchFonts result is not OK. (${result.resultCode})"
                    )
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface = TypefaceFactory.impl.createTypeface(e, arrayOf(result), 0)
                        val buffer = com.bumptech.glide.d.z(e, result.uri)
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiMetadata(typeface, com.bumptech.glide.c_2.G(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                } catch (t: Throwable) {
                    // Failures of every kind, including a missing typeface or buffer, are reported
                    // under the lock and b() still runs, the same as on success.
                    synchronized(l) { p?.onFailed(t) }
                    b()
                    return
                }
                synchronized(l) { p?.onLoaded(metadataRepo) }
                b()
            }
            14 -> (target as androidx.fragment.app.u_2).run {
                W.m.d(l)
                l = null
            }
            15 -> (target as androidx.lifecycle.H_2).run {
                // j and e act as counts: pause is dispatched only at zero, and stop only when e is
                // also zero and pause already happened.
                if (j == 0) {
                    k = true
                    n.d(androidx.lifecycle.n_2.ON_PAUSE)
                }
                if (e == 0 && k) {
                    n.d(androidx.lifecycle.n_2.ON_STOP)
                    l = true
                }
            }
            16 -> (target as LoadingIndicator).refresh()
            17 -> (target as com.google.android.material.timepicker.e_2).m()
            18 -> (target as BackgroundView).run {
                val prefs = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
                // A custom image is used only for a non-empty id and an http(s) base; otherwise
                // url stays null and only the default image loads.
                val url = prefs.getString("custom_id", null)
                    ?.let { id ->
                        if (id.isNotEmpty() && customBaseUrl.startsWith("http", ignoreCase = true))
                            "$customBaseUrl$id.jpg"
                        else
                            null
                    }

                val dm = resources.displayMetrics
                var targetW = max(dm.widthPixels, 1)
                var targetH = max(dm.heightPixels, 1)

                val man = Build.MANUFACTURER.orEmpty()
                val mod = Build.MODEL.orEmpty()
                val isAmazonLike =
                    man.equals("Amazon", true) ||
                            mod.startsWith("AFT", true)

                if (isAmazonLike) {
                    // Halves each side, so a 1920x1080 screen decodes at 960x540; max keeps both
                    // at least 1 so the size is never zero.
                    targetW = max(targetW / 2, 1)
                    targetH = max(targetH / 2, 1)
                } else {
                    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                    val lowRam = am?.isLowRamDevice == true
                    if (lowRam) {
                        targetW = max(targetW / 2, 1)
                        targetH = max(targetH / 2, 1)
                    }
                }

                val options = ImageOptions()
                    .size(targetW, targetH)
                    .downsampleTransform(ScaleStrategy.CROP, CropTransformation())
                    .set(DecoderOptions.DECODE_FORMAT, BitmapFormat.PREFER_RGB_565)
                    .set(GifOptions.DECODE_FORMAT, BitmapFormat.PREFER_RGB_565)
                    .set(DecoderOptions.ALLOW_HARDWARE, false)
                    .set(GifOptions.DISABLE_ANIMATION, true)

                val placeholderUrl = defaultUrl

                if (url != null) {
                    // The default image is the error fallback request, shown when the custom url
                    // fails to load.
                    b_2.d(context).n(url).a(options).A(b_2.d(context).n(placeholderUrl).a(options)).B(this)
                } else {
                    b_2.d(context).n(placeholderUrl).a(options).B(this)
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

                val man = Build.MANUFACTURER.orEmpty()
                val mod = Build.MODEL.orEmpty()
                val isAmazonLike = man.equals("Amazon", true) || mod.startsWith("AFT", true)

                val baseSize = when {
                    isAmazonLike -> 192
                    (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                        ?.isLowRamDevice == true -> 192
                    else -> 256
                }
                // The floor of 64 never applies to the 192 or 256 chosen above; it only guards
                // against a smaller base size.
                val size = max(baseSize, 64)

                val options = ImageOptions()
                    .size(size, size)
                    .scaleTransform(ScaleStrategy.FIT, FitTransformation(), true)
                    .set(DecoderOptions.DECODE_FORMAT, BitmapFormat.PREFER_RGB_565)
                    .set(GifOptions.DECODE_FORMAT, BitmapFormat.PREFER_RGB_565)
                    .set(DecoderOptions.ALLOW_HARDWARE, false)
                    .set(GifOptions.DISABLE_ANIMATION, true)

                val placeholder = defaultUrl

                if (url != null) {
                    b_2.d(context).n(url).a(options).A(b_2.d(context).n(placeholder).a(options)).B(this)
                } else {
                    b_2.d(context).n(placeholder).a(options).B(this)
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
                try {
                    if (!(activity.isFinishing)) {
                        // Shows a new dialog only when none is showing, so repeated posts do not
                        // stack loading dialogs.
                        if (activity.dialog == null || !(activity.dialog!!.isShowing)) {
                            val dialog = Dialog(activity)
                            dialog.setContentView(R.layout.dialog_loading_png)
                            dialog.setCancelable(false)
                            val window = dialog.window
                            if (window != null) {
                                // Garantir fundo transparente para mostrar apenas o PNG
                                window.setBackgroundDrawableResource(android.R.color.transparent)
                            }
                            val imageView = dialog.findViewById<ImageView>(R.id.ivDialogLogo)
                            // Decodificação via ImageDecoder na API 28+; fallback direto no catch
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    val source = ImageSources.logoSource(activity.resources)
                                    val d = ImageDecoder.decodeDrawable(source)
                                    imageView?.setImageDrawable(d)
                                    // Only an animated drawable has start(); a static result is
                                    // shown as is.
                                    if (d is AnimatedImageDrawable) d.start()
                                } else {
                                    imageView?.setImageResource(R.drawable.logo_anim)
                                }
                            } catch (_: Throwable) {
                                imageView?.setImageResource(R.drawable.logo_anim)
                            }
                            activity.dialog = dialog
                            dialog.show()
                        }
                    }
                } catch (_: Exception) {
                    // ignora erros de exibição de loading
                }
            }
            23 -> (target as CategoryViewHolder).view.requestFocus()
            24 -> (target as FocusAction).invoke()
            else -> (target as SeriesDetailFragment).run {
                // Both focusable flags are set first; requestFocus does nothing on a view that
                // cannot take focus.
                rvEpisodios.isFocusable = true
                rvEpisodios.isFocusableInTouchMode = true
                rvEpisodios.requestFocus()
            }
        }
    }
}
