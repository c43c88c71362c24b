package com.example.unitv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.unitv.activities.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README "Running it"), not a test: surefire leaves it out unless it is named,
 * `mvn -B test -Dtest=AppTour`. It starts the launcher activity, follows every activity it opens,
 * prints each screen (activity and visible texts) and saves it as target/tour/NN-Name.png. On the
 * playlist screen, where the start ends here, it presses "Login" to show that screen as well.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class AppTour {

    @Test
    fun tour() {
        // The path is relative to the working directory, which is the module root under mvn.
        val out = File("target/tour").apply { mkdirs() }
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var step = 1
        // A cap of six screens ends the tour even if activities keep opening one another.
        while (step <= 6) {
            val next = settle(activity)
            show(activity, out, step++)
            // When nothing opened by itself, press Login once. On LoginActivity itself, stop there
            // instead.
            val intent = next ?: activity.findViewById<View>(R.id.btnLogin)?.let { button ->
                if (activity is com.example.unitv.activities.LoginActivity) null
                else { button.performClick(); settle(activity) }
            } ?: break
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, intent).setup().get()
        }
    }

    /** Runs the screen for up to 8 s (real and looper time) or until it opens another activity. */
    private fun settle(activity: Activity): android.content.Intent? {
        val app = shadowOf(activity.application)
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Both shadows are checked because a start from the application context is recorded on
            // the application, not the activity.
            shadowOf(activity).nextStartedActivity?.let { return it }
            app.nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun show(activity: Activity, out: File, step: Int) {
        val root = activity.window.decorView
        // Measure and layout use the bitmap's own 1280x720, so the drawing fills it exactly.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1280, 720)
        val texts = mutableListOf<String>()
        collect(root, texts)
        println("== Tela $step: ${activity.javaClass.simpleName}")
        texts.forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(out, "%02d-%s.png".format(step, activity.javaClass.simpleName))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   -> ${file.path}")
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // An invisible or gone view is skipped with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            // An empty field prints its hint in brackets; a blank hint prints nothing.
            val text = view.text?.toString().orEmpty().ifBlank { view.hint?.toString().orEmpty().let { if (it.isBlank()) "" else "[$it]" } }
            if (text.isNotBlank()) texts.add(text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
