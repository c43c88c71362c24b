package app.callbacks;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.List;

/**
 * Listener do player que, quando o estado chega a 3 (READY),
 * faz o seek para a posição informada e depois se remove do player.
 * <p>
 * Os demais eventos do listener são ignorados.
 */
public final class SeekOnReadyListener implements Player.Listener {

    /**
     * Player that receives the seek and from which this listener removes itself.
     */
    public final ExoPlayer player;
    /**
     * Seek target, applied unchanged to the player.
     */
    public final long position;

    /**
     * @param player    Player a ser controlado.
     * @param position  Posição (em ms) do seek.
     */
    public SeekOnReadyListener(ExoPlayer player, long position) {
        this.player = player;
        this.position = position;
    }

    /**
     * Quando o player entra em READY:
     *      1) aplica o seek
     *      2) remove o listener (para não executar novamente)
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        // Only state 3 triggers the seek. Every other state is ignored, and the listener stays
        // registered until state 3 arrives.
        if (state == Player.STATE_READY) {
            // The seek is issued before the listener is removed. Later READY transitions, for
            // example after buffering, therefore do not seek again.
            player.seekTo(position);
            // After removal, the seek runs once per registration. Registering the same instance
            // again would repeat it.
            player.removeListener(this); // remove listener depois do primeiro disparo
        }
    }

}
