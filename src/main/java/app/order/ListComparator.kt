package app.order

import android.view.View
import app.ui.catalog.CategoryItem
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.Episode
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LogicalChannel
import com.example.unitv.models.VodCategory
import java.util.Comparator
import java.util.Locale
import java.util.regex.Pattern

/**
 * Comparadores de ordenação de itens, vistas, canais, jogos, categorias, episódios e números.
 */
class ListComparator(@JvmField val kind: Int) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int = when (kind) {
        // Ordena vistas pelo topo.
        3 -> (a as View).top - (b as View).top

        // Ordena canais lógicos em ordem alfabética.
        5 -> (a as LogicalChannel).displayName.lowercase(Locale.getDefault())
            .compareTo((b as LogicalChannel).displayName.lowercase(Locale.getDefault()))

        // Ordena os jogos pelo estado.
        6 -> {
            a as MainActivity.JogoJson
            b as MainActivity.JogoJson
            val statusA = a.status?.uppercase(Locale.ROOT).orEmpty()
            val statusB = b.status?.uppercase(Locale.ROOT).orEmpty()
            // Ascending rank: a status containing an apostrophe is 1, "INT" is 2, any other value
            // is 3, and the three finished values are 4. A null status becomes "" and ranks 3.
            fun rank(s: String) = when {
                s.contains("'") -> 1
                s == "INT" -> 2
                s == "FIM DE JOGO" || s == "ADIADO" || s == "ENCERRADO" -> 4
                else -> 3
            }
            val rankA = rank(statusA)
            val rankB = rank(statusB)
            rankA.compareTo(rankB)
        }

        // Ordena os canais lógicos em ordem alfabética, sem diferenciar maiúsculas.
        7 -> String.CASE_INSENSITIVE_ORDER.compare(
            (a as LogicalChannel).displayName,
            (b as LogicalChannel).displayName,
        )

        // Ordena as categorias ao vivo alfabeticamente, só por letras e espaços.
        8 -> {
            a as LiveCategory
            b as LiveCategory
            // After uppercasing, everything except A-Z and spaces is stripped, so digits and
            // accented letters are dropped. For example, "Ação 2" becomes "AO". Names that differ
            // only in those characters tie.
            val nameA = Pattern.compile("[^A-Z ]")
                .matcher(a.categoryName.uppercase(Locale.getDefault())).replaceAll("")
                .trim()
            val nameB = Pattern.compile("[^A-Z ]")
                .matcher(b.categoryName.uppercase(Locale.getDefault())).replaceAll("")
                .trim()
            nameA.compareTo(nameB)
        }

        // Ordena as categorias de VOD em ordem alfabética.
        9 -> (a as VodCategory).categoryName.lowercase(Locale.ROOT)
            .compareTo((b as VodCategory).categoryName.lowercase(Locale.ROOT))

        // Ordena as categorias de VOD em ordem alfabética inversa.
        10 -> (b as VodCategory).categoryName.lowercase(Locale.ROOT)
            .compareTo((a as VodCategory).categoryName.lowercase(Locale.ROOT))

        // Ordena os episódios pelo número.
        11 -> compareValues((a as Episode).episodeNum, (b as Episode).episodeNum)

        // Ordena textos numericamente; textos inválidos contam como 0.
        12 -> ((a as String).toIntOrNull() ?: 0).compareTo(
            (b as String).toIntOrNull() ?: 0,
        )

        // Ordena os pares pelo valor Long, do maior para o menor.
        13 -> compareValues(
            (b as Map.Entry<*, *>).value as Long?,
            (a as Map.Entry<*, *>).value as Long?,
        )

        // Ordena as categorias alfabeticamente.
        14 -> (a as CategoryItem).categoryName.lowercase(Locale.ROOT)
            .compareTo((b as CategoryItem).categoryName.lowercase(Locale.ROOT))

        // Ordena as categorias em ordem alfabética inversa.
        else -> (b as CategoryItem).categoryName.lowercase(Locale.ROOT)
            .compareTo((a as CategoryItem).categoryName.lowercase(Locale.ROOT))
    }
}
