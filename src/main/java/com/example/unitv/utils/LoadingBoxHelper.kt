/*
 * Inserts a styled TextView as a loading banner just above a RecyclerView in the same parent, and
 * wraps it in a LoadingIndicator that is returned to the caller. The banner is tagged with the
 * RecyclerView's id, so a later call finds and reuses it instead of adding a second one. The
 * banner is created hidden, and nothing here makes it visible. A separate helper runs a status
 * callback and then logs the status.
 */
package com.example.unitv.utils

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import loading.LoadingIndicator

object LoadingBoxHelper {
    @Volatile
    var warmedUp = false

    /**
     * Executa [action] com [status], ignorando exceções, e registra o STATUS no log.
     */
    fun invokeAndLogStatus(action: (String) -> Unit, status: String) {
        // Exceptions thrown by action are swallowed, so the log line below still runs when the
        // callback fails.
        try {
            action.invoke(status)
        } catch (_: Exception) {
        }
        Log.d("SessionWarmup", "STATUS: $status")
    }

    /**
     * Cria ou reutiliza uma caixa de carregamento acima do [recyclerView] e retorna o indicador controlado por ela.
     */
    fun attachLoadingBox(view: View, recyclerView: RecyclerView): LoadingIndicator? {
        // Without a ViewGroup parent there is nowhere to insert the banner, so null is returned.
        val parentLayout = recyclerView.parent as? ViewGroup ?: return null
        // The tag ties the banner to this RecyclerView's id; for example, id 42 gives
        // "loading_box_for_recycler_42".
        val loadingTag = "loading_box_for_recycler_" + recyclerView.getId()
        var existingBox = parentLayout.findViewWithTag<View?>(loadingTag) as? TextView
        if (existingBox != null) {
            existingBox.setText("Aguarde, carregando conteúdos...")
            return LoadingIndicator(view, existingBox, 18, recyclerView)
        }

        // The sizes below are dp values turned into px with density; at density 2.0 the 42 dp
        // minimum height becomes 84 px.
        val density = view.getContext().getResources().getDisplayMetrics().density
        val strokeColor = Color.parseColor("#CCFF0000")
        val backgroundColor = Color.parseColor("#D9101010")
        val textView = TextView(view.getContext())
        textView.setTag(loadingTag)
        textView.setText("Aguarde, carregando conteúdos...")
        textView.setVisibility(View.GONE)
        textView.setFocusable(false)
        textView.setClickable(false)
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(14.0f)
        textView.setGravity(Gravity.CENTER_VERTICAL)
        textView.setMinHeight((42.0f * density).toInt())
        val paddingHorizontal = (14.0f * density).toInt()
        val paddingVertical = (10.0f * density).toInt()
        textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

        val background = GradientDrawable()
        background.setShape(GradientDrawable.RECTANGLE)
        background.setCornerRadius(10.0f * density)
        background.setColor(backgroundColor)
        val strokeWidth = (1.5f * density).toInt()
        // The stroke is raised to at least 1 px, so a low density still draws a border; for
        // example, density 0.5 gives 1.5 × 0.5 = 0.75, which truncates to 0.
        background.setStroke(if (strokeWidth < 1) 1 else strokeWidth, strokeColor)
        textView.setBackground(background)

        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val horizontalMargin = (8.0f * density).toInt()
        params.setMargins(
            horizontalMargin,
            (4.0f * density).toInt(),
            horizontalMargin,
            (6.0f * density).toInt()
        )
        textView.setLayoutParams(params)

        // Inserting at the RecyclerView's index pushes the list down by one and places the banner
        // directly above it; if the list is not found (-1), the banner is added last.
        val recyclerIndex = parentLayout.indexOfChild(recyclerView)
        parentLayout.addView(
            textView,
            if (recyclerIndex < 0) parentLayout.getChildCount() else recyclerIndex
        )
        return LoadingIndicator(view, textView, 18, recyclerView)
    }
}

/** The status sink of the warm-up and the download: shows [status] and logs it. */
fun ((String) -> Unit).invokeAndLogStatus(status: String) = LoadingBoxHelper.invokeAndLogStatus(this, status)
