package com.bumptech.glide

import android.content.Context
import java.net.NetworkInterface

/**
 * The app's device helper that the shrinker moved into Glide's package (callers name it `d`).
 * n(context) gives the device MAC address, "02:00:00:00:00:00" when none can be read.
 */
object d {
    @JvmStatic
    fun n(context: Context): String {
        // Wired first, then Wi-Fi, then any other interface that reports a hardware address.
        val interfaces = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        // sortedBy is stable, so interfaces of the same rank keep the system's order.
        val ordered = interfaces.sortedBy { if (it.name == "eth0") 0 else if (it.name == "wlan0") 1 else 2 }
        for (ni in ordered) {
            val mac = ni.hardwareAddress ?: continue
            if (mac.isEmpty()) continue
            // Each byte becomes two upper-case hex digits, e.g. bytes 0x0a and 0xff give "0A:FF".
            return mac.joinToString(":") { String.format("%02X", it) }
        }
        return "02:00:00:00:00:00"
    }
}
