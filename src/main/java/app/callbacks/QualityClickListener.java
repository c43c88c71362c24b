package app.callbacks;

import android.view.View;

import com.example.unitv.activities.PlayerActivity;

/**
 * Listener para os botões de seleção de qualidade no PlayerActivity.
 */
public final class QualityClickListener implements View.OnClickListener {

    public final PlayerActivity activity;

    /**
     * Identifica o botão pressionado:
     * 0 = HEVC, 1 = SD, 2 = HD, outros = FHD.
     */
    public final int qualityTarget;

    public QualityClickListener(PlayerActivity activity, int qualityTarget) {
        this.qualityTarget = qualityTarget;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Repassa a escolha do usuário para o método responsável por trocar a qualidade.
        switch (this.qualityTarget) {
            case 0:
                // Each branch returns at once, so exactly one switchQuality call happens per
                // click.
                this.activity.cycleQuality(QualityCategory.HEVC);
                return;
            case 1:
                this.activity.cycleQuality(QualityCategory.SD);
                return;
            case 2:
                this.activity.cycleQuality(QualityCategory.HD);
                return;
            default:
                this.activity.cycleQuality(QualityCategory.FHD);
                return;
        }
    }
}
