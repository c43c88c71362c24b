/*
 * Feeds RecyclerView catalog screens from one adapter whose mode, fixed at construction, decides
 * how items are typed, which holder is inflated and how items, clickListener and extras are cast
 * when binding. Mode 0 is a grid of headers, VODs and series. Mode 1 is a list that interleaves
 * series and VOD wrappers and has stable IDs. Modes 2 and 3 show ranked top-ten series or VOD
 * cards. The item types a caller puts in items must match the mode. In mode 1 the list is filled
 * through updateItems; in the other modes callers assign items directly.
 */
package app.ui.catalog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.FocusChangeStyler
import app.callbacks.MainActivityCallback
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ClickActionHandler
import com.squareup.picasso.Picasso

/** A card's cover: the placeholder while loading and on error, cropped to the view, never scaled up. */
internal fun ImageView.loadCover(url: String) {
    Picasso.get().load(url).placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder).fit().centerCrop().onlyScaleDown().into(this)
}

class ContentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Display mode: 0 is the grid with headers, 1 the interleaved list, 2 the series top cards; 3,
     * or any other value, is bound as VOD top cards.
     */
    val mode: Int
    /**
     * Holds the types the mode expects: HeaderItem, VodStream or Series in mode 0, SeriesListItem
     * or VodListItem in mode 1, Series in mode 2, VodStream in mode 3.
     */
    var items: List<Any?>
    /**
     * Cast at bind time to what the mode needs: a MainActivityCallback in modes 2 and 3, the VOD
     * click handler in mode 0 and the series click handler in mode 1.
     */
    val clickListener: Function1<*, *>
    /**
     * Either the ten rank-number drawables, indexed by position in modes 2 and 3, or a second
     * click handler: series clicks in mode 0 and VOD clicks in mode 1.
     */
    val extras: Any?

    constructor(mainActivityCallback: MainActivityCallback) : super() {
        // Mode 2, ranked series cards; the same callback receives both clicks and key events.
        this.mode = 2
        this.items = emptyList()
        this.clickListener = mainActivityCallback
        this.extras = intArrayOf(R.drawable.ic_top_1, R.drawable.ic_top_2, R.drawable.ic_top_3, R.drawable.ic_top_4, R.drawable.ic_top_5, R.drawable.ic_top_6, R.drawable.ic_top_7, R.drawable.ic_top_8, R.drawable.ic_top_9, R.drawable.ic_top_10)
    }

    /**
     * The Byte argument is never read; it only gives this overload a distinct signature that
     * selects mode 3, ranked VOD cards.
     */
    constructor(mainActivityCallback: MainActivityCallback, vodCards: Byte) : super() {
        this.mode = 3
        this.items = emptyList()
        this.clickListener = mainActivityCallback
        this.extras = intArrayOf(R.drawable.ic_top_1, R.drawable.ic_top_2, R.drawable.ic_top_3, R.drawable.ic_top_4, R.drawable.ic_top_5, R.drawable.ic_top_6, R.drawable.ic_top_7, R.drawable.ic_top_8, R.drawable.ic_top_9, R.drawable.ic_top_10)
    }

    /**
     * Used for modes 0 and 1, where both arguments are click handlers; only mode 1 gets the
     * mutable list that updateItems needs.
     */
    constructor(clickListener: (Any?) -> Unit, extras: (Any?) -> Unit, mode: Int) : super() {
        this.mode = mode
        this.clickListener = clickListener
        this.extras = extras
        if (mode == 1) {
            this.items = ArrayList<Any?>()
            // RecyclerView refuses to change stable-ID mode once observers are registered, so it
            // is switched on here in the constructor, with getItemId supplying the IDs.
            setHasStableIds(true)
        } else {
            this.items = emptyList()
        }
    }

    override fun getItemCount(): Int = this.items.size

    override fun getItemId(position: Int): Long {
        if (this.mode != 1) {
            return super.getItemId(position)
        }
        val item = this.items.get(position)
        // Each ID packs the source id and its kind: series ids are shifted left with the low bit
        // set and VOD ids are shifted with it clear, so series 7 gets 15 and VOD 7 gets 14 and the
        // two never collide.
        return if (item is SeriesListItem) {
            (item.series.seriesId.toLong() shl 1 or 1L)
        } else {
            if (item !is VodListItem) {
                throw NoWhenBranchMatchedException()
            }
            ((item.vod.streamId.toLong()) shl 1)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Mode 0 returns 0, 1 or 2 for a header, VOD or series, and mode 1 returns 1 for a series
        // and 2 for a VOD; both throw on any other item. Modes 2 and 3 use the default single
        // type.
        if (this.mode != 0) {
            if (this.mode != 1) {
                return super.getItemViewType(position)
            }
            val item = this.items.get(position)
            return if (item is SeriesListItem) {
                1
            } else if (item is VodListItem) {
                2
            } else {
                throw NoWhenBranchMatchedException()
            }
        }
        val item = this.items.get(position)
        return if (item is HeaderItem) {
            0
        } else if (item is VodStream) {
            1
        } else if (item is Series) {
            2
        } else {
            throw IllegalArgumentException("Tipo de item desconhecido na posição $position")
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (this.mode) {
            0 -> when (holder.itemViewType) {
                0 -> {
                    (holder as HeaderViewHolder).titleView.text = (this.items.get(position) as HeaderItem).title
                }

                1 -> {
                    val vodStream: VodStream = this.items.get(position) as VodStream
                    // In the grid, VOD cells report clicks through clickListener, while the series
                    // cells below use extras.
                    val onClick = this.clickListener as (Any?) -> Unit
                    (holder as VodGridViewHolder).titleView.text = vodStream.name
                    ImageLoader.load(holder.coverView, vodStream.streamIcon)
                    val itemView = holder.itemView
                    itemView.setOnClickListener(View.OnClickListener { v: View? ->
                        onClick.invoke(
                            vodStream
                        )
                    })
                    // Only VOD cells in this grid are made focusable and get the focus styling and
                    // a key listener built from the holder and this position.
                    itemView.setFocusable(true)
                    itemView.setFocusableInTouchMode(true)
                    itemView.setOnFocusChangeListener(FocusChangeStyler(4))
                    itemView.setOnKeyListener(VodKeyListener(holder, position))
                }

                2 -> {
                    val series: Series = this.items.get(position) as Series
                    val onClick = this.extras as (Any?) -> Unit
                    (holder as SeriesGridViewHolder).titleView.text = series.name
                    ImageLoader.load(holder.coverView, series.cover)
                    holder.itemView.setOnClickListener(View.OnClickListener { v: View? ->
                        onClick.invoke(
                            series
                        )
                    })
                }
            }

            1 -> {
                val item: Any? = this.items.get(position)
                // Here the handlers swap roles: clickListener receives series and extras receives
                // VODs.
                if (item is SeriesListItem) {
                    (holder as SeriesViewHolder).bind(item.series, clickListener as (Series) -> Unit)
                } else if (item is VodListItem) {
                    (holder as VodStreamViewHolder).bind(item.vod, extras as (VodStream) -> Unit)
                } else throw NoWhenBranchMatchedException()
            }

            2 -> {
                val cardHolder = holder as SeriesCardHolder
                val serie: Series = this.items.get(position) as Series
                val numberDrawables = this.extras as IntArray
                val onClick = this.clickListener as MainActivityCallback
                // Positions past the tenth reuse the last drawable: position 12 is clamped to
                // index 9, ic_top_10.
                val index = position.coerceIn(0, 9)
                cardHolder.numberView.setImageResource(numberDrawables[index])
                // A rating that is null, blank after trimming or the text "null" in any case hides
                // the label; otherwise " 8.5 " is shown as "★ 8.5".
                val rating = serie.rating?.trim() ?: ""
                val ratingView = cardHolder.ratingView
                if (rating.length == 0 || rating.equals("null", ignoreCase = true)) {
                    ratingView.visibility = View.GONE
                } else {
                    ratingView.visibility = View.VISIBLE
                    ratingView.text = "\u2605 " + rating
                }
                // The cover gets the same blank and "null" checks, and a URL the loader rejects
                // with IllegalArgumentException falls back to the placeholder.
                val cover = (serie.cover ?: "").trim()
                val coverView = cardHolder.coverView
                if (cover.length == 0 || cover.equals("null", ignoreCase = true)) {
                    coverView.setImageResource(R.drawable.ic_placeholder)
                } else {
                    try {
                        coverView.loadCover(cover)
                    } catch (e: IllegalArgumentException) {
                        coverView.setImageResource(R.drawable.ic_placeholder)
                    }
                }
                val rootView = cardHolder.rootView
                // Listeners are replaced on every bind, so a recycled card acts on the series it
                // now shows, not the one it showed before.
                rootView.setOnClickListener(ClickActionHandler(5, onClick, serie))
                rootView.setOnKeyListener(ItemKeyListener(1, onClick, serie))
            }

            else -> {
                // Reached for mode 3 and any other mode not handled above; it mirrors the series
                // card but takes the cover from streamIcon.
                val cardHolder = holder as VodCardHolder
                val vod: VodStream = this.items.get(position) as VodStream
                val numberDrawables = this.extras as IntArray
                val onClick = this.clickListener as MainActivityCallback
                val index = position.coerceIn(0, 9)
                cardHolder.numberView.setImageResource(numberDrawables[index])
                val rating = vod.rating?.trim() ?: ""
                val ratingView = cardHolder.ratingView
                if (rating.length == 0 || rating.equals("null", ignoreCase = true)) {
                    ratingView.visibility = View.GONE
                } else {
                    ratingView.visibility = View.VISIBLE
                    ratingView.text = "\u2605 " + rating
                }
                val icon = (vod.streamIcon ?: "").trim()
                val coverView = cardHolder.coverView
                if (icon.length == 0 || icon.equals("null", ignoreCase = true)) {
                    coverView.setImageResource(R.drawable.ic_placeholder)
                } else {
                    try {
                        coverView.loadCover(icon)
                    } catch (e: IllegalArgumentException) {
                        coverView.setImageResource(R.drawable.ic_placeholder)
                    }
                }
                val rootView = cardHolder.rootView
                rootView.setOnClickListener(ClickActionHandler(6, onClick, vod))
                rootView.setOnKeyListener(ItemKeyListener(2, onClick, vod))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (this.mode) {
            0 -> return when (viewType) {
                0 -> HeaderViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_header, parent, false)
                )

                1 -> VodGridViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_vod_stream, parent, false)
                )

                2 -> SeriesGridViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_series_grid, parent, false)
                )

                else -> throw IllegalArgumentException("viewType inválido: $viewType")
            }

            // Only view type 1 inflates a series row; any other type, including 2, gets the VOD
            // row.
            1 -> {
                if (viewType == 1) {
                    val view: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_series, parent, false)
                    return SeriesViewHolder(view)
                }
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_vod_stream, parent, false)
                return VodStreamViewHolder(view)
            }

            // Both card modes inflate the same top-card layout and differ only in the holder
            // class.
            2 -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_top_card, parent, false)
                return SeriesCardHolder(view)
            }

            else -> {
                val inflater = LayoutInflater.from(parent.context);
                val view = inflater.inflate(R.layout.item_top_card, parent, false);
                return VodCardHolder(view)
            }

        }
    }

    /**
     * Intercala séries e VODs (começando por uma série) até o limite de 1000 itens.
     */
    fun updateItems(series: List<Any?>, vods: List<Any?>) {
        (this.items as ArrayList<Any?>).clear()
        // Requires mode 1, the only constructor path that makes items an ArrayList. Each input is
        // trimmed to the cap before merging.
        val maxItems = 1000
        var seriesList = series
        if (series.size > maxItems) {
            seriesList = series.take(maxItems)
        }
        var vodList = vods
        if (vods.size > maxItems) {
            vodList = vods.take(maxItems)
        }
        var vodIndex = 0
        var processVod = false
        var seriesIndex = 0
        // When one list runs out, the other fills every remaining turn, so 2 series and 5 VODs
        // give S, V, S, V, V, V, V; with 800 of each, the cap stops the loop after 500 pairs.
        while (seriesIndex < seriesList.size || vodIndex < vodList.size) {
            if ((this.items as ArrayList<Any?>).size >= maxItems) {
                break
            }
            if (processVod) {
                if (vodIndex < vodList.size) {
                    (this.items as ArrayList<Any?>).add(VodListItem(vodList.get(vodIndex) as VodStream))
                    vodIndex++
                } else if (seriesIndex < seriesList.size) {
                    (this.items as ArrayList<Any?>).add(SeriesListItem(seriesList.get(seriesIndex) as Series))
                    seriesIndex++
                }
            } else if (seriesIndex < seriesList.size) {
                (this.items as ArrayList<Any?>).add(SeriesListItem(seriesList.get(seriesIndex) as Series))
                seriesIndex++
            } else if (vodIndex < vodList.size) {
                (this.items as ArrayList<Any?>).add(VodListItem(vodList.get(vodIndex) as VodStream))
                vodIndex++
            }
            // The loop condition guarantees one list still has elements, so each pass adds exactly
            // one item and the turn flips after every item.
            processVod = !processVod
        }
        // The whole list is rebuilt, so a full refresh is signalled; stable IDs still let
        // RecyclerView match rows that stayed.
        notifyDataSetChanged()
    }
}
