package app.callbacks;

import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;
import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PinResultCallback implements Function1 {

    /**
     * Both branches act the same, so kind has no effect on the outcome.
     */
    public final int kind;
    public final PlayerActivity activity;
    public final LiveStream stream;

    public PinResultCallback(PlayerActivity activity, LiveStream stream, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.stream = stream;
    }

    @Override
    public Object invoke(Object result) {
        // The value returned to satisfy the Function1 contract. It is returned whatever the PIN result
        // was.
        Unit unitResult = Unit.INSTANCE;

        // Resultado da verificação do PIN
        boolean grantAccess = (Boolean) result;

        switch (this.kind) {
            case 0: {
                if (grantAccess) {
                    // The stream opens only when the PIN was accepted.
                    activity.openStream(stream);
                } else {
                    Toast.makeText(activity, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show();
                    // The player may be null before playback starts, so play() is skipped in that
                    // case.
                    ExoPlayer playbackController = activity.player;
                    if (playbackController != null) {
                        playbackController.play();
                    }
                }
                break;
            }
            default: {
                if (grantAccess) {
                    activity.openStream(stream);
                } else {
                    Toast.makeText(activity, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show();
                    ExoPlayer playbackController = activity.player;
                    if (playbackController != null) {
                        playbackController.play();
                    }
                }
                break;
            }
        }

        return unitResult;
    }
}
