package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.XListView;

import java.util.List;

import app.media.FrameListener;
import app.media.SongInfo;
import app.media.TagDecoder;

import list.MusicListAdapter;

import app.hlp.DabInfo;

import app.eq.DeviceManager;

/**
 * Track list for the current source. Pages are requested through listPullFrame, byte 3 being 1 to
 * continue and 0 to reset, and a tap sends the chosen track through trackSelectFrame.
 */
public class USBandSDListActivity extends Activity implements AdapterView.OnItemClickListener,
        XListView.LoadMoreListener, FrameListener {
    public XListView listView;
    public ConstraintLayout backgroundLayout;
    private MusicListAdapter adapter;
    private DabInfo player;
    public static String mode = "";

    private void resetListState() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        MediaPlaybackManager.listPullFrame[3] = (byte) 0x01;//continue loading
        MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.listPullFrame);
    }

    /**
     * Each source uses its own TagDecoder list, and only when the device's source type agrees with
     * the mode name. Otherwise pendingEntries is returned.
     */
    public List getListData(String modeText) {
        if (player.getSourceKind() == 1 && modeText.equals(getString(R.string.mode_sd))) {
            return TagDecoder.getInstance().artistEntries;
        } else if (player.getSourceKind() == 2 && modeText.equals(getString(R.string.mode_usb))) {
            return TagDecoder.getInstance().albumEntries;
        } else if (player.getSourceKind() == 3 && modeText.equals(getString(R.string.mode_disc))) {
            return TagDecoder.getInstance().genreEntries;
        } else if (player.getSourceKind() == 5 && modeText.equals(getString(R.string.mode_cloud))) {
            return TagDecoder.getInstance().commentEntries;
        } else if (player.getSourceKind() == 4 && modeText.equals(getString(R.string.mode_local))) {
            return TagDecoder.getInstance().lyricsEntries;
        }

        return TagDecoder.getInstance().pendingEntries;
    }

    public void initViews() {
        backgroundLayout = findViewById(R.id.background_by);
        MediaPlaybackManager.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        listView = findViewById(R.id.usb_and_sd_list);
        mode = getIntent().getStringExtra("MODE");
        adapter = new MusicListAdapter(this, getListData(mode));
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    @Override
    public void onDecoded(byte[] pkt, int type) {
        if (type == 1) {
            // Byte 3 of 6 is a list page, which ends the load that asked for it. Byte 4 of 0 marks
            // the last page, which stops the loading indicators and resets the pull index.
            if (MediaPlaybackManager.toUnsigned(pkt[3]) == 6 && adapter != null) {
                adapter.notifyDataSetChanged();
                listView.stopLoadMore();
                if (MediaPlaybackManager.toUnsigned(pkt[4]) == 0) {
                    resetListState();
                    MediaPlaybackManager.listPullFrame[3] = (byte) 0x00;//reset pull index
                    MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.listPullFrame);
                }
            } else if (MediaPlaybackManager.toUnsigned(pkt[3]) < 6) {
                // A track-change frame (source 0..5) is used once per setting of
                // MediaPlaybackManager.initialized and then dropped until that flag is set again.
                if (MediaPlaybackManager.initialized) {
                    MediaPlaybackManager.initialized = false;
                } else {
                    return;
                }
                adapter.setSelectedId(player.getListItemId());
                adapter.notifyDataSetChanged();
            } else if (MediaPlaybackManager.toUnsigned(pkt[3]) == 10) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_usband_sdlist);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usband_sdlist);
        MediaPlaybackManager.finishActivities(this, false);
        player = DeviceManager.getInstance().getPlayerInfo();
        initViews();
        // Byte 3 is shared with onLoadMore and onDestroy, and it is set right before each send.
        MediaPlaybackManager.listPullFrame[3] = (byte) 0x01;//pull new list
        MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.listPullFrame);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetListState();
        MediaPlaybackManager.listPullFrame[3] = (byte) 0x00;//reset pull index
        MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.listPullFrame);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's id is split into four bytes, part 4 first into byte 3 through
        // part 1 into byte 6. getListData is called again, so the list must still hold position.
        MediaPlaybackManager.trackSelectFrame[3] = MediaPlaybackManager.extractByte(((SongInfo) getListData(mode).get(position)).getId(), 4);
        MediaPlaybackManager.trackSelectFrame[4] = MediaPlaybackManager.extractByte(((SongInfo) getListData(mode).get(position)).getId(), 3);
        MediaPlaybackManager.trackSelectFrame[5] = MediaPlaybackManager.extractByte(((SongInfo) getListData(mode).get(position)).getId(), 2);
        MediaPlaybackManager.trackSelectFrame[6] = MediaPlaybackManager.extractByte(((SongInfo) getListData(mode).get(position)).getId(), 1);
        MediaPlaybackManager.enqueueDelayed(MediaPlaybackManager.trackSelectFrame);
        // the track change that answers the selection moves the highlight
        MediaPlaybackManager.initialized = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaPlaybackManager.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        ModeActivity.setFrameListener(this);
        adapter.setSelectedId(player.getListItemId());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!ModeActivity.isAppInForeground(this)) {
            MediaPlaybackManager.stopChatView();
        }
    }
}
