package app.sort

import app.browse.FilmesFragment
import com.example.unitv.activities.CanaisJogosActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.VodStream
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import java.util.Comparator

/**
 * Comparator dos botões de um MaterialButtonToggleGroup e das listas de streams: por nome,
 * por palavras-chave, por Qualidade (4K/FHD, HD) e por Data de entrada.
 */
class StreamComparator(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Comparator<Any> {
    /**
     * The kind picks the ordering, and the type that target must have depends on it. A mismatched
     * pair throws ClassCastException.
     */
    override fun compare(a: Any, b: Any): Int =
        when (kind) {
        // Buttons are sorted by isChecked. Unpressed ones come before pressed ones, since false sorts
        // before true. Position in the group breaks any remaining tie.
        0 -> compareBy<MaterialButton> { it.isChecked }
            .thenBy { it.isPressed }
            .thenBy { (target as MaterialButtonToggleGroup).indexOfChild(it) }
            .compare(a as MaterialButton, b as MaterialButton)

        // Ordem decrescente da chave calculada pela activity a partir do nome.
        1 -> {
            val activity = target as CanaisJogosActivity
            a as LiveStream
            b as LiveStream
            // b's key is passed first, so larger keys come first.
            compareValues(
                CanaisJogosActivity.sortKey(activity, b.name),
                CanaisJogosActivity.sortKey(activity, a.name),
            )
        }

        // Nomes com mais palavras-chave da lista primeiro.
        2 -> {
            val keywords = target as ArrayList<*>
            a as LiveStream
            b as LiveStream
            // This counts how many list entries occur in the lowercased name, so the entries must
            // be lowercase to ever match. With ["fla", "flu"], "Fla x Flu" scores 2 and sorts
            // before a name scoring 1.
            compareValues(
                keywords.count {
                    b.name.lowercase().contains(it as String)
                },
                keywords.count {
                    a.name.lowercase().contains(it as String)
                },
            )
        }

        // Desempate: nomes com 4K ou FHD primeiro.
        3 -> {
            // Kinds 3 and 4 wrap another comparator and only act when it returns 0. The wrapped
            // result is kept otherwise.
            val comparator = target as StreamComparator
            val diff = comparator.compare(a, b)

            if (diff == 0) {
                a as LiveStream
                b as LiveStream
                val primeiro = b.name.uppercase().contains("4K") ||
                    b.name.uppercase().contains("FHD")
                val segundo = a.name.uppercase().contains("4K") ||
                    a.name.uppercase().contains("FHD")
                // true sorts above false, and b is passed first, so names with 4K or FHD come
                // before names without.
                compareValues(primeiro, segundo)
            } else diff
        }

        // Desempate: nomes com HD primeiro.
        4 -> {
            val baseline = target as StreamComparator
            val diff = baseline.compare(a, b)

            if (diff == 0) {
                a as LiveStream
                b as LiveStream
                // Here "FHD" also counts as HD, since it contains "HD".
                compareValues(b.name.uppercase().contains("HD"), a.name.uppercase().contains("HD"))
            } else diff
        }

        // Ordem decrescente da Data de entrada.
        else -> {
            b as VodStream
            a as VodStream
            target as FilmesFragment
            // Values from parseAdded are compared with b first, so the newest come first. Target
            // is only cast here and is otherwise unused.
            compareValues(FilmesFragment.parseAdded(b.added), FilmesFragment.parseAdded(a.added))
        }
    }
}
