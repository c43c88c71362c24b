/*
 * Shows a full-screen, untitled translucent dialog with the user's name, a MAC line, the expiry
 * date and two actions. onCreate sets the style, and onCreateView builds and fills the layout and
 * wires the buttons. onStart then stretches the window and keeps the soft keyboard hidden. Values
 * come from AppSessionStore.currentUser, with the saved prefs username as fallback, and any
 * missing value is shown as "-".
 */
package app.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.d
import com.example.unitv.R
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.UserInfo
import com.example.unitv.utils.AppSessionStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MenuFragment : DialogFragment() {
   /**
    * Runs once the dialog exists, so its window can be sized to fill the screen and told not to
    * open the keyboard. Each step is skipped if the dialog or its window is null.
    */
   override fun onStart() {
      super.onStart()
      val layoutDialog: Dialog? = this.dialog
      if (layoutDialog != null) {
         val layoutWindow: Window? = layoutDialog.window
         if (layoutWindow != null) {
            layoutWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
         }
      }

      val inputDialog: Dialog? = this.dialog
      if (inputDialog != null) {
         val inputWindow: Window? = inputDialog.window
         if (inputWindow != null) {
            inputWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
         }
      }
   }

   @SuppressLint("SetTextI18n")
   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View {
      val root: View = inflater.inflate(R.layout.dialog_profile, container, false)
      val btnClose: View = root.findViewById(R.id.btnClose)
      val btnChangeList: Button = root.findViewById<View>(R.id.btnChangeList) as Button
      val txtUsername: TextView = root.findViewById<View>(R.id.txtUsername) as TextView
      val txtMacAddress: TextView = root.findViewById<View>(R.id.txtMacAddress) as TextView
      val txtExpirationDate: TextView = root.findViewById<View>(R.id.txtExpirationDate) as TextView
      val context: Context = this.requireContext()
      val prefs: SharedPreferences = context.getSharedPreferences(
         "UnitVPrefs",
         Context.MODE_PRIVATE
      )
      // The saved prefs name is the default. A session user's username replaces it only when it is
      // non-empty after trimming, e.g. "  x  " becomes "x".
      var displayName: String = prefs.getString("username", "") ?: ""
      val user: UserInfo? = AppSessionStore.currentUser
      if (user != null) {
         var trimmedName: String? = user.username
         trimmedName = if (trimmedName != null) trimmedName.trim() else null
         if (trimmedName == null) {
            trimmedName = ""
         }

         if (trimmedName.length > 0) {
            displayName = trimmedName
         }
      }

      var macAddress: String = ""

      try {
         // Any exception from d.n leaves macAddress empty, so the label shows "-".
         macAddress = d.n(context)
      } catch (e: Exception) {
      }

      var expDate: Long? = null
      val sessionUser: UserInfo? = AppSessionStore.currentUser
      if (sessionUser != null) {
         expDate = sessionUser.exp_date
      }

      var formattedExp: String = ""
      // A null, zero or negative expiry leaves formattedExp empty.
      if (expDate != null && expDate > 0L) {
         var expMillis: Long = expDate
         // Values below 10000000000 are taken as seconds and scaled to milliseconds, e.g.
         // 1700000000 becomes 1700000000000. Larger values are used as milliseconds.
         if (expDate < 10000000000L) {
            expMillis *= 1000L
         }

         try {
            // Formats as day/month/year with a pt-BR locale. A formatting failure leaves the text
            // empty.
            formattedExp = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(expMillis))
         } catch (e: Exception) {
         }
      }

      txtUsername.setText(
         "Usuário: "
            + (
            if (displayName.length > 0) displayName else "-"
            )
      )
      txtMacAddress.setText("MAC: " + (if (macAddress.length > 0) macAddress else "-"))
      txtExpirationDate.setText(
         "Vencimento: "
            + (
            if (formattedExp.length > 0) formattedExp else "-"
            )
      )
      // Closing returns focus to the search in MainActivity. (The full-screen player, PlayerActivity,
      // never hosts this dialog and has no inactivity timer to restart.)
      btnClose.setOnClickListener(View.OnClickListener { v: View ->
         dismiss()
         val hostContext: Context = requireContext()
         // Focus goes back to search only when the hosting context is a MainActivity.
         if (hostContext is MainActivity) {
            hostContext.forceSearchFocus()
         }
      })
      btnChangeList.setOnClickListener(View.OnClickListener { v: View ->
         dismiss()
         // Clears the remembered M3U URL before opening the playlist screen. CLEAR_TOP reuses an
         // existing ChangePlaylistActivity in the task and finishes the activities above it.
         AppSessionStore.lastM3uUrl = null
         val launchContext: Context = requireContext()
         val intent: Intent = Intent(launchContext, ChangePlaylistActivity::class.java)
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
         launchContext.startActivity(intent)
      })
      root.setFocusable(true)
      root.setFocusableInTouchMode(true)
      root.requestFocus()
      // Requested after the root, so the change-list button ends up holding the initial focus.
      btnChangeList.requestFocus()
      return root
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // Sets no title bar and a translucent theme here, because setStyle must run before the
      // dialog is created.
      this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar)
   }
}
