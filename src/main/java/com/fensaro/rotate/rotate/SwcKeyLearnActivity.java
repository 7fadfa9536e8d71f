/*
 * Runs the steering-wheel key learning screen: the grid shows the keys from
 * DeviceManager.getSwcKeys(), and two seconds after the user picks one the handler enqueues that
 * key's status packet through MediaPlaybackManager. Type 13 frames reach onDecoded once onResume
 * has registered the activity with ModeActivity. Those frames move the instruction text on, empty
 * the stored key list, or close the screen on success. The field index is shared by the click
 * listener, the handler and onDecoded, and is -1 when no key is picked. The reset and store
 * buttons send the first key's mode-on and mode-off packets.
 */
package com.fensaro.rotate.rotate;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.swat.R;

import java.util.ArrayList;

import app.hlp.StatusIconSet;
import app.eq.DeviceManager;
import app.media.FrameListener;
import log.AppLog;

public class SwcKeyLearnActivity extends AppCompatActivity implements View.OnClickListener, FrameListener {
    /**
     * Instruction strings indexed by step. setStep uses step 1 (after reset or deselect), step 2
     * (key picked) and step 3 (key confirmed), and updateStatusText ignores any step outside 0..5.
     */
    private static final int[] STUDY_TEXT_IDS = new int[]{
            R.string.steer_key_study_after_reset,
            R.string.steer_key_select_button_cn,
            R.string.steer_key_long_press_3s_cn,
            R.string.steer_key_success_next,
            R.string.steer_key_faile_cn,
            R.string.steer_key_success_join
    };

    /**
     * Key index of the picked item, or -1 for none. The value comes from getKeyIndex(), but
     * keyItems.get(index) also uses it as a list position, so each key's index must equal its
     * position in the list.
     */
    private int index = -1;
    GridView gridView;
    private ArrayList keyItems;

    KeyAdapter adapter;
    private int pressCount = 0;
    private int currentStep = 0;
    private LinearLayout background;
    private TextView info;
    private Button reset;
    private Button memory;

