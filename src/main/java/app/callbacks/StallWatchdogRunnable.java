package app.callbacks;

import android.util.Log;
import android.widget.Toast;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import java.util.Collections;
import java.util.List;

/**
 * Runnable usado pelo PlayerActivity.
 * <p>
 * kind 0: watchdog de travamento; se o player continua em buffering,
 * tenta trocar automaticamente para outro stream do mesmo grupo de qualidade.
 * <p>
 * Demais kinds: chamam prepare() e depois play() no player.
 */
public final class StallWatchdogRunnable implements Runnable {

    /**
     * Owner of the player and of all stall-related state that is read and reset here.
     */
    public final PlayerActivity activity;
    public final int kind;

    public StallWatchdogRunnable(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {

        switch (kind) {

            case 0: {
                // A verificação agendada já rodou
                activity.stallWatchdogActive = false;

                ExoPlayer playbackController = activity.player;

                // Só intervém se o player estiver travado (STATE_BUFFERING)
                if (playbackController != null &&
                        playbackController.getPlaybackState() == Player.STATE_BUFFERING) {

                    String tag = activity.tag;
                    Log.w(tag, "STALL detectado. Tentando trocar automaticamente...");

                    // Atualiza categorização se necessário
                    if (activity.qualityMap.isEmpty()) {
                        // Groups are rebuilt lazily when the map is empty.
                        activity.qualityMap = activity.buildQualityOptions();
                    }

                    LiveStream current = activity.currentChannelStream;

                    // Usa nome atual do canal; se não houver, usa o último nome conhecido
                    String name = (current != null && current.getName() != null)
                            ? current.getName()
                            : activity.currentChannelName;

                    // Categoria de qualidade atual
                    QualityCategory quality = PlayerActivity.qualityOf(name);

                    // ID atual para evitar retorno ao mesmo stream
                    Integer currentId = (current != null) ? current.getStreamId() : null;

                    List<LiveStream> group = activity.qualityMap.get(quality);
                    LiveStream target = null;

                    // A group of one stream offers nothing else to rotate to, so it goes straight
                    // to the fallback tier.
                    if (group != null && !group.isEmpty() && group.size() > 1) {

                        // Encontra índice atual dentro do grupo
                        int currentIndex = -1;

                        if (currentId != null) {
                            for (int idx = 0; idx < group.size(); idx++) {
                                if (group.get(idx).getStreamId() == currentId) {
                                    currentIndex = idx;
                                    break;
                                }
                            }
                        }

                        // Avança round-robin para próximo stream
                        int nextIndex = (currentIndex + 1 + group.size()) % group.size();
                        // The chosen index is stored even if the candidate is then rejected as the
                        // current stream.
                        activity.qualityIndexes.put(quality, nextIndex);

                        LiveStream candidate = group.get(nextIndex);

                        // Evita repetir o mesmo stream
                        if (currentId == null || candidate.getStreamId() != currentId) {
                            target = candidate;
                        }
                    }

                    // Se não encontrou, tenta o grupo de qualidade alternativo
                    if (target == null) {
                        QualityCategory fallbackTier;

                        // The fallback depends only on the ordinal: 0 and 2 go to HD, 1 and 3 go
                        // to FHD. Any other ordinal throws.
                        switch (quality.ordinal()) {
                            case 0:
                                fallbackTier = QualityCategory.HD;
                                break;
                            case 1:
                                fallbackTier = QualityCategory.FHD;
                                break;
                            case 2:
                                fallbackTier = QualityCategory.HD;
                                break;
                            case 3:
                                fallbackTier = QualityCategory.FHD;
                                break;
                            default:
                                throw new IllegalStateException();
                        }

                        List<LiveStream> fallbackGroup = activity.qualityMap.get(fallbackTier);

                        // SD is tried only when the fallback tier has no entry at all. An empty
                        // list stays as it is.
                        if (fallbackGroup == null) {
                            fallbackGroup = activity.qualityMap.get(QualityCategory.SD);
                        }

                        if (fallbackGroup != null) {
                            // Takes an element of the fallback group without checking it against
                            // the current stream; that check happens below.
                            target = fallbackGroup.isEmpty() ? null : fallbackGroup.get(0);
                        }
                    }

                    // Se achou alternativa válida e é diferente do atual, executa a troca
                    if (target != null && (current == null || target.getStreamId() != current.getStreamId())) {

                        Toast.makeText(activity, "Trocando para: " + target.getName(), Toast.LENGTH_SHORT).show();

                        // Atualização do estado = instalação do novo canal
                        activity.currentChannelStream = target;
                        activity.currentChannelName = target.getName();
                        activity.qualityMap = Collections.emptyMap();

                        // Limpa o estado em cache do canal anterior
                        activity.epgNow = "";
                        activity.epgNext = "";
                        activity.epgNext2 = "";
                        activity.epgNext3 = "";
                        activity.synopsis = "";
                        activity.lastEpgStreamId = null;
                        activity.lastEpgFetchTime = 0L;

                        // The new stream plays (with the spinner) in the same player.
                        activity.switchChannel(target);
                        return;
                    }

                    Log.w(tag, "STALL: não encontrei alternativa no grupo. Mantendo canal atual.");
                }
                break;
            }


            case 1:
            default: {
                // The player is re-read before each call, and each call is skipped when the player
                // is null.
                ExoPlayer playbackController = activity.player;
                if (playbackController != null) {
                    playbackController.prepare();
                }

                playbackController = activity.player;
                if (playbackController != null) {
                    playbackController.play();
                }
                break;
            }

        }
    }
}
