/*
 * On create it loads the phone's songs if the shared list is empty and storage may be read, then
 * binds every view through initViews. initViews runs again after a configuration change because
 * the layout is set anew. While resumed, the screen registers as frame and playback listener:
 * type-10 frames redraw the unit's track, type-5 frames the volume icon, and player changes the
 * song highlight. Player state, song index and play mode are static fields of
 * MediaPlaybackManager, and the song list is TagDecoder's entries. The screen reads and writes
 * both directly, so other screens see its changes.
 */
package com.fensaro.rotate.rotate;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VolumeFloatController;

import app.eq.DeviceManager;
import app.hlp.BluetoothData;
import app.media.FrameListener;
import app.media.SongInfo;
import app.media.TagDecoder;
import list.MusicListAdapter;

/**
 * The Bluetooth-source screen (source 4), which the hub opens for that source. Above: the unit's
 * Bluetooth track (device name, track, position, play state from type-10 frames), with the
 * previous/play/next keys sent to the unit (sendMode 8/9/10). Below: the phone's own songs,
 * played on MediaPlaybackManager's player (whose sound reaches the unit over Bluetooth in this
 * source); a tap plays or pauses a song, the cycle key steps the player's playMode.
 */
public class MusicActivity extends Activity implements FrameListener, View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, MediaPlaybackManager.PlaybackListener {

