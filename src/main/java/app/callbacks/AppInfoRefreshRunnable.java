package app.callbacks;

import com.example.unitv.activities.ChangePlaylistActivity;
import com.example.unitv.models.AppInfoModel;

/**
 * Runnable que atualiza a tela com o AppInfo recebido
 * e, se pedido, encerra o estado de carregamento.
 */
public final class AppInfoRefreshRunnable implements Runnable {

    public final ChangePlaylistActivity activity;
    /**
     * When true, run also clears the loading state. When false, loading is left as it is so a
     * later step can clear it.
     */
    public final boolean params;
    public final AppInfoModel appInfo;


    public AppInfoRefreshRunnable(ChangePlaylistActivity activity, AppInfoModel appInfo, boolean params) {
        this.activity = activity;
        this.appInfo = appInfo;
        this.params = params;
    }

    /**
     * Executa a atualização da Activity com o AppInfo recebido.
     */
    @Override
    public void run() {
        // AppInfo is applied before loading is cleared, so the screen is never shown unloaded with
        // stale data.
        activity.applyAppInfo(this.appInfo);

        if (this.params) {
            activity.setLoading(false);
        }
    }
}
