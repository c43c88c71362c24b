/*
 * Handles clicks on the live channel screen's buttons for a ChannelListFragment, with each
 * listener instance bound to one behaviour by its action number. The favorite toggle resolves the
 * selected channel from the channel adapter and picks a stream id. It flips that id's membership
 * in the favorite set read through FavoritesManager and writes the set back as JSON to shared
 * preferences. It then refreshes the selected row and, in favorites mode, rebuilds the list and
 * scrolls back to the channel. The other actions move focus to the category list or open the
 * channels, movies or series activities.
 */
package app.browse

import android.content.Context
import android.view.View
import android.widget.Toast
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.SeriesActivity
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.FavoritesManager

class LiveTabClickListener(
    private val action: Int,
    private val fragment: ChannelListFragment
) : View.OnClickListener {

    override fun onClick(v: View) {

        when (action) {

            0 -> {

                // selectedPosition is -1 when no row is selected; getOrNull also yields null for a
                // position past the end of items, while an item that is not a LogicalChannel fails
                // the cast.
                val selectedPos = fragment.channelAdapter.selectedPosition

                val currentChannel =
                    if (selectedPos != -1)
                        fragment.channelAdapter.items.getOrNull(selectedPos) as LogicalChannel?
                    else null

                if (currentChannel == null) {

                    Toast.makeText(
                        fragment.requireContext(),
                        "Selecione um canal primeiro.",
                        Toast.LENGTH_SHORT
                    ).show()

                    // Focus is moved to the channel list so the user can pick a channel.
                    fragment.binding.channelList.requestFocus()

                } else {

                    // The favorite key comes from the stream playing now when its normalized name
                    // matches the channel ignoring case, otherwise from the channel's first
                    // stream; a null currentStream makes the comparison false, and a channel with
                    // no streams yields null so nothing changes.
                    val stream =
                        if (fragment.currentStream
                                ?.name
                                ?.normalize()
                                .equals(currentChannel.displayName, true)
                        )
                            fragment.currentStream
                        else
                            currentChannel.streams.firstOrNull()

                    if (stream != null) {

                        val context = fragment.requireContext()

                        // Favorites are keyed by the stream id as text, so channels resolving to
                        // the same stream id share one favorite entry.
                        val id = stream.streamId.toString()

                        if (FavoritesManager.isLiveFavorite(context, id)) {

                            // The stored set is copied into a mutable set, changed, and written
                            // back whole.
                            val favoritos =
                                FavoritesManager.getFavoriteLiveIds(context).toMutableSet()

                            favoritos.remove(id)

                            // apply updates the preferences in memory at once and writes to disk
                            // in the background; file AppFavorites, key favoriteLive, holds the id
                            // set serialized by gson.
                            context.getSharedPreferences(
                                "AppFavorites",
                                Context.MODE_PRIVATE
                            ).edit()
                                .putString(
                                    "favoriteLive",
                                    FavoritesManager.gson.toJson(favoritos)
                                )
                                .apply()

                            Toast.makeText(
                                context,
                                "Removido dos favoritos: ${currentChannel.displayName}",
                                Toast.LENGTH_SHORT
                            ).show()

                        } else {

                            val favoritos =
                                FavoritesManager.getFavoriteLiveIds(context).toMutableSet()

                            // Adding an id that is already present leaves the set unchanged.
                            favoritos.add(id)

                            context.getSharedPreferences(
                                "AppFavorites",
                                Context.MODE_PRIVATE
                            ).edit()
                                .putString(
                                    "favoriteLive",
                                    FavoritesManager.gson.toJson(favoritos)
                                )
                                .apply()

                            Toast.makeText(
                                context,
                                "Adicionado aos favoritos: ${currentChannel.displayName}",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        // Only the selected row is rebound, with the fav_changed payload so the
                        // adapter can update that row partially instead of rebinding it fully.
                        fragment.channelAdapter.selectedPosition
                            .takeIf { it != -1 }
                            ?.let {

                                fragment.channelAdapter.notifyItemRangeChanged(
                                    it,
                                    1,
                                    "fav_changed"
                                )
                            }

                        // In favorites mode the list is rebuilt from the full live list, so a
                        // removed channel can drop out and positions can shift.
                        if (fragment.favoritesMode) {

                            fragment.updateChannels(
                                AppSessionStore.liveStreams
                                    .takeIf { it.isNotEmpty() }
                                    ?: fragment.canaisViewModel().channels.value
                                    ?: emptyList()
                            )

                            // The channel is found again by displayName ignoring case; when it has
                            // just left the favorites list no item matches, and -1 is passed to
                            // the scroll runnable unchanged.
                            val novoIndice =
                                fragment.channelAdapter.items
                                    .indexOfFirst {
                                        (it as LogicalChannel).displayName
                                            .equals(currentChannel.displayName, true)
                                    }

                            fragment.binding.channelList.post(
                                ScrollToPositionRunnable(novoIndice, fragment)
                            )
                        }
                    }
                }
            }

            1 -> {

                // Switches to channel mode and moves focus to the category list.
                fragment.listMode = ListMode.CHANNELS
                fragment.binding.categoryList.requestFocus()
            }

            2 -> {

                // Actions 2 and 3 and every other number open the channels, movies and series
                // activities respectively, without finishing the current screen.
                val context = fragment.requireContext()

                fragment.startActivity(
                    android.content.Intent(context, CanaisActivity::class.java)
                )
            }

            3 -> {

                val context = fragment.requireContext()

                fragment.startActivity(
                    android.content.Intent(context, FilmesActivity::class.java)
                )
            }

            else -> {

                val context = fragment.requireContext()

                fragment.startActivity(
                    android.content.Intent(context, SeriesActivity::class.java)
                )
            }
        }
    }
}
