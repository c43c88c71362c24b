/*
 * Routes clicks from the main screen's menu and buttons to other screens or dialogs, choosing by
 * an integer action fixed at construction. Actions 0 and 1 forward to the activity's toggle
 * handler with false and true. Action 2 branches on the clicked view's id, and each higher value
 * opens one provider screen. Channel, movie and series screens open only when the activity's
 * remoteBlocker does not flag them; otherwise its blocked message is shown. One instance with
 * action 2 can serve several menu views because it reads the id of the view passed to onClick.
 */
package app.callbacks

import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.example.unitv.R
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.DisneyActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.GloboplayActivity
import com.example.unitv.activities.KidsActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.NetflixActivity
import com.example.unitv.activities.ParamountActivity
import com.example.unitv.activities.PrimeVideoActivity
import com.example.unitv.activities.SearchActivity
import com.example.unitv.activities.SeriesActivity
import com.example.unitv.activities.SettingsActivity
import com.example.unitv.activities.StarActivity
import app.dialogs.MenuFragment

/**
 * The action code is set once per listener, so a view given action 2 must carry one of the menu
 * ids below, or the click does nothing.
 */
class MenuClickListener(private val activity: MainActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> activity.handleToggleClick(false)
            1 -> activity.handleToggleClick(true)
            2 -> {
                val id = v.id
                if (id == R.id.menuSearch) {
                    activity.startActivity(Intent(activity, SearchActivity::class.java))
                } else if (id == R.id.menuTv) {
                    // Each blocked check reads the flag at click time, so a change to
                    // remoteBlocker takes effect on the next click without rebuilding the
                    // listener.
                    if (!activity.remoteBlocker.channelsBlocked) activity.startActivity(Intent(activity, CanaisActivity::class.java)) else activity.remoteBlocker.showBlockedMessage()
                } else if (id == R.id.menuFilmes) {
                    if (!activity.remoteBlocker.moviesBlocked) activity.startActivity(Intent(activity, FilmesActivity::class.java)) else activity.remoteBlocker.showBlockedMessage()
                } else if (id == R.id.menuSeries) {
                    if (!activity.remoteBlocker.seriesBlocked) activity.startActivity(Intent(activity, SeriesActivity::class.java)) else activity.remoteBlocker.showBlockedMessage()
                } else if (id == R.id.menuSettings) {
                    activity.startActivity(Intent(activity, SettingsActivity::class.java))
                } else if (id == R.id.menuKids) {
                    activity.startActivity(Intent(activity, KidsActivity::class.java))
                } else if (id == R.id.menuPerfil) {
                    val dialogFragment = MenuFragment()
                    dialogFragment.show(activity.supportFragmentManager, "ProfileInfoDialog")
                } else if (id == R.id.menuSair) {
                    // Exit confirmation; if the dialog cannot be shown the app is closed directly
                    try {
                        val dialog = Dialog(activity)
                        dialog.setContentView(R.layout.a_exit_dialog)

                        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                        // The window fills the screen and has a transparent background, so only
                        // the layout's own content is visible.
                        dialog.window?.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        dialog.window?.setGravity(Gravity.CENTER)

                        val btnCancel = dialog.findViewById<View>(R.id.btnCancel)
                        val btnExit = dialog.findViewById<View>(R.id.btnExit)

                        btnCancel?.setOnClickListener { dialog.dismiss() }
                        btnExit?.setOnClickListener {
                            dialog.dismiss()
                            // finishAffinity closes this activity and those below it in the same
                            // task.
                            activity.finishAffinity()
                        }

                        dialog.setCancelable(true)
                        dialog.show()

                        // Focus goes to Cancel after show, so on a remote the preselected choice
                        // keeps the app open; a layout without that button skips this step.
                        if (btnCancel != null) {
                            btnCancel.requestFocus()
                        }
                    } catch (e: Exception) {
                        activity.finishAffinity()
                    }
                }
            }
            3 -> {
                activity.startActivity(Intent(activity, NetflixActivity::class.java))
            }
            4 -> {
                activity.startActivity(Intent(activity, PrimeVideoActivity::class.java))
            }
            5 -> {
                activity.startActivity(Intent(activity, DisneyActivity::class.java))
            }
            6 -> {
                activity.startActivity(Intent(activity, GloboplayActivity::class.java))
            }
            7 -> {
                activity.startActivity(Intent(activity, ParamountActivity::class.java))
            }
            else -> {
                // Every action value not matched above, including negatives and anything above 7,
                // opens StarActivity.
                activity.startActivity(Intent(activity, StarActivity::class.java))
            }
        }
    }
}