    /**
     * initViews reassigns these after each setContentView, so they always point at the current
     * layout's views.
     */
    private RelativeLayout backgroundLayout;
    private ImageView backImage, volumeButton, cycleModeButton, prevButton, playButton, nextButton;
    private TextView deviceNameText, trackText, currentTimeText, totalTimeText;
    private SeekBar seekBar;
    private ListView songList;
    private MusicListAdapter adapter;
    private VolumeFloatController volumeControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        MediaPlaybackManager.finishActivities(this, false);
        volumeControl = new VolumeFloatController(this);
        // Loads only while the shared list is empty and READ_EXTERNAL_STORAGE is granted;
        // otherwise the list shows whatever entries already exist, possibly none.
        if (TagDecoder.getInstance().entries.isEmpty()
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            MediaPlaybackManager.loadSongs(this);
        }
        initViews();
    }

    /** Looks every view up again, also after a layout change. */
    public void initViews() {
        volumeControl.initFab();
        volumeControl.disableAutoShow();
        backgroundLayout = findViewById(R.id.background_by);
        MediaPlaybackManager.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        backImage = findViewById(R.id.back_image);
        volumeButton = findViewById(R.id.music_buttom_volume);
        cycleModeButton = findViewById(R.id.music_buttom_cycle_mode);
        prevButton = findViewById(R.id.music_buttom_per);
        playButton = findViewById(R.id.music_buttom_play);
        nextButton = findViewById(R.id.music_buttom_next);
        deviceNameText = findViewById(R.id.bt_device_name);
        trackText = findViewById(R.id.music_song_name);
        currentTimeText = findViewById(R.id.music_current_time);
        totalTimeText = findViewById(R.id.music_total_time);
        seekBar = findViewById(R.id.music_seekbar);
        songList = findViewById(R.id.music_list);
        // The adapter is built over the decoder's shared entries list, the same list onItemClick
        // indexes by position.
        adapter = new MusicListAdapter(this, TagDecoder.getInstance().entries);
        songList.setAdapter(adapter);
        songList.setOnItemClickListener(this);
        backImage.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        volumeButton.setOnLongClickListener(this);
        cycleModeButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Draws the current state at once, so fresh views do not wait for the next frame or player
        // change.
        updateBtView();
        updateCycleIcon();
        onChanged();
    }

    /** The unit's Bluetooth track; position and duration are in milliseconds. */
    private void updateBtView() {
        BluetoothData bt = DeviceManager.getSettings().getBtData();
        deviceNameText.setText(bt.getDeviceName());
        trackText.setText(bt.getTrackInfo());
        // Bar and texts share the millisecond values: duration 245000 and position 61000 put the
        // bar near a quarter, with "01:01" and "04:05".
        seekBar.setMax(bt.getDuration());
        seekBar.setProgress(bt.getPosition());
        currentTimeText.setText(formatTime(bt.getPosition() / 1000));
        totalTimeText.setText(formatTime(bt.getDuration() / 1000));
        // A status of 1 shows the pause image; any other status shows play.
        playButton.setImageResource(bt.getPlaybackStatus() == 1 ? R.drawable.music_pause : R.drawable.music_play);
    }

    private void updateVolumeIcon() {
        // Only a volume of exactly 0 shows the mute image.
        volumeButton.setImageResource(DeviceManager.getVolume() == 0 ? R.drawable.radio_bottom_stereoscopic_mute
                : R.drawable.radio_bottom_stereoscopic);
    }

    /** playMode: 4 in order, 3 the list round, 2 one song again, 1 random. */
    private void updateCycleIcon() {
        // Any other playMode leaves the icon as it was.
        switch (MediaPlaybackManager.playMode) {
            case 4:
                cycleModeButton.setImageResource(R.drawable.music_notrandom);
                break;
            case 3:
                cycleModeButton.setImageResource(R.drawable.music_cycle);
                break;
            case 2:
                cycleModeButton.setImageResource(R.drawable.music_cycle_single);
                break;
            case 1:
                cycleModeButton.setImageResource(R.drawable.music_random);
                break;
            default:
                break;
        }
    }

    private String formatTime(int seconds) {
        // Minutes are not wrapped into hours: 3725 seconds gives "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onDecoded(byte[] pkt, int type) {
        // Frames of any other type are ignored here.
        if (type == 10) {
            updateBtView();
        } else if (type == 5) {
            updateVolumeIcon();
        }
    }

    /** The phone's player started or moved on: highlight its song. */
    @Override
    public void onChanged() {
        // The highlight moves only while the player is playing or paused; when stopped, the old
        // selection stays but the list is still redrawn.
        if (MediaPlaybackManager.playingState != 0 || MediaPlaybackManager.pauseState != 0) {
            adapter.setSelectedPosition(MediaPlaybackManager.currentIndex);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the song that is playing pauses it instead of restarting it.
        if (position == MediaPlaybackManager.currentIndex && MediaPlaybackManager.playingState != 0) {
            MediaPlaybackManager.pausePlayback();
            onChanged();
            return;
        }
        if (position != MediaPlaybackManager.currentIndex) {
            // a stopped player loads the new song; a paused one would resume the old
            MediaPlaybackManager.playingState = 0;
            MediaPlaybackManager.pauseState = 0;
            MediaPlaybackManager.currentIndex = position;
        }
        // Reached for a different song, or for the current one while it is paused or stopped;
        // playPath is given the entry's getArtist value.
        MediaPlaybackManager.playPath(((SongInfo) TagDecoder.getInstance().entries.get(position)).getArtist());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                return;
            case R.id.music_buttom_volume:
                // The shared volumeShown flag decides the toggle; a shown panel is hidden without
                // sending anything.
                if (ModeActivity.volumeShown) {
                    volumeControl.setVolumeVisible(false);
                } else {
                    // At volume 0, mode 2 is sent before the panel opens; this is the same code a
                    // long press sends.
                    if (DeviceManager.getVolume() == 0) {
                        MediaPlaybackManager.sendMode(2);
                    }
                    volumeControl.setVolumeVisible(true);
                }
                return;
            case R.id.music_buttom_cycle_mode:
                // Steps 4, 3, 2, 1 and wraps from 1 back to 4; only the phone player's mode
                // changes, and nothing is sent to the unit.
                MediaPlaybackManager.playMode = MediaPlaybackManager.playMode > 1 ? MediaPlaybackManager.playMode - 1 : 4;
                updateCycleIcon();
                return;
            case R.id.music_buttom_per:
                // These three keys drive the unit's Bluetooth track through sendMode, not the
                // phone's player.
                MediaPlaybackManager.sendMode(8);
                return;
            case R.id.music_buttom_play:
                MediaPlaybackManager.sendMode(9);
                return;
            case R.id.music_buttom_next:
                MediaPlaybackManager.sendMode(10);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.music_buttom_volume) {
            MediaPlaybackManager.sendMode(2);
        }
        // Returning true consumes every long press, so the click handler does not also run for it.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Loads the layout again for the new configuration, and initViews binds every new view.
        setContentView(R.layout.activity_music);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background is reapplied on each resume for the current orientation.
        MediaPlaybackManager.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        // Registers again on every resume, so this screen gets frames and player changes back
        // after another screen had them.
        ModeActivity.setFrameListener(this);
        MediaPlaybackManager.setPlaybackListener(this);
        updateBtView();
        updateVolumeIcon();
        onChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopChatView runs only when ModeActivity reports the app as a whole no longer in the
        // foreground, not when moving between its own screens.
        if (!ModeActivity.isAppInForeground(this)) {
            MediaPlaybackManager.stopChatView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener only if it is still this screen, so a screen that registered later
        // keeps its registration.
        if (MediaPlaybackManager.playbackListener == this) {
            MediaPlaybackManager.setPlaybackListener(null);
        }
        // Index 4 matches this screen's source number.
        MediaPlaybackManager.enabledItems[4] = true;
    }
}
