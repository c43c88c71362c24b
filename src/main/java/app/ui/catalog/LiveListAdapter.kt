/*
 * Drives three kinds of list from one adapter. Mode 0 shows logical channels, mode 1 shows
 * individual live streams, and mode 2 shows season labels given as strings. The constructor fixes
 * the mode, the click callback and, for modes 0 and 1, stable ids. Binding casts items and holders
 * by mode, and marks the row at selectedPosition as selected. setItems diffs new lists through
 * ListDiffCallback and keeps the selection on the same channel or stream. selectPosition moves the
 * highlight and reports the chosen item. A "fav_changed" payload refreshes only the favorite
 * badge.
 */
package app.ui.catalog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CallbackLambda
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.FavoritesManager

class LiveListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 0 means LogicalChannel rows, 1 means LiveStream rows and 2 means String season rows.
     */
    private val mode: Int
    var items: List<Any> = emptyList()
        private set
    /**
     * Holds a (LogicalChannel) -> Unit in mode 0, a (LiveStream) -> Unit in mode 1 and a
     * CallbackLambda in mode 2. Callers cast it to the type they expect.
     */
    val clickListener: Any
    /**
     * Index of the highlighted row. The initializer's 0 survives only in mode 2, because the other
     * constructors reset it to NO_POSITION, so the first season row starts out selected.
     */
    var selectedPosition: Int = 0

    constructor(onChannelClick: (LogicalChannel) -> Unit) {
        mode = 0
        this.clickListener = onChannelClick
        selectedPosition = RecyclerView.NO_POSITION
        // Stable ids come from getItemId, which keys channels by displayName hash and streams by
        // streamId.
        setHasStableIds(true)
    }

    /** Mode 1 (LiveStream rows); [streamMode] only tells this constructor apart from mode 0's on the JVM. */
    constructor(onStreamClicked: (LiveStream) -> Unit, @Suppress("UNUSED_PARAMETER") streamMode: Int) {
        mode = 1
        this.clickListener = onStreamClicked
        selectedPosition = RecyclerView.NO_POSITION
        setHasStableIds(true)
    }

    /**
     * Mode 2 takes its items up front and does not enable stable ids. Binding casts each item to
     * String.
     */
    constructor(items: List<Any>, clickListener: CallbackLambda) {
        this.mode = 2
        this.items = items
        this.clickListener = clickListener
    }

    companion object {
        @JvmStatic
        fun selectPosition(position: Int, adapter: LiveListAdapter) {
            if (position != RecyclerView.NO_POSITION) {
                val previousPosition = adapter.selectedPosition
                adapter.selectedPosition = position

                adapter.notifyItemRangeChanged(previousPosition, 1)
                adapter.notifyItemRangeChanged(adapter.selectedPosition, 1)

                val selectedItem = adapter.items[position]
                (adapter.clickListener as CallbackLambda).invoke(selectedItem)
            }
        }
    }

    /**
     * All three modes report the current list size.
     */
    override fun getItemCount(): Int =
        when (mode) {
            0 -> items.size
            1 -> items.size
            else -> items.size
        }

    override fun getItemId(position: Int): Long =
        when (mode) {
            // The id is derived from the same displayName key that ListDiffCallback uses for
            // identity in mode 0.
            0 -> (items[position] as LogicalChannel).displayName.hashCode().toLong()
            1 -> (items[position] as LiveStream).streamId.toLong()
            else -> super.getItemId(position)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val channelHolder = holder as ChannelViewHolder
                val logical = items.get(position) as LogicalChannel
                // Only the first stream supplies the subtitle and logo. A channel with no streams
                // gets an empty subtitle and the placeholder icon.
                val stream = logical.streams.firstOrNull()

                channelHolder.title.text = logical.displayName
                channelHolder.subtitle.text = stream?.let { "Categoria ID: ${it.categoryId}" } ?: ""

                val logoUrl = stream?.streamIcon
                val icon = channelHolder.icon
                val row = channelHolder.itemView
                if (!logoUrl.isNullOrBlank()) {
                    Glide.with(row.context)
                        .load(logoUrl)
                        .into(icon)
                } else {
                    icon.setImageResource(R.drawable.ic_tv_placeholder)
                }
                // Recomputed on every bind, so the highlight follows selectedPosition after
                // selectPosition or setItems triggers a rebind.
                row.isSelected = position == selectedPosition
                // The listener is replaced on each bind, so it always holds the holder currently
                // showing this row.
                row.onFocusChangeListener = ItemFocusListener(0, this, channelHolder)

                // Badge de favorito: aparece se QUALQUER variante do canal está nos favoritos
                channelHolder.favoriteIcon?.let { icon ->
                    val ctx = channelHolder.itemView.context
                    // Each stream id is checked as text, and the check stops at the first favorite
                    // found.
                    val isFav = logical.streams.any {
                        FavoritesManager.isLiveFavorite(ctx, it.streamId.toString())
                    }
                    icon.visibility = if (isFav) View.VISIBLE else View.GONE
                    icon.contentDescription = if (isFav) "Canal favorito" else "Canal não favorito"
                }
            }

            1 -> {
                val streamHolder = holder as LiveStreamViewHolder
                val item = items.get(position) as LiveStream

                streamHolder.title.text = item.name
                streamHolder.subtitle.text = "Categoria ID: ${item.categoryId}"

                val logoUrl = item.streamIcon
                val icon = streamHolder.icon
                val row = streamHolder.itemView
                if (!logoUrl.isNullOrBlank()) {
                    Glide.with(row.context)
                        .load(item.streamIcon)
                        .into(icon)
                } else {
                    icon.setImageResource(R.drawable.ic_tv_placeholder)
                }
                row.isSelected = position == selectedPosition
                // Same focus wiring as mode 0, but with code 1 and the stream holder.
                row.onFocusChangeListener = ItemFocusListener(1, this, streamHolder)

                // Badge de favorito: aparece se este stream está nos favoritos
                val favoriteIcon = streamHolder.favoriteIcon
                if (favoriteIcon != null) {
                    val ctx = row.context
                    // Unlike mode 0, only this stream's own id decides the badge.
                    val isFav = FavoritesManager.isLiveFavorite(ctx, item.streamId.toString())
                    favoriteIcon.visibility = if (isFav) View.VISIBLE else View.GONE
                    favoriteIcon.contentDescription = if (isFav) "Canal favorito" else "Canal não favorito"
                }
            }

            else -> {
                val seasonHolder = holder as TextViewHolder
                val text = items.get(position) as String
                // For example, the item "2" is shown as "Temp. 2".
                seasonHolder.titleView.text = "Temp. $text"

                val row = seasonHolder.itemView
                row.isSelected = position == selectedPosition
                // The listener captures the position at bind time together with this adapter.
                row.onFocusChangeListener = SeasonFocusListener(position, this)
            }
        }
    }

    /**
     * Handles partial updates. A "fav_changed" payload in modes 0 and 1 touches only the badge. An
     * empty or different payload list falls through to a full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        when (mode) {
            0 -> {
                // Atualização parcial: só o badge de favorito (não rebind completo)
                if (payloads.contains("fav_changed")) {
                    val channelHolder = holder as ChannelViewHolder
                    val logical = items.get(position) as LogicalChannel
                    channelHolder.favoriteIcon?.let { icon ->
                        val ctx = channelHolder.itemView.context
                        // The same any-variant rule as the full bind, so the badge agrees with it.
                        val isFav = logical.streams.any {
                            FavoritesManager.isLiveFavorite(ctx, it.streamId.toString())
                        }
                        icon.visibility = if (isFav) View.VISIBLE else View.GONE
                    }
                } else {
                    onBindViewHolder(holder, position)
                }
            }
            1 -> {
                if (payloads.contains("fav_changed")) {
                    val streamHolder = holder as LiveStreamViewHolder
                    val item = items.get(position) as LiveStream
                    val icon = streamHolder.favoriteIcon
                    if (icon != null) {
                        val ctx = streamHolder.itemView.context
                        val isFav = FavoritesManager.isLiveFavorite(ctx, item.streamId.toString())
                        icon.visibility = if (isFav) View.VISIBLE else View.GONE
                    }
                } else {
                    onBindViewHolder(holder, position)
                }
            }
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * viewType is ignored. Modes 0 and 1 inflate the same item_channel layout into different
     * holder types, and mode 2 uses item_channel_card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (mode) {
            0 -> {
                val row = LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)
                row.isFocusable = true
                row.isFocusableInTouchMode = true
                ChannelViewHolder(this, row)
            }
            1 -> {
                val row = LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)
                row.isFocusable = true
                row.isFocusableInTouchMode = true
                LiveStreamViewHolder(this, row)
            }
            else -> {
                val row = LayoutInflater.from(parent.context).inflate(R.layout.item_channel_card, parent, false)
                TextViewHolder(this, row)
            }
        }

    /**
     * Replaces the list, animates the changes and keeps the selection on the same entity. For
     * example, if "News" was selected at index 3 and sits at index 1 in the new list,
     * selectedPosition becomes 1. If it is gone, selectedPosition becomes NO_POSITION.
     */
    fun setItems(newItems: List<Any>) {
        when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val oldSelectedItem = (items as List<LogicalChannel>).getOrNull(selectedPosition)
                val selectedDisplayName = oldSelectedItem?.displayName

                @Suppress("UNCHECKED_CAST")
                val diffResult = DiffUtil.calculateDiff(ListDiffCallback(this, newItems as List<LogicalChannel>, 0))
                items = newItems
                selectedPosition = RecyclerView.NO_POSITION

                if (selectedDisplayName != null) {
                    val newIndex = newItems.indexOfFirst { it.displayName == selectedDisplayName }
                    if (newIndex >= 0) selectedPosition = newIndex
                }
                // Dispatched last, after items and selectedPosition are updated, so the rows it
                // rebinds read the new state.
                diffResult.dispatchUpdatesTo(this)
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val oldSelectedItem = (items as List<LiveStream>).getOrNull(selectedPosition)
                // Same steps as mode 0, but the selection is tracked by streamId.
                val selectedStreamId = oldSelectedItem?.streamId

                @Suppress("UNCHECKED_CAST")
                val diffResult = DiffUtil.calculateDiff(ListDiffCallback(this, newItems as List<LiveStream>, 1))
                items = newItems
                selectedPosition = RecyclerView.NO_POSITION

                if (selectedStreamId != null) {
                    val newIndex = newItems.indexOfFirst { it.streamId == selectedStreamId }
                    if (newIndex >= 0) selectedPosition = newIndex
                }
                diffResult.dispatchUpdatesTo(this)
            }
        }
    }
}
