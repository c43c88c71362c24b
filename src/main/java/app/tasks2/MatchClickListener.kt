/*
 * Opens a dialog listing the channels for a match when its view is clicked. The match's channel
 * names are trimmed and blank ones dropped. The dialog first shows one loading row, and
 * MainActivity.loadChannels then works on it in a lifecycle coroutine. The activity's
 * channelsDialog field acts as a guard, so a click while that dialog is showing does nothing. The
 * constructor arguments are typed Any and cast inside onClick, so wrong types throw
 * ClassCastException before the try block.
 */
package app.tasks2

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DialogDismissListener
import app.callbacks.StringListAdapter
import com.example.unitv.R
import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.launch

class MatchClickListener(
    val source: Any,
    val context: Any,
    val home: Any,
    val away: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // kind is never tested: every value takes this single branch.
        when (kind) {
            else -> {
                val jogo = source as MainActivity.JogoJson
                val canais = jogo.canais
                // A null channel list gives an empty name list; names that are null, or empty
                // after trimming, are skipped.
                val channelNames: List<String> = canais?.mapNotNull { canal ->
                    canal.nome?.trim()?.takeIf { it.length > 0 }
                } ?: emptyList()
                val title = "${home as String} vs ${away as String}"
                val activity = context as MainActivity
                // Exceptions while building or showing the dialog are only logged, so the click
                // then has no visible effect.
                try {
                    val openDialog = activity.channelsDialog
                    // This guard works only because the new dialog is stored in channelsDialog
                    // before it is shown.
                    if (openDialog != null && openDialog.isShowing()) return
                    val dialog = Dialog(activity)
                    dialog.setContentView(R.layout.dialog_channels)
                    dialog.getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)
                    dialog.getWindow()?.setLayout(-1, -1)
                    dialog.getWindow()?.setGravity(17)
                    val titleView = dialog.findViewById<TextView>(R.id.tvDialogTitle)
                    titleView?.setText(title)
                    val listView = dialog.findViewById<RecyclerView>(R.id.rvChannels)
                    val closeView = dialog.findViewById<View>(R.id.btnClose)
                    closeView?.setOnClickListener(DialogDismissListener(dialog, 1))
                    listView.setLayoutManager(LinearLayoutManager(activity))
                    val placeholderRows = listOf("Carregando canais...")
                    listView.setAdapter(StringListAdapter(placeholderRows))
                    activity.channelsDialog = dialog
                    dialog.show()
                    // loadChannels is started only after show(), with the dialog, the list and the
                    // filtered names.
                    activity.lifecycleScope.launch {
                        activity.loadChannels(dialog, listView, channelNames)
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "Erro Dialog: ${e.message}")
                }
            }
        }
    }
}
