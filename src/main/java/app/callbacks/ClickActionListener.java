package app.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import app.ui.catalog.ChannelViewHolder;
import app.ui.catalog.LiveListAdapter;
import app.ui.catalog.LiveStreamViewHolder;

import com.example.unitv.activities.LightPlayerActivity;
import com.example.unitv.activities.MainActivity;
import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

/**
 * Behaviour depends on kind. With 0, owner is a MainActivity, data is a LiveStream and
 * dialogOrView is a Dialog. With 1 or other values, owner is a view holder, data is a
 * LiveListAdapter and dialogOrView is a View.
 */
public final class ClickActionListener implements View.OnClickListener {

   public final int kind;
   public final Object owner;
   public final Object data;

   // Normalmente Dialog ou View, dependendo do kind
   public final KeyEvent.Callback dialogOrView;

   public ClickActionListener(Object owner, Object data, KeyEvent.Callback dialogOrView, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.data = data;
      this.dialogOrView = dialogOrView;
   }

   @Override
   public void onClick(View v) {
      switch (kind) {
         case 0: {
            // Callback disparado após seleção de canal,
            // responsável por iniciar a reprodução.

            MainActivity context = (MainActivity) owner;

            // Credentials default to "" when missing. That makes the check below skip playback
            // instead of building a URL with "null".
            SharedPreferences prefs = context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE);

            String username = prefs.getString("username", "");
            String password = prefs.getString("password", "");
            String baseUrl = prefs.getString("baseUrl", "");

            // Necessário para montar URL de streaming corretamente
            if (username != null && !username.isEmpty() && baseUrl != null && !baseUrl.isEmpty()) {

                Uri baseUri = Uri.parse(baseUrl);

                LiveStream stream = (LiveStream) data;

                // URL HLS (m3u8)
                String urlPrincipal = baseUri.getScheme() + "://" + baseUri.getAuthority() +
                        "/live/" + username + "/" + password + "/" + stream.getStreamId() + ".m3u8";

                // URL fallback para streaming sem HLS
                String urlBackup = baseUri.getScheme() + "://" + baseUri.getAuthority() +
                        "/live/" + username + "/" + password + "/" + stream.getStreamId() + ".ts";

                // The fallback only runs if startActivity itself throws, for example when the
                // activity cannot be resolved. Playback failures inside LightPlayerActivity do not
                // reach it.
                try {
                    // Tenta primeiro o player leve.
                    Intent lightIntent = new Intent(context, LightPlayerActivity.class);
                    lightIntent.putExtra("EXTRA_URL", urlPrincipal);
                    lightIntent.putExtra("EXTRA_FALLBACK", urlBackup);
                    lightIntent.putExtra("EXTRA_NAME", stream.getName());

                    context.startActivity(lightIntent);

                } catch (Exception e) {
                    // Caso o modo leve falhe, usamos o PlayerActivity padrão.
                    Intent normalIntent = new Intent(context, PlayerActivity.class);
                    // The extra keys differ from the light player's, and no name is sent here.
                    normalIntent.putExtra("extra_primary_url", urlPrincipal);
                    normalIntent.putExtra("extra_fallback_url", urlBackup);
                    context.startActivity(normalIntent);
                }
            }

            // Fecha o diálogo depois de iniciar o stream
            ((Dialog) dialogOrView).dismiss();
            break;
        }
        case 1: {
            // Callback aplicado a cada item de canal da lista.
            // Atualiza selectedPosition e notifica o listener.
            ChannelViewHolder holder = (ChannelViewHolder) owner;
            // -1 means the holder is no longer bound to a position. Using it would make the items
            // lookup throw.
            int position = holder.getBindingAdapterPosition();
            if (position != -1) {
                LiveListAdapter listAdapter = (LiveListAdapter) data;
                // selectedPosition is set before the listener is called, so the callback sees the
                // new selection.
                listAdapter.setSelectedPosition(position);
                Object clickedItem = listAdapter.getItems().get(position);
                ((kotlin.jvm.functions.Function1) listAdapter.getClickListener()).invoke(clickedItem);
                ((View) this.dialogOrView).requestFocus();
            }
            break;
        }
        default: {
            // Callback aplicado a cada item de canal da lista.
            // Atualiza selectedPosition e notifica o listener.

            LiveStreamViewHolder holder = (LiveStreamViewHolder) owner;
            // This is the same flow as kind 1 for the other holder type.
            int position = holder.getBindingAdapterPosition();
            if (position != -1) {
                LiveListAdapter listAdapter = (LiveListAdapter) data;
                listAdapter.setSelectedPosition(position);
                Object clickedItem = listAdapter.getItems().get(position);
                ((kotlin.jvm.functions.Function1) listAdapter.getClickListener()).invoke(clickedItem);
                ((View) this.dialogOrView).requestFocus();
            }
            break;
        }
      }
   }
}
