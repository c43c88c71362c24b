package app.callbacks;

import B0.c_2;
import G0.H_2;
import z0.A_2;
import z0.D_2;
import z0.F_2;
import z0.I_2;
import z0.J_2;
import z0.K_2;
import z0.L_2;
import z0.M_2;
import z0.N_2;
import z0.Z_2;
import z0.b0;
import z0.e0_2;

import java.util.List;

/**
 * Listener do player que, quando o estado chega a 3 (READY),
 * faz o seek para a posição informada e depois se remove do player.
 * <p>
 * Os demais eventos do listener são ignorados.
 */
public final class SeekOnReadyListener implements M_2 {

    /**
     * Player that receives the seek and from which this listener removes itself.
     */
    public final H_2 player;
    /**
     * Seek target, applied unchanged to the player.
     */
    public final long position;

    /**
     * @param player    Player a ser controlado.
     * @param position  Posição (em ms) do seek.
     */
    public SeekOnReadyListener(H_2 player, long position) {
        this.player = player;
        this.position = position;
    }

    /**
     * Quando o player entra em READY:
     *      1) aplica o seek
     *      2) remove o listener (para não executar novamente)
     */
    @Override
    public void b(int state) {
        // Only state 3 triggers the seek. Every other state is ignored, and the listener stays
        // registered until state 3 arrives.
        if (state == 3) { // READY
            // The seek is issued before the listener is removed. Later READY transitions, for
            // example after buffering, therefore do not seek again.
            player.l(5, position);
            // After removal, the seek runs once per registration. Registering the same instance
            // again would repeat it.
            player.N(this); // remove listener depois do primeiro disparo
        }
    }

    // --- Todos os demais métodos do Listener são ignorados ---

    @Override public void A(int i, boolean b) {}
    /**
     * All remaining callbacks are empty on purpose, so only state changes reach this listener.
     */
    @Override public void D(K_2 k) {}
    @Override public void F(boolean b) {}
    @Override public void a(int i) {}
    @Override public void c(int playbackState) {}
    @Override public void d(c_2 cues) {}
    @Override public void e(D_2 metadata) {}
    @Override public void g(b0 timeline) {}
    @Override public void h(e0_2 playbackParameters) {}
    @Override public void i(boolean b) {}
    @Override public void j(int i, int i2) {}
    @Override public void l(L_2 playbackException) {}
    @Override public void m(int i) {}
    @Override public void n(I_2 i_2) {}
    @Override public void o(boolean b) {}
    @Override public void p() {}
    @Override public void q(A_2 mediaItem, int i) {}
    @Override public void r(boolean b) {}
    @Override public void s(List list) {}
    @Override public void u(Z_2 timelineChangeReason) {}
    @Override public void v(int i, N_2 n, N_2 n2) {}
    @Override public void w(I_2 i_2) {}
    @Override public void x(int i, boolean b) {}
    @Override public void y(F_2 h) {}
    @Override public void z(J_2 j) {}
}
