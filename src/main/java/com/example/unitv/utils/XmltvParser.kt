/*
 * Extracts one channel's upcoming listings from an XMLTV document in a single pass of the platform
 * pull parser. The pass stores each channel id's first display name and every programme with its
 * channel, times, title and description. Only at the end does it choose the channel and filter, so
 * programmes that come before their channel element are still found. Times are parsed into epoch
 * seconds, and unreadable ones become 0.
 */
package com.example.unitv.utils

import android.util.Xml
import com.example.unitv.models.EpgListing
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Locale

/** Reads one channel's programmes from an XMLTV document. */
object XmltvParser {
    /**
     * title and desc are mutable because the child tags that fill them come after the programme
     * start tag that creates the object.
     */
    private class Programme(val channel: String, val start: Long, val stop: Long, var title: String? = null, var desc: String? = null)

    /**
     * The channel is the one whose id equals [xmltvChannelId], else the one whose display name equals
     * [channelName] (ignoring case). Returns its programmes that have not ended, sorted by start,
     * with times in epoch seconds.
     */
    fun parse(xml: String, channelName: String, xmltvChannelId: String?, nowSeconds: Long = System.currentTimeMillis() / 1000): List<EpgListing> {
        /**
         * Maps a channel id to its first display name.
         */
        val names = HashMap<String, String>()
        val programmes = ArrayList<Programme>()
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        /**
         * Set only inside a channel element, so display-name tags elsewhere are ignored.
         */
        var channelId: String? = null
        var current: Programme? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                // Other tags are skipped. A title or desc outside a programme is dropped because
                // current is null there. nextText needs text-only content, so nested markup makes
                // the parser throw out of parse.
                when (parser.name) {
                    "channel" -> channelId = parser.getAttributeValue(null, "id")
                    "display-name" -> channelId?.let { id -> names.putIfAbsent(id, parser.nextText().trim()) }
                    "programme" -> current = Programme(
                        parser.getAttributeValue(null, "channel").orEmpty(),
                        parseTime(parser.getAttributeValue(null, "start")),
                        parseTime(parser.getAttributeValue(null, "stop"))
                    ).also { programmes.add(it) }
                    "title" -> current?.title = parser.nextText()
                    "desc" -> current?.desc = parser.nextText()
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (parser.name == "channel") channelId = null
                // Clearing current stops text that follows a programme from landing on it.
                if (parser.name == "programme") current = null
            }
            event = parser.next()
        }
        /**
         * The id hint wins only when it is non-blank and the document declares that channel. An
         * unknown id falls back to the name match, and no match by either returns an empty list.
         */
        val id = xmltvChannelId?.trim()?.takeIf { it.isNotEmpty() && names.containsKey(it) }
            ?: names.entries.firstOrNull { it.value.equals(channelName.trim(), ignoreCase = true) }?.key
            ?: return emptyList()
        /**
         * A programme stays until its stop time, or its start time when stop is 0. With now at
         * 1000, a programme with start 900 and stop 0 is dropped, while start 900 and stop 1100 is
         * kept.
         */
        return programmes.filter { it.channel == id && (if (it.stop > 0) it.stop else it.start) > nowSeconds }
            .sortedBy { it.start }
            .map { EpgListing(it.title, it.desc, it.start) }
    }

    /** "20260101120000 +0000" to epoch seconds; 0 when unreadable. */
    private fun parseTime(value: String?): Long = try {
        // The Z pattern reads offsets such as +0000 or -0300. A missing attribute fails on !!, and
        // that failure, like any other parse failure, returns 0. A new formatter is made for each
        // call.
        SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(value!!.trim())!!.time / 1000
    } catch (e: Exception) { 0L }
}
