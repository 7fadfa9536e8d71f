/*
 * Static helper hub that plays local music and exchanges byte frames with a Bluetooth device.
 * Playback uses a single MediaPlayer. It steps through the TagDecoder song list that loadSongs
 * fills from MediaStore, and playMode chooses the next track whenever one finishes or playNext is
 * called. Outgoing frames go into a shared pending queue under the "Utils" lock. A writer thread
 * started by setConnection drains that queue, encodes each frame with FrequencyMap and writes it.
 * setAppContext must come before playPath or start, and setConnection with a device must come
 * before queued frames are written. The class also handles the floating ChatView, background
 * selection, the registered activity list and byte/text conversion helpers.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.fensaro.rotate.rotate.view.ChatView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import app.bluetooth.BtDevice;

import app.media.SongInfo;
import app.media.TagDecoder;
import app.eq.DeviceManager;
import log.AppLog;
import protocol.FrequencyMap;

public abstract class MediaPlaybackManager {
	private static byte[] scrambledBufferA = {(byte) 142, (byte) 127, (byte) 61, (byte) 78, (byte) 45, (byte) 78, (byte) 253, (byte) 86};
    private static boolean enabled = true;

    private static byte[] scrambledBufferB = {(byte) 195, (byte) 192, (byte) 192, (byte) 246, (byte) 181, (byte) 196, (byte) 215, (byte) 230, (byte) 185, (byte) 250};
    private static byte[] scrambledBufferC = {(byte) 185, (byte) 227, (byte) 182, (byte) 171, (byte) 202, (byte) 161};
    /**
     * Identifies the one writer loop that may keep running; the loop compares itself to this field
     * on every pass and stops once it no longer matches.
     */
    private static volatile Thread writerThread;
    /**
     * Cleared by setConnection(null), which ends the writer loop at its next check.
     */
    private static boolean threadRunning;
    /**
     * Set by every enqueueIfRoom call, including dropped ones, and consumed by the next
     * enqueueDelayed call.
     */
    private static boolean sendPending = false;

    private static BtDevice serialConnection = null;
    /**
     * Raw list of byte[] frames, guarded by the interned "Utils" literal, which is the same
     * monitor in every synchronized block here. The writer thread removes from index 0, so frames
     * go out in the order they were added.
     */
    private static ArrayList pendingQueue = new ArrayList();
    public static MediaPlaybackManager.PlaybackListener playbackListener;
    public static android.media.AudioManager audioManager;
    public static android.media.AudioManager.OnAudioFocusChangeListener audioFocusListener;
    public static DecimalFormat twoDecimalFormat;
    public static DecimalFormat oneDecimalFormat;
    public static SharedPreferences preferences;

    /**
     * Byte templates for frames. All but ackFrame begin with 90 and then a command byte. The
     * arrays are final but their contents are not: sendTimeSync and sendMode write fields in place
     * and then queue a clone.
     */
    public static final byte[] ackFrame = {65, 83, 79, 75};
    public static final byte[] sourceFrame = {90, 66, 0};
    public static final byte[] toneSettingsFrame = {90, 67, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final byte[] volumeFrame = {90, 69, 0, 0};
    public static final byte[] knobVolumeFrame = {90, 69, 0, 0, 0, 0};
    public static final byte[] statusFrameF = {90, 70, 0, 0, 0};
    public static final byte[] modeFrame = {90, 73, 0};
    public static final byte[] eqPresetFrame = {90, 70, 0, 0, 0};
    public static final byte[] eqBandFrame = {90, 70, 1, 0, 0, 0, 0, 0, 0};
    public static final byte[] dspFrame = {90, 70, 2, 0, 0, 0, 0, 0};
    public static final byte[] speakerFrame = {90, 70, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final byte[] sessionFrame = {90, 71, 0, 0};
    public static final byte[] radioFrequencyFrame = {90, 68, 2, 0, 0, 0};
    public static final byte[] selectFrameN = {90, 70, 1, 0, 0, 0, 0, 0, 0, 0};
    public static final byte[] selectFrameO = {90, 70, 1, 0, 0, 0, 0, 0};
    public static final byte[] seekFrame = {90, 70, 2, 0, 0, 0, 0};
    public static final byte[] repeatFrame = {90, 70, 2, 0, 0, 0};
    public static final byte[] shuffleFrame = {90, 70, 5, 0, 0, 0, 0};
    public static final byte[] lengthFrame = {90, 70, 5, 0, 0, 0};
    public static final byte[] infoFrame = {90, 70, 5, 0, 0, 0, 0, 0};
    public static final byte[] switch3dFrame = {90, 70, 5, 0};
    public static final byte[] eqResetFrame = {90, 70, 4};
    public static final byte[] listPullFrame = {90, 65, 0, 0};
    public static final byte[] trackSelectFrame = {90, 65, 1, 0, 0, 0, 0};
    public static final byte[] ackFrameY = {90, 70, 2, 0, 0};
    public static final byte[] ackFrameZ = {90, 70, 1, 0, 0, 0, 0};
    public static final byte[] lightModeFrame = {90, 76, 2, 0};
    public static final byte[] lightColorFrame = {90, 76, 1, 0, 0, 0};
    public static final byte[] timeSyncFrame = {90, 84, 0, 0, 0, 0, 0, 0};
    public static final byte[] rdsFrame = {90, 68, 3, 0, 0, 0};

    static {
        try {
            "\u6211\u4eec\u7684\u4e2d\u56fd".getBytes("UTF-16");
            for (int i = 1; i < 11; i++) {
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread must have one. A message with what == 1 and a byte[] in obj is passed to
     * enqueueDelayed on that thread; any other what is ignored.
     */
    public static Handler writeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    final byte[] frame = (byte[]) msg.obj;
                    AppLog.print("delay add..");
                    MediaPlaybackManager.enqueueDelayed(frame);
                    break;
                }
            }
        }
    };

    /**
     * Only the first call creates the preferences, and later contexts are ignored. applyBackground
     * does nothing until this has run.
     */
    public static void initPreferences(final Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("carmedia", Context.MODE_PRIVATE);
        }

    }
    public static boolean isEnabled() {
        return enabled;
    }
    public static boolean initialized = false;



    /**
     * Returns true only when data is longer than ackFrame and bytes 1 through 4 equal ackFrame;
     * byte 0 is not checked. In that case the whole array goes to DeviceManager. A 4-byte array
     * returns false without any compare, and a null array throws.
     */
    public static boolean handleIncoming(final byte[] data) {
        boolean longEnough = data.length > ackFrame.length;
        if (longEnough) {
            // the acknowledge marker starts at the second byte
            for (int i = 0; i < ackFrame.length; ++i) {
                if (data[i + 1] != ackFrame[i]) {
                    return false;
                }
            }
            DeviceManager.getInstance().handleResponse(data);
        }
        return longEnough;
    }

    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Index into TagDecoder.getInstance().entries of the track that is loaded or next to play.
     */
    public static int currentIndex = 0;
    /**
     * pauseState and playingState are 0/1 flags. Both 0 means idle, pauseState 1 with playingState
     * 0 means paused, and playingState 1 means playing.
     */
    public static int pauseState = 0;
    public static int playingState = 0;

    public static Context appContext = null;

    public static void setAppContext(final Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setPlaybackListener(final PlaybackListener listener) {
        playbackListener = listener;
    }

    /**
     * Focus is dropped first and requested again, so each call ends with one fresh focus listener.
     * A null path or an empty song list returns before the listener is notified. When already
     * playing, neither branch below runs and only onChanged fires.
     */
    public static void playPath(final String path) {
        abandonAudioFocus();
        if (path == null) {
            return;
        }
        if (TagDecoder.getInstance().entries.size() == 0) {
            return;
        }
        requestAudioFocus(MediaPlaybackManager.getAppContext());
        // Idle state: the player is reset and fed the new path, so any earlier source is
        // discarded.
        if (MediaPlaybackManager.pauseState == 0 && MediaPlaybackManager.playingState == 0) {
            try {
                MediaPlaybackManager.mediaPlayer.reset();
                MediaPlaybackManager.mediaPlayer.setDataSource(path);
                MediaPlaybackManager.mediaPlayer.prepare();
                MediaPlaybackManager.mediaPlayer.start();
                MediaPlaybackManager.playingState = 1;
                // On completion, mode 4 and mode 3 go through playNext. Mode 2 clears both flags
                // and replays the current index. Mode 1 clears both flags and plays a random
                // index. Clearing the flags makes the nested playPath take the idle branch.
                MediaPlaybackManager.mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                    public void onCompletion(final MediaPlayer mediaPlayer) {
                        switch (MediaPlaybackManager.playMode) {
                            case 4: {
                                MediaPlaybackManager.playNext();
                                break;
                            }
                            case 3: {
                                if (TagDecoder.getInstance().entries.size() > MediaPlaybackManager.currentIndex) {
                                    MediaPlaybackManager.playNext();
                                    break;
                                }
                                MediaPlaybackManager.playingState = 0;
                                MediaPlaybackManager.pauseState = 0;
                                MediaPlaybackManager.currentIndex = 0;
                                // SongInfo.getArtist holds the file path because loadSongs stores
                                // the _data column with setArtist.
                                MediaPlaybackManager.playPath(((SongInfo)TagDecoder.getInstance().entries.get(MediaPlaybackManager.currentIndex)).getArtist());
                                break;
                            }
                            case 2: {
                                MediaPlaybackManager.playingState = 0;
                                MediaPlaybackManager.pauseState = 0;
                                MediaPlaybackManager.playPath(((SongInfo)TagDecoder.getInstance().entries.get(MediaPlaybackManager.currentIndex)).getArtist());
                                break;
                            }
                            case 1: {
                                MediaPlaybackManager.playingState = 0;
                                MediaPlaybackManager.pauseState = 0;
                                MediaPlaybackManager.currentIndex = MediaPlaybackManager.randomIndex(TagDecoder.getInstance().entries.size());
                                MediaPlaybackManager.playPath(((SongInfo)TagDecoder.getInstance().entries.get(MediaPlaybackManager.currentIndex)).getArtist());
                                break;
                            }
                        }
                    }
                });
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (MediaPlaybackManager.pauseState != 0 && MediaPlaybackManager.playingState == 0) {
            try {
                MediaPlaybackManager.mediaPlayer.prepare();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            MediaPlaybackManager.mediaPlayer.start();
            MediaPlaybackManager.playingState = 1;
            // Same completion handling as the idle branch, installed again on the resumed player.
            MediaPlaybackManager.mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                public void onCompletion(final MediaPlayer mediaPlayer) {
                    switch (MediaPlaybackManager.playMode) {
                        case 4: {
                            MediaPlaybackManager.playNext();
                            break;
                        }
                        case 3: {
                            if (TagDecoder.getInstance().entries.size() > MediaPlaybackManager.currentIndex) {
                                MediaPlaybackManager.playNext();
                                break;
                            }
                            MediaPlaybackManager.playingState = 0;
                            MediaPlaybackManager.pauseState = 0;
                            MediaPlaybackManager.currentIndex = 0;
                            MediaPlaybackManager.playPath(((SongInfo)TagDecoder.getInstance().entries.get(MediaPlaybackManager.currentIndex)).getArtist());
                            break;
                        }
                        case 2: {
                            MediaPlaybackManager.playingState = 0;
                            MediaPlaybackManager.pauseState = 0;
                            MediaPlaybackManager.playPath(((SongInfo)TagDecoder.getInstance().entries.get(MediaPlaybackManager.currentIndex)).getArtist());
                            break;
                        }
                        case 1: {
                            MediaPlaybackManager.playingState = 0;
                            MediaPlaybackManager.pauseState = 0;
                            MediaPlaybackManager.currentIndex = MediaPlaybackManager.randomIndex(TagDecoder.getInstance().entries.size());
                            MediaPlaybackManager.playPath(((SongInfo)TagDecoder.getInstance().entries.get(MediaPlaybackManager.currentIndex)).getArtist());
                            break;
                        }
                    }
                }
            });
        }
        if (MediaPlaybackManager.playbackListener != null) {
            MediaPlaybackManager.playbackListener.onChanged();
        }
    }

    /**
     * Set when a transient focus loss pauses playback.
     */
    public static boolean resumeAfterFocusLoss = false;
    /**
     * 1 picks a random track, 2 repeats the current one, 3 wraps from the last track to the first,
     * and 4 stops after the last track.
     */
    public static int playMode = 3;

    /**
     * Each call builds a new listener and replaces the stored one. abandonAudioFocus releases only
     * the latest listener.
     */
    public static void requestAudioFocus(final Context context) {
        MediaPlaybackManager.audioFocusListener = new android.media.AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(final int focusChange) {
                switch (focusChange) {
                    // Regaining focus plays the current index through playPath. This assumes the
                    // song list is non-empty and currentIndex is in range.
                    case AudioManager.AUDIOFOCUS_GAIN: {
                        MediaPlaybackManager.playPath(((SongInfo) TagDecoder.getInstance().entries.get(MediaPlaybackManager.currentIndex)).getArtist());
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_LOSS: {
                        MediaPlaybackManager.pausePlayback();
                        break;
                    }

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                        if (MediaPlaybackManager.mediaPlayer.isPlaying()) {
                            MediaPlaybackManager.pausePlayback();
                            MediaPlaybackManager.resumeAfterFocusLoss = true;
                            break;
                        }
                        break;
                    }
                    // Transient gain and any other unlisted change pause playback only if
                    // something is playing.
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    default: {
                        if (MediaPlaybackManager.mediaPlayer.isPlaying()) {
                            MediaPlaybackManager.pausePlayback();
                            break;
                        }
                        break;
                    }
                }
            }
        };
        MediaPlaybackManager.audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        MediaPlaybackManager.audioManager.requestAudioFocus(MediaPlaybackManager.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Both flags are cleared first, so the playPath at the end always takes the idle branch and
     * loads a fresh source.
     */
    public static void playNext() {
        MediaPlaybackManager.pauseState = 0;
        MediaPlaybackManager.playingState = 0;
        abandonAudioFocus();
        if (TagDecoder.getInstance().entries.size() == 0) {
            return;
        }
        switch (MediaPlaybackManager.playMode) {
            case 4: {
                // Mode 4 does not wrap: after the last track playback stops.
                if (MediaPlaybackManager.currentIndex < TagDecoder.getInstance().entries.size() - 1) {
                    MediaPlaybackManager.currentIndex = MediaPlaybackManager.currentIndex + 1;
                    break;
                }
                return;
            }
            case 3: {
                // Example with 5 entries in mode 3: index 4 becomes 0, and index 2 becomes 3.
                MediaPlaybackManager.currentIndex = ((MediaPlaybackManager.currentIndex < TagDecoder.getInstance().entries.size() - 1) ? (MediaPlaybackManager.currentIndex + 1) : 0);
                break;
            }
            case 2: {
                // repeat the current track
                break;
            }
            case 1: {
                MediaPlaybackManager.currentIndex = randomIndex(TagDecoder.getInstance().entries.size());
                break;
            }
            // An unknown playMode leaves the player untouched, though focus has already been
            // dropped.
            default: {
                return;
            }
        }
        playPath(((SongInfo) TagDecoder.getInstance().entries.get(MediaPlaybackManager.currentIndex)).getArtist());
    }

    /**
     * State changes only when the player is actually playing, so pausing an idle player leaves
     * both flags at 0.
     */
    public static void pausePlayback() {
        abandonAudioFocus();
        if (TagDecoder.getInstance().entries.size() == 0) {
            return;
        }
        if (MediaPlaybackManager.mediaPlayer.isPlaying()) {
            MediaPlaybackManager.mediaPlayer.pause();
            MediaPlaybackManager.pauseState = 1;
            MediaPlaybackManager.playingState = 0;
        }
    }

    public static int randomIndex(final int count) {
        // count must be positive; nextInt throws for zero, which callers avoid by checking that the
        // list is not empty.
        return new Random().nextInt(count);
    }

    /**
     * If enqueueIfRoom set sendPending since the last call here, the flag is cleared and this
     * frame is added three times in total; otherwise it is added once. The array itself is stored,
     * not a copy.
     */
    public static void enqueueDelayed(final byte[] array) {
        synchronized ("Utils") {
            if (MediaPlaybackManager.sendPending) {
                MediaPlaybackManager.sendPending = false;
                MediaPlaybackManager.pendingQueue.add(array);
                MediaPlaybackManager.pendingQueue.add(array);
            }
            MediaPlaybackManager.pendingQueue.add(array);
        }
    }

    /**
     * Drops the frame when three or more are already pending. Otherwise it queues a copy, so later
     * edits to the caller's array do not change what is sent.
     */
    public static void enqueueIfRoom(final byte[] array) {
        MediaPlaybackManager.sendPending = true;
        if (MediaPlaybackManager.pendingQueue.size() < 3) {
            final byte[] copy = new byte[array.length];
            for (int i = 0; i < array.length; ++i) {
                copy[i] = array[i];
            }
            enqueue(copy);
        } else {
            AppLog.log("ignore add.." + MediaPlaybackManager.pendingQueue.size());
        }
    }

    /**
     * Writes the bytes immediately on the caller's thread, without the queue and without
     * FrequencyMap.encode.
     */
    public static void writeDirect(final byte[] array) {
        if (MediaPlaybackManager.serialConnection != null) {
            MediaPlaybackManager.serialConnection.write(array);
        }
    }

    /**
     * Once cleared, start will no longer create the ChatView, and nothing shown here sets the flag
     * back.
     */
    public static void disable() {
        enabled = false;
    }

    public static void abandonAudioFocus() {
        if (MediaPlaybackManager.audioManager != null && MediaPlaybackManager.audioFocusListener != null) {
            MediaPlaybackManager.audioManager.abandonAudioFocus(MediaPlaybackManager.audioFocusListener);
        }
    }

    /**
     * Keeps every non-zero byte as a char from 0 to 255. Example: an 8-byte array needs at least 3
     * zero bytes, since 8 / 2 - 1 = 3. "AB" followed by six zeros gives "AB", while eight non-zero
     * bytes give "".
     */
    private static String decodeAscii(final byte[] array) {
        final StringBuilder sb = new StringBuilder();
        int zeroCount = 0;
        for (int i = 0; i < array.length; ++i) {
            final byte b = array[i];
            if (b == 0) {
                ++zeroCount;
            } else {
                sb.append((char)(b & 0xFF));
            }
        }
        // treat the bytes as text with zero padding only if enough of them are zero
        if (zeroCount >= array.length / 2 - 1) {
            return sb.toString();
        }
        return "";
    }

    /**
     * Example: (byte) -1 gives 255.
     */
    public static int toUnsigned(final byte b) {
        return b & 0xFF;
    }

    public static DecimalFormat getOneDecimalFormat() {
        if (MediaPlaybackManager.oneDecimalFormat == null) {
            MediaPlaybackManager.oneDecimalFormat = new DecimalFormat("0.0");
        }
        return MediaPlaybackManager.oneDecimalFormat;
    }

    public static DecimalFormat getTwoDecimalFormat() {
        if (MediaPlaybackManager.twoDecimalFormat == null) {
            MediaPlaybackManager.twoDecimalFormat = new DecimalFormat("0.00");
        }
        return MediaPlaybackManager.twoDecimalFormat;
    }

    /**
     * FM values are in hundredths, so 9870 gives "98.70" and 10110 gives "101.10". Non-FM values
     * are returned as plain decimal text.
     */
    public static String formatFrequency(final int frequency, final boolean isFm) {
        if (isFm) {
            if (frequency % 10 == 0) {
                return "" + getTwoDecimalFormat().format(frequency / 100.0);
            }
            return "" + getTwoDecimalFormat().format(frequency / 100.0);
        }
        else {
            return "" + frequency;
        }
    }

    public static void applyBackground(final View view, final int orientation) {
        if (MediaPlaybackManager.preferences == null) {
            return;
        }
        // Falls back to background index 7 when nothing is stored. Any orientation other than
        // portrait or landscape sets resource id 0, which clears the background.
        final int backgroundIndex = MediaPlaybackManager.preferences.getInt("background_select2", 7);
        int resId = 0;
        // Called before the background switch so the ChatView learns the orientation even when no
        // background resource is found.
        if (MediaPlaybackManager.chatView != null) {
            MediaPlaybackManager.chatView.setPortrait(orientation == Configuration.ORIENTATION_PORTRAIT);
        }
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                resId = DeviceManager.getLandscapeBackground(backgroundIndex);
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                resId = DeviceManager.getPortraitBackground(backgroundIndex);
                break;
            }
        }
        view.setBackgroundResource(resId);
    }

    /**
     * A non-null connection clears frames queued earlier and starts one writer thread if none
     * exists. Null stops the loop; a thread still sleeping exits on its next check, also when a
     * new connection has started another thread meanwhile.
     */
    public static void setConnection(final BtDevice serialConnection) {
        MediaPlaybackManager.serialConnection = serialConnection;
        if (serialConnection != null) {
            MediaPlaybackManager.threadRunning = true;
            // Frames queued before a connection existed are discarded.
            MediaPlaybackManager.pendingQueue.clear();
            if (MediaPlaybackManager.writerThread == null) {
                // drains the pending queue and writes each frame to the connection
                (MediaPlaybackManager.writerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (MediaPlaybackManager.threadRunning && MediaPlaybackManager.writerThread == Thread.currentThread()) {
                            if (MediaPlaybackManager.pendingQueue.size() > 0) {
                                synchronized ("Utils") {
                                    final byte[] array = (byte[]) MediaPlaybackManager.pendingQueue.get(0);
                                    MediaPlaybackManager.pendingQueue.remove(0);
                                    if (MediaPlaybackManager.serialConnection != null) {
                                        // Each queued frame is encoded before writing. The write,
                                        // the log line and the removal all happen while the
                                        // "Utils" lock is held.
                                        final byte[] b = FrequencyMap.encode(array);
                                        MediaPlaybackManager.serialConnection.write(b);
                                        AppLog.log(MediaPlaybackManager.pendingQueue.size() + " thread write:" + MediaPlaybackManager.toHexString(b, b.length));
                                    }
                                }
                            }
                            // A backlog of more than one frame polls every 50 ms. Otherwise the
                            // loop waits 200 ms, so a new frame can wait up to that long before it
                            // is sent.
                            if (MediaPlaybackManager.pendingQueue.size() > 1) {
                                try {
                                    Thread.sleep(50L);
                                }
                                catch (InterruptedException ex2) {
                                    ex2.printStackTrace();
                                }
                            }
                            else {
                                try {
                                    Thread.sleep(200L);
                                }
                                catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                })).start();
            }
        }
        else {
            MediaPlaybackManager.threadRunning = false;
            MediaPlaybackManager.writerThread = null;
        }
    }

    /**
     * Sending through DeviceManager bypasses this class's pending queue and writer thread.
     */
    public static void sendToDevice(final int dataType, final byte[] data) {
        DeviceManager.getInstance().send(dataType, data);
    }

    /**
     * Volume mode 0 shows the mode_volume_n drawable and mode 1 shows mode_volume_d. Any other
     * mode leaves the button unchanged, and nothing happens without a ChatView.
     */
    public static void updateVolumeIcon() {
        if (MediaPlaybackManager.chatView != null) {
            DeviceManager.getInstance();
            if (DeviceManager.getSettings().getVolumeMode() == 0) {
                MediaPlaybackManager.chatView.setBackground(com.fensaro.rotate.rotate.swat.R.drawable.mode_volume_n);
            }
            else {
                DeviceManager.getInstance();
                if (DeviceManager.getSettings().getVolumeMode() != 1) {
                    return;
                }
                MediaPlaybackManager.chatView.setBackground(com.fensaro.rotate.rotate.swat.R.drawable.mode_volume_d);
            }
        }
    }

    public static void onActivityStart(final Activity activity) {
    }

    public static ChatView chatView = null;

    private static Activity lastActivity = null;

    /**
     * Nulling the field lets a later start create a new ChatView.
     */
    public static void releaseChatView() {
        if (MediaPlaybackManager.chatView != null) {
            MediaPlaybackManager.chatView.dismiss();
            MediaPlaybackManager.chatView = null;
        }
    }

    /**
     * Hides the view and then releases it. With no ChatView this does nothing.
     */
    public static void stopChatView() {
        if (MediaPlaybackManager.chatView != null) {
            MediaPlaybackManager.chatView.hide();
            releaseChatView();
        }
    }

    /** Shows the floating ChatView button, once, where the overlay permission is granted. */
    public static void start() {
        if (chatView == null && isEnabled() && appContext != null && Settings.canDrawOverlays(appContext)) {
            chatView = new ChatView(appContext.getApplicationContext());
            updateVolumeIcon();
        }
    }

    public static void sendTimeSync() {
        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to send months as 1 to 12.
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);
        // The year goes out as one byte holding the offset from 2000.
        MediaPlaybackManager.timeSyncFrame[2] = (byte)(year - 2000);
        MediaPlaybackManager.timeSyncFrame[3] = (byte)month;
        MediaPlaybackManager.timeSyncFrame[4] = (byte)day;
        MediaPlaybackManager.timeSyncFrame[5] = (byte)hour;
        MediaPlaybackManager.timeSyncFrame[6] = (byte)minute;
        MediaPlaybackManager.timeSyncFrame[7] = (byte)second;
        // A copy is queued, so a second sendTimeSync before the writer drains it leaves the
        // queued bytes as they were.
        enqueueDelayed(MediaPlaybackManager.timeSyncFrame.clone());
    }

    public static void sendMode(final int mode) {
        // As with the time frame a copy is queued, so a later sendMode leaves a waiting one as it
        // was.
        MediaPlaybackManager.modeFrame[2] = (byte) mode;
        enqueueDelayed(MediaPlaybackManager.modeFrame.clone());
    }

    /**
     * Raw list of Activity objects filled by finishActivities.
     */
    public static List activityStack = new ArrayList();

    /**
     * With finishAll false the activity is registered; with true the activity argument is only
     * logged. Every registered activity is then finished, skipping null entries, and the list is
     * emptied.
     */
    public static void finishActivities(final Activity activity, final boolean finishAll) {
        AppLog.record(" activity:" + activity + " isDelete:" + finishAll);
        if (finishAll) {
            if (MediaPlaybackManager.activityStack.size() > 0) {
                for (int i = 0; i < MediaPlaybackManager.activityStack.size(); ++i) {
                    if (MediaPlaybackManager.activityStack.get(i) != null) {
                        ((Activity) MediaPlaybackManager.activityStack.get(i)).finish();
                    }
                }
                MediaPlaybackManager.activityStack.clear();
            }
        }
        else {
            MediaPlaybackManager.activityStack.add(activity);
        }
    }

    /**
     * Eighteen flags, all true at start.
     */
    public static boolean[] enabledItems = {
            true, true, true, true, true, true, true, true, true, true,
            true, true, true, true, true, true, true, true
    };

    /**
     * Stores the array as given, with no copy and no size limit.
     */
    public static void enqueue(final byte[] array) {
        synchronized ("Utils") {
            MediaPlaybackManager.pendingQueue.add(array);
        }
    }

    public static String toHexString(final byte[] array, final int length) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; ++i) {
            // Each byte becomes two uppercase hex digits and a comma, so {0x5A, 0x46} gives
            // "5A,46,". length must not exceed array.length.
            sb.append("0123456789ABCDEF".charAt(array[i] >> 4 & 0xF));
            sb.append("0123456789ABCDEF".charAt(array[i] & 0xF));
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Replaces the song list with every MediaStore audio entry, sorted by title_key. If there is
     * no resolver or no cursor, the list is left empty.
     */
    public static void loadSongs(final Context context) {
        if (TagDecoder.getInstance().entries.size() > 0) {
            TagDecoder.getInstance().entries.clear();
        }
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }
        final Cursor query = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
        if (query == null) {
            return;
        }
        if (query.moveToFirst()) {
            do {
                final SongInfo songInfo = new SongInfo();
                final String title = query.getString(query.getColumnIndex("title"));
                final String artist = query.getString(query.getColumnIndex("artist"));
                final String album = query.getString(query.getColumnIndex("album"));
                final long id = query.getLong(query.getColumnIndexOrThrow("_id"));
                final long albumId = query.getInt(query.getColumnIndex("album_id"));
                final String path = query.getString(query.getColumnIndexOrThrow("_data"));
                final int duration = query.getInt(query.getColumnIndexOrThrow("duration"));
                songInfo.setDuration(duration);
                // Columns land in differently named fields: title goes to album, album to genre,
                // artist to title and the file path to artist. playPath relies on the path being
                // in the artist field.
                songInfo.setAlbum(title);
                songInfo.setGenre(album);
                songInfo.setTitle(artist);
                songInfo.setId(id);
                songInfo.setAlbumId(albumId);
                songInfo.setArtist(path);
                songInfo.setEnabled(false);
                // only tracks longer than one minute are listed
                if (duration > 60000) {
                    TagDecoder.getInstance().entries.add(songInfo);
                }
            } while (query.moveToNext());
        }
        query.close();
    }

    /**
     * Position 1 is the lowest byte and 4 the highest; any other position gives 0. Example:
     * 305419896 (0x12345678) gives 0x78 at position 1, 0x56 at position 2, 0x34 at position 3 and
     * 0x12 at position 4.
     */
    public static byte extractByte(final long value, final int position) {
        long result;
        if (position == 1) {
            result = value % 256L;
        }
        else if (position == 2) {
            result = (value % 65536L) / 256L;
        }
        else if (position == 3) {
            result = value % 16777216L / 65536L;
        }
        else {
            if (position != 4) {
                return 0;
            }
            result = value / 16777216L;
        }
        return (byte)result;
    }

    public static void sendSessionFrame() {

    }

    /**
     * Arrays longer than two bytes first go through decodeAscii, unless they start with 0xFF 0xFF
     * or 0xFF 0xFE. A non-empty result there is returned as is. Otherwise, and for arrays of two
     * bytes or fewer, the bytes are decoded with the given encoding.
     */
    public static String decodeText(final byte[] array, final String encoding) {
        String s = "";
        if (array.length > 2) {
            // a leading 0xFF 0xFF or 0xFF 0xFE skips the plain text attempt
            if ((array[0] & 0xFF) == 0xFF && ((array[1] & 0xFF) == 0xFF || (array[1] & 0xFF) == 0xFE)) {
                s = "";
            }
            else {
                s = decodeAscii(array);
            }
        }
        if (s.length() > 0) {
            return s;
        }
        try {
            s = new String(array, encoding);
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * Notified after playPath reaches its playback branches, including when nothing new starts
     * because a track is already playing.
     */
    public interface PlaybackListener {
        void onChanged();
    }
}
