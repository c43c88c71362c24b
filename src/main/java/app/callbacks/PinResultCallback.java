package app.callbacks;

import android.widget.Toast;

import G0.r_2;
import W1.a_2;
import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;
import j3.j_2;
import u3.c_2;

public final class PinResultCallback implements c_2 {

    /**
     * Both branches act the same, so flag has no effect on the outcome.
     */
    public final int flag;
    public final PlayerActivity activity;
    public final LiveStream stream;

    public PinResultCallback(PlayerActivity activity, LiveStream stream, int flag) {
        this.flag = flag;
        this.activity = activity;
        this.stream = stream;
    }

    @Override
    public Object invoke(Object result) {
        // The value returned to satisfy the c_2 contract. It is returned whatever the PIN result
        // was.
        j_2 unitResult = j_2.a;
        LiveStream stream = this.stream;

        // Resultado da verificação do PIN
        boolean grantAccess = (Boolean) result;

        PlayerActivity activity = this.activity;

        switch (this.flag) {
            case 0: {
                if (grantAccess) {
                    // The stream opens only when the PIN was accepted.
                    activity.openStream(stream);
                } else {
                    Toast.makeText(activity, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show();
                    // The player may be null before playback starts, so j() is skipped in that
                    // case.
                    r_2 playbackController = activity.player;
                    if (playbackController != null) {
                        ((a_2) playbackController).j();
                    }
                }
                break;
            }
            default: {
                if (grantAccess) {
                    activity.openStream(stream);
                } else {
                    Toast.makeText(activity, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show();
                    r_2 playbackController = activity.player;
                    if (playbackController != null) {
                        ((a_2) playbackController).j();
                    }
                }
                break;
            }
        }

        return unitResult;
    }
}
