/*
 * Shows one full-screen, non-cancellable loading dialog per activity and hides the activity's main
 * view until that dialog is dismissed. show first clears any earlier dialog and LoadingStates
 * entry, then registers the new dialog and a fresh LoadingState. Messages change through
 * updateMessage, and dismiss or dismissDialog unregister the dialog and make the hidden view
 * visible again.
 */
package com.example.unitv.utils

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.unitv.R
import java.util.WeakHashMap

object LoadingDialogs {

    /**
     * Weak keys let a discarded activity drop out. There is at most one dialog per activity, since
     * show replaces the old one.
     */
    val dialogs = WeakHashMap<AppCompatActivity, Dialog>()

    // views escondidas enquanto o dialog correspondente está aberto
    val hiddenViews = WeakHashMap<Dialog, View>()

    fun show(activity: AppCompatActivity, title: String) {
        // evita duplicações
        LoadingStates.clearPending(activity)
        dialogs.remove(activity)?.let { dismissDialog(it) }

        val dialog = Dialog(activity).apply {
            setContentView(R.layout.overlay_loading)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setGravity(Gravity.CENTER)
            findViewById<TextView?>(R.id.loadingTitle)?.text = title
            findViewById<TextView?>(R.id.loadingMessage)?.text = "Carregando conteúdos..."
        }

        // Showing a dialog on a finishing or destroyed activity would fail, so the dialog is built
        // but never shown or stored, and the main view stays as it is.
        if (activity.isFinishing || activity.isDestroyed) return

        // esconde a árvore original
        activity.findViewById<View?>(R.id.main)?.let {
            // Kept per dialog so that dismissDialog can make the view visible again.
            hiddenViews[dialog] = it
            it.visibility = View.INVISIBLE
        }
        dialog.show()
        dialogs[activity] = dialog

        LoadingStates.clearPending(activity)
        // A fresh state starts at PREPARING, so for the title " Filmes " the message becomes
        // "Preparando o ambiente do Filmes…".
        LoadingStates.states[activity] = LoadingState(title)
        updateMessage(activity, LoadingStates.messageFor(title, LoadingStage.PREPARING))
    }

    /**
     * Null or unregistered activities are ignored; when a dialog is registered, its loading state
     * is cleared as well.
     */
    fun dismiss(activity: AppCompatActivity?) {
        activity ?: return
        dialogs.remove(activity)?.let { dialog ->
            LoadingStates.clearPending(activity)
            dismissDialog(dialog)
        }
    }

    /** The provider screens' name for [dismiss]. */
    fun hide(activity: AppCompatActivity?) = dismiss(activity)

    /**
     * Returns false for null, for an unregistered activity, or when asking the dialog throws.
     */
    fun isShowing(activity: AppCompatActivity?): Boolean =
        activity?.let {
            dialogs[it]?.let { dialog ->
                try {
                    dialog.isShowing
                } catch (e: Exception) {
                    false
                }
            }
        } ?: false

    fun updateMessage(activity: AppCompatActivity?, message: String) {
        activity ?: return
        dialogs[activity]?.let { dialog ->
            try {
                dialog.findViewById<TextView?>(R.id.loadingMessage)?.text = message
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Unregisters the dialog from every activity and restores its hidden view, but leaves
     * LoadingStates untouched; any exception is swallowed.
     */
    fun dismissDialog(dialog: Dialog?) {
        dialog ?: return
        try {
            dialogs.entries.removeAll { it.value == dialog }
            hiddenViews.remove(dialog)?.let { it.visibility = View.VISIBLE }
            if (dialog.isShowing) dialog.dismiss()
        } catch (e: Exception) {
        }
    }
}
