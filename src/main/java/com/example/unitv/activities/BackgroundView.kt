package com.example.unitv.activities

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** Full-screen background image; DispatchRunnable kind 18 loads it (custom image by id, else the default). */
class BackgroundView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageView(context, attrs, 0) {

    val customBaseUrl = ""
    val defaultUrl = "https://media.example/img/background.jpg"
}
