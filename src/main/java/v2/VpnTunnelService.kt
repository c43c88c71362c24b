package v2

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Log

/**
 * The app's VPN for a custom DNS: a tunnel that only routes the chosen DNS server, so the
 * system resolves names through it.
 */
class VpnTunnelService : VpnService() {

    private var tunnel: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start with no DNS extra, such as a null intent on a sticky restart, opens no tunnel
        // and asks not to be restarted.
        val dns = intent?.getStringExtra(EXTRA_DNS) ?: return START_NOT_STICKY
        // The old tunnel is closed first, so a new DNS replaces it rather than leaving two open.
        tunnel?.close()
        tunnel = try {
            Builder()
                .setSession("UniTV DNS")
                .addAddress("10.111.0.2", 32)
                .addDnsServer(dns)
                .addRoute(dns, 32)
                .establish()
        } catch (e: Exception) {
            Log.w("VpnTunnel", "Falha ao iniciar VPN: ${e.message}")
            null
        }
        // The service stays sticky even when establishing failed and the tunnel is null.
        return START_STICKY
    }

    override fun onDestroy() {
        tunnel?.close()
        tunnel = null
        super.onDestroy()
    }

    companion object {
        const val EXTRA_DNS = "dns"
    }
}
