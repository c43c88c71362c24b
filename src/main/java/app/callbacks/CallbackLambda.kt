/*
 * Routes the app's UI callbacks through one Function1 object. The kind given to the constructor
 * picks a branch, context is cast to the screen that owns the callback, and data carries the value
 * captured when the callback was built. Kind 0 returns a Boolean saying whether a live stream's
 * name matches a target string. Every other branch acts on its screen and returns Unit. The PIN
 * branches receive a Boolean verdict and act only when it is true, and every cast must fit the
 * kind or invoke throws ClassCastException.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.util.Log
import android.widget.Toast
import app.browse.ChannelListFragment
import app.browse.FilmesFragment
import app.browse.SearchFragment
import app.browse.SeriesDetailFragment
import app.ui.catalog.CategoryItem
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.activities.SearchActivity
import com.example.unitv.activities.SettingsActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.models.VodStream
import com.example.unitv.utils.FavoritesManager
import v2.VpnTunnelService

/** The search results' name for the PIN dialog's callback. */
typealias DeferredAction = CallbackLambda

class CallbackLambda(private val kind: Int, private val context: Any, private val data: Any) : Function1<Any, Any> {


    // 0: MainActivity stream name matcher
    // 1: PlayerActivity category picker
    // 2: SearchActivity PIN result for a VOD
    // 3: SettingsActivity DNS listener
    // 4: ChannelListFragment PIN result for a channel
    // 5: FilmesFragment PIN result for a VOD
    // 6: SearchFragment PIN result for a VOD
    // 7: SeriesDetailFragment season click
    public override fun invoke(arg: Any): Any {
        // Any kind other than 0 through 6, not only 7, falls to the season branch, and arg,
        // context and data are cast without checks in every branch.
        when (kind) {
            0 -> {
                val name = (arg as LiveStream).name
                val activity = context as MainActivity
                // Spaces are stripped after normalizing, so a name and a target that differ only
                // in spaces compare as equal strings.
                val normalized = MainActivity.normalizeName(name).replace(" ", "")
                val target = data as String
                val normalizedTarget = MainActivity.normalizeName(target).replace(" ", "")
                var matches = false
                // An empty name or target after stripping never matches, so matches stays false.
                if (normalized.length != 0 && normalizedTarget.length != 0) {
                    // The fast path matches when the normalized name contains the target, or when
                    // the name has at least 5 characters and lies inside the target. For example,
                    // name "abcdef" with target "abc" matches, but the 3-character name "abc"
                    // inside target "abcdef" does not.
                    if (!normalized.contains(normalizedTarget) && (normalized.length < 5 || !normalizedTarget.contains(normalized))) {
                        val tokens = activity.extractTokens(name)
                        val targetTokens = activity.extractTokens(target)
                        // If either side yields no tokens, the result is false. Otherwise a target
                        // token "news" (4 characters) is found inside a token "newsroom", while a
                        // shorter token such as "hd" must equal a token exactly.
                        if (!tokens.isEmpty() && !targetTokens.isEmpty()) {
                            // Every token of the target must equal or be contained in a token of the name
                            matches = targetTokens.all { targetToken ->
                                tokens.any { token ->
                                    token == targetToken || (targetToken.length >= 4 && token.contains(targetToken))
                                }
                            }
                        }
                    } else {
                        matches = true
                    }
                }
                return matches
            }
            1 -> {
                val categoria = arg as CategoryItem
                val activity = context as PlayerActivity
                val isFavorites = categoria.categoryId == activity.favoritesCategoryId
                val channels = data as List<LiveStream>
                // A category counts as favorites when its id matches or its name equals
                // favoritesCategoryName ignoring case, so a favorites category with a different id
                // still shows favorites.
                if (!isFavorites && !categoria.categoryName.equals(activity.favoritesCategoryName, ignoreCase = true)) {
                    // Other categories keep only the channels from data whose categoryId equals
                    // the picked one, which may leave an empty list.
                    val list = channels.filter { it.categoryId == categoria.categoryId }
                    activity.channelAdapter.setItems(list)
                } else {
                    val favorites = FavoritesManager.getFavoriteIds(activity)
                    // Stored favorites are compared as strings, so a stream with streamId 42 is
                    // kept only if the set holds "42".
                    val list = channels.filter { favorites.contains(it.streamId.toString()) }
                    activity.channelAdapter.setItems(list)
                }
                return Unit
            }
            2 -> {
                // A false PIN result is ignored here without any feedback.
                if (arg as Boolean) {
                    (context as SearchActivity).openVodPlayer(data as VodStream)
                }
                return Unit
            }
            3 -> {
                val dnsEscolhido = arg as String
                val activity = context as SettingsActivity
                val defaultDns = activity.defaultDns
                // Choosing the default DNS turns the VPN off instead of starting one.
                if (dnsEscolhido == defaultDns) {
                    val preferences = data as SharedPreferences
                    val key = activity.dnsPrefKey
                    // The service stop and toast happen only when the stored value differs from
                    // the default. A missing key reads as the default, so nothing is stopped in
                    // that case.
                    if (preferences.getString(key, defaultDns) != defaultDns) {
                        activity.stopService(Intent(activity, VpnTunnelService::class.java))
                        activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit().putString(key, defaultDns).apply()
                        Toast.makeText(activity, "VPN desativada.", Toast.LENGTH_SHORT).show()
                    }
                    // The preferences passed in as data receive the default in either case.
                    preferences.edit().putString(key, defaultDns).apply()
                } else {
                    // VpnService.prepare returns an Intent when the user still has to grant VPN
                    // consent, and null when consent is already given. This decides between asking
                    // first and starting at once.
                    val intent = VpnService.prepare(activity)
                    if (intent != null) {
                        // The chosen DNS is kept on the activity because the consent result
                        // arrives later, through the request code passed below.
                        activity.pendingDns = dnsEscolhido
                        activity.startActivityForResult(intent, activity.vpnRequestCode)
                    } else {
                        activity.startVpn(dnsEscolhido)
                    }
                }
                return Unit
            }
            4 -> {
                val fragment = context as ChannelListFragment
                // A wrong PIN shows a toast here, whereas kinds 2 and 6 stay silent and kind 5
                // only logs.
                if (arg as Boolean) {
                    fragment.startPlayback(data as LogicalChannel)
                } else {
                    Toast.makeText(fragment.requireContext(), "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show()
                }
                return Unit
            }
            5 -> {
                if (arg as Boolean) {
                    (context as FilmesFragment).openDetails(data as VodStream)
                } else {
                    Log.d("FilmesFragment", "Acesso negado por PIN.")
                }
                return Unit
            }
            6 -> {
                if (arg as Boolean) {
                    (context as SearchFragment).openVodPlayer(data as VodStream)
                }
                return Unit
            }
            else -> {
                val selectedSeason = arg as String
                // A season missing from the map yields null, which is passed to showEpisodes as
                // is.
                val list = (data as Map<*, *>)[selectedSeason] as List<Nothing>?
                (context as SeriesDetailFragment).showEpisodes(list)
                return Unit
            }
        }
    }
}
