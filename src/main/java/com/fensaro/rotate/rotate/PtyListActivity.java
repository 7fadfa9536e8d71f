package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensaro.rotate.rotate.swat.R;

import app.eq.DeviceManager;
import app.hlp.RadioTuner;

/**
 * The RDS programme-type (PTY) chooser that RadioActivity starts for a result: a list of the
 * programme types, the current one checked. A tap sends the RDS frame 5A 44 03 TA AF PTY with
 * the chosen type, returns it as the result ("pty") and closes.
 */
public class PtyListActivity extends Activity implements AdapterView.OnItemClickListener {

    private RadioTuner radio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pty_list);
        MediaPlaybackManager.finishActivities(this, false);
        radio = DeviceManager.getInstance().getRadio();
        ListView ptyList = (ListView) findViewById(R.id.pty_list);
        ptyList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.pty_names)));
        ptyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The current type is checked by its index, so list positions must equal programme-type
        // numbers and pty_names must be in type order.
        ptyList.setItemChecked(radio.getMode(), true);
        ptyList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Set first, because byte 5 reads the type back through getMode.
        radio.setMode(position);
        // Bytes 3, 4 and 5 are TA, AF and PTY in the frame 5A 44 03 TA AF PTY. Each is cut to its
        // low 8 bits.
        MediaPlaybackManager.rdsFrame[3] = (byte) radio.getDialPos();
        MediaPlaybackManager.rdsFrame[4] = (byte) radio.getSignalLevel();
        MediaPlaybackManager.rdsFrame[5] = (byte) radio.getMode();
        MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.rdsFrame);
        // The result is the list position, the same value sent as PTY.
        setResult(RESULT_OK, new Intent().putExtra("pty", position));
        finish();
    }
}
