/*
 * Finds the four login views once, at construction. inflate passes no parent, so the layout params
 * of the root tag are ignored.
 */
package com.example.unitv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.example.unitv.R

/** View binding of activity_login (written out: the build has no view-binding generator). */
class ActivityLoginBinding(val root: View) {
    val etUsername: EditText = root.findViewById(R.id.etUsername)
    val etPassword: EditText = root.findViewById(R.id.etPassword)
    val etCustomId: EditText = root.findViewById(R.id.etCustomId)
    val btnLogin: Button = root.findViewById(R.id.btnLogin)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false))
    }
}
