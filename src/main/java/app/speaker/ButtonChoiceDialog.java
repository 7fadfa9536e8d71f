/*
 * Builds an alert dialog of vertically stacked buttons, one per given id and titled by the
 * subclass, the first time it is shown, then reuses it. A tap runs the subclass's choose for the
 * matching index, dismisses the dialog and passes the tapped view to the listener.
 */
package app.speaker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** A dialog of stacked buttons: a tap applies that choice, closes it and hands the click on. */
abstract class ButtonChoiceDialog implements View.OnClickListener {
    protected final Context context;
    private final View.OnClickListener listener;
    private final int[] buttonIds;
    private AlertDialog dialog;

    ButtonChoiceDialog(Context context, View.OnClickListener listener, int[] buttonIds) {
        this.context = context;
        this.listener = listener;
        this.buttonIds = buttonIds;
    }

    protected abstract CharSequence title(int index);

    protected abstract void choose(int index);

    public void show() {
        // The dialog is built once, so later calls show the same buttons without calling title
        // again.
        if (dialog == null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < buttonIds.length; i++) {
                Button button = new Button(context);
                button.setId(buttonIds[i]);
                button.setText(title(i));
                button.setAllCaps(false);
                button.setOnClickListener(this);
                buttons.addView(button);
            }
            dialog = new AlertDialog.Builder(context).setView(buttons).create();
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id, so the ids should be distinct.
        for (int i = 0; i < buttonIds.length; i++) {
            if (v.getId() == buttonIds[i]) {
                choose(i);
            }
        }
        // choose has already run here, so the listener sees the chosen value applied.
        dialog.dismiss();
        listener.onClick(v);
    }
}
