/*
 * Routes clicks by the index fixed at construction. Index 0 runs ChangePlaylistJob on an IO
 * coroutine tied to the activity's lifecycle. Index 1 opens LoginActivity and closes this screen.
 * Any other index shows a support notice dialog.
 */
package app.callbacks

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChangePlaylistClickListener(
    private val activity: ChangePlaylistActivity,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            // lifecycleScope cancels the job when the activity is destroyed, and Dispatchers.IO
            // keeps the job's work off the main thread.
            0 -> activity.lifecycleScope.launch(Dispatchers.IO) {
                ChangePlaylistJob(activity)(this)
            }
            1 -> {
                activity.startActivity(Intent(activity, LoginActivity::class.java))
                // Finishing removes this screen from the back stack, so pressing Back from login
                // does not return here.
                activity.finish()
            }
            else -> {
                AlertDialog.Builder(activity)
                    .setTitle("Suporte")
                    .setMessage("Olá! fornecemos apenas o aplicativo Rev 4KPlayer.\n\nNão oferecemos listas nem conteúdos. Nosso suporte é exclusivo para o funcionamento do app.\nPara acesso ou conteúdo, entre em contato onde você adquiriu o acesso.")
                    .setPositiveButton("OK", null)
                    .show()
            }
        }
    }
}
