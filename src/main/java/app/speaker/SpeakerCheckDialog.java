/*
 * Builds a one-button dialog the first time it is shown and reuses it on later calls. A click on
 * that button first dismisses the dialog and then goes to the listener given at construction. The
 * button is passed as the view, so the listener can tell the click apart by the id bt_ok.
 */
package app.speaker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.fensaro.rotate.rotate.swat.R;

/**
 * The speaker-check prompt of the Fy crossover panel (bt_link): one OK button, whose click goes
 * to the screen.
 */
public class SpeakerCheckDialog implements View.OnClickListener {
    private final Context context;
    private final View.OnClickListener listener;
    private AlertDialog dialog;

    public SpeakerCheckDialog(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        if (dialog == null) {
            Button ok = new Button(context);
            ok.setId(R.id.bt_ok);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(this);
            dialog = new AlertDialog.Builder(context).setView(ok).create();
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so it is already closed whatever the
        // listener does next.
        dialog.dismiss();
        listener.onClick(v);
    }
}
