/*
 * Sorts VodStream or Series items by rating, choosing the type from kind; each side's rating comes
 * from rating5Based or, when that is null, from MainActivity.parseRating on the raw rating.
 */
package app.callbacks;

import com.example.unitv.activities.MainActivity;
import com.example.unitv.models.Series;
import com.example.unitv.models.VodStream;

import java.util.Comparator;

/**
 * Comparador usado para ordenar conteúdos (VodStream ou Series)
 * com base em suas avaliações, da maior para a menor.
 * <p>
 * Ele tenta primeiro usar rating5Based; se estiver nulo, recorre ao campo rating.
 */
public final class RatingComparator implements Comparator {

    public final int kind;
    public final MainActivity activity;

    /**
     * The activity is used only as the argument passed to parseRating.
     */
    public RatingComparator(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public int compare(Object first, Object second) {
        // Kind 0 casts both arguments to VodStream and every other kind casts them to Series, so a
        // list of the other type throws ClassCastException.
        switch (this.kind) {

            case 0: {
                VodStream secondVod = (VodStream) second;
                double ratingA = (secondVod.getRating5Based() != null)
                        ? secondVod.getRating5Based()
                        : MainActivity.parseRating(this.activity, secondVod.getRating());

                VodStream firstVod = (VodStream) first;
                double ratingB = (firstVod.getRating5Based() != null)
                        ? firstVod.getRating5Based()
                        : MainActivity.parseRating(this.activity, firstVod.getRating());

                // Comparing second against first reverses the natural order: with first at 3.0 and
                // second at 4.5, Double.compare(4.5, 3.0) is positive, so first sorts after
                // second.
                return Double.compare(ratingA, ratingB);
            }

            default: {
                Series secondSeries = (Series) second;
                double ratingA = (secondSeries.getRating5Based() != null)
                        ? secondSeries.getRating5Based()
                        : MainActivity.parseRating(this.activity, secondSeries.getRating());

                Series firstSeries = (Series) first;
                double ratingB = (firstSeries.getRating5Based() != null)
                        ? firstSeries.getRating5Based()
                        : MainActivity.parseRating(this.activity, firstSeries.getRating());

                return Double.compare(ratingA, ratingB);
            }
        }
    }


}