    /**
     * onConfigurationChanged calls this again, which fetches the key list anew and replaces the
     * adapter, while index and currentStep keep their values.
     */
    private void initViews() {
        gridView = findViewById(R.id.gridview);
        info = findViewById(R.id.tv_swc_info);
        DeviceManager.ensureInstance();
        keyItems = DeviceManager.getInstance().getSwcKeys();
        adapter = new KeyAdapter(this, keyItems);
        Configuration configuration = this.getResources().getConfiguration(); //获取设置的配置信息
        int orientation = configuration.orientation; //获取屏幕方向
        // Landscape gets four columns and any other orientation gets two.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(2);
        }
        adapter.setListener(new KeyAdapter.ItemClickListener() {
            @Override
            public void onKeyClicked(Integer position, View view, int key) {
                AppLog.info("clicke:" + position + " keyIndex:" + key);
                // Each click cancels a status packet still waiting from an earlier pick, so only
                // the latest pick can be sent.
                handler.removeMessages(0);
                // The old selection is cleared before the new one is marked.
                if (index != -1) {
                    ((StatusIconSet) keyItems.get(index)).clearSelection();
                }
                // Picking a different key marks it and sends its status packet after 2000 ms.
                // Clicking the picked key again deselects it and returns the text to step 1
                // without sending anything.
                if (index != key) {
                    index = key;
                    ((StatusIconSet) keyItems.get(index)).setCurrentIndex(1);
                    pressCount = 0;
                    setStep(2);
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    index = -1;
                    setStep(1);
                }
                // The selection lives in the items themselves, so the grid is redrawn to show the
                // changed icons.
                adapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(adapter);
        reset = (Button) (findViewById(R.id.button_reset));
        memory = (Button) findViewById(R.id.button_store);
        reset.setOnClickListener(this);
        memory.setOnClickListener(this);
        background = findViewById(R.id.background_swc);
        MediaPlaybackManager.applyBackground(background, getResources().getConfiguration().orientation);
    }

    private void setStep(int step) {
        currentStep = step;
        updateStatusText();
    }

    private void updateStatusText() {
        if (currentStep >= 0 && currentStep < STUDY_TEXT_IDS.length) {
            info.setText(STUDY_TEXT_IDS[currentStep]);
        }
    }

    /**
     * Message 0 carries no data and reads index only when it fires. The range check skips the send
     * if the pick was cleared to -1 in the meantime.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (index >= 0 && index < keyItems.size()) {
                    MediaPlaybackManager.enqueueDelayed(((StatusIconSet) keyItems.get(index)).getStatusPacket());
                }
            }
        }
    };

    @Override
    public void onDecoded(byte[] pkt, int type) {
        AppLog.info("on data type:" + type);
        // Any type 13 frame cancels a pending status send. Byte 3 gives the reply kind and byte 4
        // its value, and both are read only when the frame is longer than five bytes.
        if (type == 13) {
            handler.removeMessages(0);
            if (pkt.length > 5) {
                if (pkt[3] == 0) {
                    // Byte 4 is masked to 0..255 before the compare, so a key index of 200 (stored
                    // as byte -56) still matches. A reply for another key leaves the step as it
                    // was.
                    if ((pkt[4] & 0xff) == index) {
                        setStep(3);
                    }
                } else if (pkt[3] == 1) {
                    // With byte 3 equal to 1, a value of 1 empties the stored key list and a value
                    // of 0 shows success and closes the screen. Other values do nothing.
                    if (pkt[4] == 1) {
                        AppLog.info("clear all");
                        DeviceManager.ensureInstance();
                        DeviceManager.getInstance().clearSwcKeys();
                    } else if (pkt[4] == 0) {
                        Toast.makeText(this, R.string.steer_key_success_join, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
            // The grid is redrawn for every type 13 frame, including after the key list has been
            // emptied.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons use the packets of item 0, so the key list must hold at least one item when
        // they are pressed. Reset also sets the text back to step 1, while store leaves the text
        // as it is.
        switch (v.getId()) {
            case R.id.button_reset:
                MediaPlaybackManager.enqueueDelayed(((StatusIconSet) keyItems.get(0)).getModeOnPacket());
                setStep(1);
                break;
            case R.id.button_store:
                MediaPlaybackManager.enqueueDelayed(((StatusIconSet) keyItems.get(0)).getModeOffPacket());
                break;
        }
    }

    /**
     * Grid adapter over StatusIconSet items. Each button's click reports the item's getKeyIndex()
     * value as the key index.
     */
    public static class KeyAdapter extends BaseAdapter {
        ItemClickListener listener;

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        public interface ItemClickListener {
            void onKeyClicked(Integer position, View view, int keyIndex);
        }

        Context context;
        LayoutInflater inflater;
        private ArrayList items;

        public KeyAdapter(Context context, ArrayList items) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each finished row is stored as its own tag, so a recycled convertView is recognised
            // by that tag and reused. A view without such a tag is replaced by a fresh inflation.
            View v = null;
            if (convertView != null) {
                if (convertView.getTag() instanceof View) {
                    v = (View) convertView.getTag();
                }
            }
            // Without an inflater or context, the recycled view, or null, is returned unbound.
            if (inflater == null || context == null) {
                return v;
            }

            final StatusIconSet icon = (StatusIconSet) getItem(position);
            if (v == null) {
                v = inflater.inflate(R.layout.steer_study_item, null);
            }
            // A position past the end of the list makes getItem return null, and the row is then
            // returned without binding.
            if (v == null || icon == null) {
                return v;
            }
            Button button = v.findViewById(R.id.button);
            // getLabelRes() is treated as a string resource id. A missing resource is logged, and the
            // button keeps its previous text.
            try {
                button.setText(context.getResources().getString(icon.getLabelRes()));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            // The tag holds the key index, while the click reports both the grid position and the
            // key index to the listener.
            button.setTag(icon.getKeyIndex());
            button.setBackgroundResource(icon.getIconRes());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onKeyClicked(position, v, icon.getKeyIndex());
                    }
                }
            });
            v.setTag(v);
            return v;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is not set again, so initViews finds the same views and only the column count
        // and the background follow the new orientation.
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swc_key_learn);
        // The false argument is passed through to MediaPlaybackManager.finishActivities.
        MediaPlaybackManager.finishActivities(this, false);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending status send so it cannot fire after the screen is gone.
        handler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on each resume routes decoded frames to onDecoded while this screen is in
        // front.
        ModeActivity.setFrameListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopChatView runs only when ModeActivity.isAppInForeground reports false.
        if (!ModeActivity.isAppInForeground(this)) {
            MediaPlaybackManager.stopChatView();
        }
    }
}
