/*
 * Looks up every channel-screen view once, at construction, into non-null properties, so a missing
 * id fails right away. inflate uses the parent only for layout params and never attaches the view,
 * leaving that to the caller as fragment views require.
 */
package com.example.unitv.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/** View binding of fragment_channel_list (written out: the build has no view-binding generator). */
class FragmentChannelListBinding(val root: View) {
    val channelList: RecyclerView = root.findViewById(R.id.channelList)
    /** The channel list under its other name. */
    val recyclerCanais: RecyclerView get() = channelList
    val categoryList: RecyclerView = root.findViewById(R.id.categoryList)
    val playerView: PlayerView = root.findViewById(R.id.playerView)
    val loadingView: View = root.findViewById(R.id.loadingView)
    val progressView: View = root.findViewById(R.id.progressView)
    val menu: View = root.findViewById(R.id.menu)
    val txtEpgNow: TextView = root.findViewById(R.id.txtEpgNow)
    val txtEpgNext: TextView = root.findViewById(R.id.txtEpgNext)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentChannelListBinding(inflater.inflate(R.layout.fragment_channel_list, parent, false))
    }
}
