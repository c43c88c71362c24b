/*
 * Shows a full-screen error screen that keeps the display on, with a fixed load-failure message,
 * the stored username and the subscription expiry from cached user info. It offers three buttons,
 * each with the same ButtonFocusListener setup. Each button also gets an
 * ErrorActivityClickListener whose mode tells login, exit and retry apart (0, 1 and 2), and the
 * click actions are handled by that listener.
 */
package com.example.unitv.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.ErrorActivityClickListener
import app.focus.ButtonFocusListener
import com.example.unitv.R
import com.example.unitv.models.UserInfo
import com.example.unitv.utils.CacheManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ErrorActivity : AppCompatActivity() {

    lateinit var txtMessage: TextView
    lateinit var txtUsuarioLogado: TextView
    lateinit var txtVencimento: TextView
    lateinit var btnLogin: Button
    lateinit var btnExit: Button
    lateinit var btnRetry: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_error)
        // Added after the layout is set, so the screen does not dim or sleep while this message
        // waits for input.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // ---------------- Inicialização dos componentes ----------------
        txtMessage = findViewById(R.id.txtMessage)
        txtUsuarioLogado = findViewById(R.id.txtUsuarioLogado)
        txtVencimento = findViewById(R.id.txtVencimento)
        btnLogin = findViewById(R.id.BtnLogin)
        btnExit = findViewById(R.id.BtnSair)
        btnRetry = findViewById(R.id.BtnTentarNovamente)

        // Mensagem personalizada
        txtMessage.text = "Problema ao carregar o conteúdo. Verifique sua lista ou entre em contato com o suporte."

        val prefUsuario = getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        // A missing username falls back to Desconhecido, so the label never shows null.
        val username = prefUsuario.getString("username", "Desconhecido")
        txtUsuarioLogado.text = "Acesso: $username"

        // ---------------- Exibição da data de vencimento ----------------
        val userInfo: UserInfo? = CacheManager.loadUserInfo(this)
        // exp_date is treated as seconds; a null user info and a null field both leave expDate
        // null.
        val expDate: Long? = userInfo?.exp_date

        // Zero or negative values count as no expiry date and show N/A.
        if (expDate != null && expDate > 0L) {
            // Seconds are converted to milliseconds for Date, e.g. 86400 becomes 86400000, then
            // formatted as day/month/year in the device locale.
            val date = Date(expDate * 1000)
            val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val dataFormatada = formatter.format(date)
            txtVencimento.text = "Expiração: $dataFormatada"
        } else {
            txtVencimento.text = "Expiração: N/A"
        }

        // ---------------- Foco dos botões ----------------
        btnLogin.setOnFocusChangeListener(
            ButtonFocusListener(this, 3)
        )
        btnRetry.setOnFocusChangeListener(
            ButtonFocusListener(this, 3)
        )
        btnExit.setOnFocusChangeListener(
            ButtonFocusListener(this, 3)
        )

        // ---------------- Eventos de clique ----------------
        btnLogin.setOnClickListener(
            ErrorActivityClickListener(
                activity = this,
                mode = 0
            )
        )

        // Mode 1 is the exit button; login uses 0 and retry uses 2, and ErrorActivityClickListener
        // chooses the action by this value.
        btnExit.setOnClickListener(
            ErrorActivityClickListener(
                activity = this,
                mode = 1
            )
        )

        btnRetry.setOnClickListener(
            ErrorActivityClickListener(
                activity = this,
                mode = 2
            )
        )
    }
}
