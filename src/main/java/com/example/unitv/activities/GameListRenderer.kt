/*
 * Builds one row view per match in the activity's game list and appends the rows to the activity's
 * games container, after removing the rows already there. The matches are sorted with a comparator
 * first. Each row then reads team names, logos, scores, status and channel names with fallbacks:
 * the nested times object first, then the flat fields, then fixed defaults. The status text picks
 * one of four styles, and the style decides whether the score or the upcoming layout shows. An
 * exception on one match is logged and skips only that row, and if no rows end up in the container
 * the activity shows an empty message.
 */
package com.example.unitv.activities

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.unitv.R
import app.tasks2.MatchClickListener
import com.squareup.picasso.Picasso
import app.order.ListComparator
import app.callbacks.FocusChangeStyler

internal class GameListRenderer(
    private val activity: MainActivity,
    private val games: List<MainActivity.JogoJson>
) {
    fun render() {
        // An empty list or a missing container returns before the container is cleared, so any
        // rows already shown stay on screen.
        if (games.isEmpty() || activity.gamesContainer == null) return
        activity.gamesContainer?.removeAllViews()
        // sortedWith returns a new list, so the order of the list passed in is unchanged.
        val sortedGames = games.sortedWith(ListComparator(6))

        sortedGames.forEach { jogo ->
            try {
                val row = LayoutInflater.from(activity).inflate(R.layout.item_game_row, activity.gamesContainer, false)

                // Each value tries the nested times entry, then the flat field, then a literal
                // default. For example, a null time1.nome with a flat time1 of "X" gives "X", and
                // both null gives "Time 1".
                val team1Name = jogo.times?.time1?.nome ?: jogo.time1 ?: "Time 1"
                val team2Name = jogo.times?.time2?.nome ?: jogo.time2 ?: "Time 2"
                val team1Logo = jogo.times?.time1?.img_url ?: jogo.img_time1_url ?: ""
                val team2Logo = jogo.times?.time2?.img_url ?: jogo.img_time2_url ?: ""
                val score1 = jogo.times?.time1?.placar ?: jogo.placar_time1 ?: "0"
                val score2 = jogo.times?.time2?.placar ?: jogo.placar_time2 ?: "0"
                // The status is upper-cased and trimmed once, so the exact matches below ignore
                // case and surrounding spaces. A null status becomes empty and falls to the else
                // branch.
                val statusRaw = jogo.status?.uppercase()?.trim() ?: ""
                val tagComp = row.findViewById<TextView>(R.id.card_tag_comp)
                val tagStatus = row.findViewById<TextView>(R.id.card_tag_status)
                val tagScore = row.findViewById<TextView>(R.id.card_tag_score)
                val layoutUpcoming = row.findViewById<TextView>(R.id.card_layout_upcoming)
                val txtTime = row.findViewById<TextView>(R.id.txt_time)
                val img1 = row.findViewById<ImageView>(R.id.img_time1)
                val img2 = row.findViewById<ImageView>(R.id.img_time2)
                val name1 = row.findViewById<TextView>(R.id.txt_name1)
                val name2 = row.findViewById<TextView>(R.id.txt_name2)
                val txtChannels = row.findViewById<TextView>(R.id.txt_1)
                val competicao = jogo.competicao ?: "FUTEBOL"
                tagComp.text = competicao
                name1.text = team1Name
                name2.text = team2Name
                txtTime.text = jogo.horario ?: ""
                // An empty logo URL skips the load, leaving the image view as the layout defines
                // it.
                if (team1Logo.length > 0) Picasso.get().load(team1Logo).into(img1)
                if (team2Logo.length > 0) Picasso.get().load(team2Logo).into(img2)
                // A new drawable is made for each row because each row sets its own color on it.
                val bg = GradientDrawable().apply {
                    cornerRadius = 8f
                }
                when {
                    // This check runs before the exact matches. Any status containing an
                    // apostrophe or "AO VIVO" counts as live, so "45'" shows "● AO VIVO • 45'"
                    // with the score.
                    statusRaw.contains("'") || statusRaw.contains("AO VIVO") -> {
                        tagStatus.text = "● AO VIVO • $statusRaw"
                        tagStatus.setTextColor(Color.BLACK)
                        bg.setColor(Color.parseColor("#00FF88"))
                        layoutUpcoming.visibility = View.GONE
                        tagScore.visibility = View.VISIBLE
                        tagScore.text = "$score1  -  $score2"
                    }
                    statusRaw == "INT" -> {
                        tagStatus.text = "INTERVALO"
                        tagStatus.setTextColor(Color.BLACK)
                        bg.setColor(Color.parseColor("#FFBB33"))
                        layoutUpcoming.visibility = View.GONE
                        tagScore.visibility = View.VISIBLE
                        tagScore.text = "$score1  -  $score2"
                    }
                    // Both spellings get the same finished style.
                    statusRaw == "FIM DE JOGO" || statusRaw == "ENCERRADO" -> {
                        tagStatus.text = "FIM"
                        tagStatus.setTextColor(Color.WHITE)
                        bg.setColor(Color.DKGRAY)
                        layoutUpcoming.visibility = View.GONE
                        tagScore.visibility = View.VISIBLE
                        tagScore.text = "$score1  -  $score2"
                    }
                    else -> {
                        // Every other status, empty included, is styled as upcoming. It shows the
                        // raw text, or "EM BREVE" when empty, and swaps the score for the upcoming
                        // layout.
                        tagStatus.text = statusRaw.ifEmpty { "EM BREVE" }
                        tagStatus.setTextColor(Color.BLACK)
                        bg.setColor(Color.parseColor("#F39C12"))
                        layoutUpcoming.visibility = View.VISIBLE
                        tagScore.visibility = View.GONE
                    }
                }
                tagStatus.background = bg
                // Channel names are trimmed and blank or null names are dropped, so names " A ", "
                // " and null give just "A". A null channel list gives "Consulte lista".
                val listaCanais = jogo.canais?.mapNotNull { canal ->
                    canal.nome?.trim()?.takeIf { nome -> nome.isNotEmpty() }
                } ?: emptyList()
                txtChannels.text = if (listaCanais.isNotEmpty()) {
                    listaCanais.joinToString(" • ")
                } else {
                    "Consulte lista"
                }
                // The click handler gets the resolved display names, so it sees the same fallbacks
                // as the row.
                row.setOnClickListener(MatchClickListener(jogo, activity, team1Name, team2Name, 1))
                row.onFocusChangeListener = FocusChangeStyler(0)

                activity.gamesContainer?.addView(row)
            } catch (e: Exception) {
                // Catching inside the loop means one malformed match drops only its own row.
                Log.e("MainActivity", "Erro render jogo: ${e.message}")
            }
        }

        // This also covers the case where every row failed. An empty input list never reaches this
        // point because of the early return.
        if (activity.gamesContainer?.childCount == 0) {
            activity.showEmptyMessage("Sem jogos agora")
        }
    }
}
