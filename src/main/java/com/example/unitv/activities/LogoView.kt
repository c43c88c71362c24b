/*
 * Image view that loads a fixed logo URL with Glide, scaled FIT_CENTER, once its posted task runs
 * after construction. On detach it clears the Glide request, so a pending load does not land on a
 * detached view. Any exception from that clear is ignored.
 */
package com.example.unitv.activities

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import androidx.appcompat.widget.AppCompatImageView

class LogoView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageView(context, attrs, 0) {

    private val logoUrl = "https://media.example/img/logo.png"
    val customBaseUrl = ""
    val defaultUrl get() = logoUrl
    
    init {
        scaleType = ImageView.ScaleType.FIT_CENTER
        post {
            if (logoUrl.isNotEmpty()) {
                Glide.with(context)
                    .load(logoUrl)
                    .into(this)
            }
        }
    }

    override fun onDetachedFromWindow() {
        try {
            Glide.with(context).clear(this)
        } catch (e: Exception) {
            // Ignore
        }
        super.onDetachedFromWindow()
    }
}
