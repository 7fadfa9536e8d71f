/*
 * Robolectric tests for the media screens the hub opens after the handshake: USB/SD playback, its
 * track list, Bluetooth music, and the phone's local player. open() sets the unit's source and
 * options before connecting, then returns the screen that was started. tick() sends the unit's
 * timed reports, so titles and positions arrive the way they would during playback. The tests
 * check the frames the unit recorded, the unit's track state, the shown texts, and the static
 * MediaPlaybackManager player.
 */
package com.fensaro.rotate.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.media.SongInfo;
import app.media.TagDecoder;

import com.fensaro.rotate.rotate.swat.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

    private final Car car = new Car();

    /** The source's screen, which the hub opens after the handshake's source status. */
    private <T extends android.app.Activity> T open(Class<T> type, int source, int options) {
        // Both values must be in place before connect(), because the handshake's source status
        // decides which screen the hub opens.
        car.unit.state.source = source;
        car.unit.state.options = options;
        car.connect();
        Car.run(1600);
        T screen = Car.started(type);
        assertNotNull(screen);
        return screen;
    }

    private void tick(int seconds) {
        // The simulated state produces the reports due over the given seconds, and each one is
        // sent to the app in order.
        for (byte[] report : car.unit.state.tick(seconds)) {
            car.unit.send(report);
        }
    }

    @Test
    public void aTrackChangeShowsTheNewTitleOnceTheTrackHasPlayedASecond() {
        USBandSDActivity usb = open(USBandSDActivity.class, 5, 64);
        usb.findViewById(R.id.music_buttom_next).performClick();
        Car.run(400);
        // Next on USB is 5A 49 10, the same code (0x0A) Bluetooth music uses.
        assertEquals(1, car.received(0x5A, 0x49, 10));
        TextView title = usb.findViewById(R.id.music_song_name);
        // The title stays empty until the new track has played a second; tick(2) then brings it.
        assertEquals("", title.getText().toString());
        assertEquals("2/3", ((TextView) usb.findViewById(R.id.music_track_display)).getText().toString());
        tick(2);
        assertEquals("Highway Song", title.getText().toString());
    }

    @Test
    public void aTypedTrackNumberAboveTheTotalWrapsRoundAndIsSentAsAJump() {
        USBandSDActivity usb = open(USBandSDActivity.class, 5, 64);
        EditText number = usb.findViewById(R.id.editTextNumber);
        number.setText("5");
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Car.run(400);
        // three tracks: 5 is track 2
        assertEquals(1, car.received(0x5A, 0x41, 2, 0, 2));
        // The unit's track field holds 1 for the track the screen shows as "2/3".
        assertEquals(1, car.unit.state.track);
        assertEquals("2/3", ((TextView) usb.findViewById(R.id.music_track_display)).getText().toString());
    }

    @Test
    public void theListPagesThroughTheUnitsTracksAndASelectionPlaysOne() {
        USBandSDActivity usb = open(USBandSDActivity.class, 5, 0);
        usb.findViewById(R.id.music_buttom_list).performClick();
        USBandSDListActivity list = Car.started(USBandSDListActivity.class);
        assertNotNull(list);
        Car.run(400);
        // 5A 41 00 01 asks for a page of the list.
        assertEquals(1, car.received(0x5A, 0x41, 0, 1));
        ListAdapter adapter = list.listView.getAdapter();
        // The footer row is excluded from the count of tracks.
        assertEquals(2, adapter.getCount() - list.listView.getFooterViewsCount());
        // the footer loads the next, last page; the unit is then told to start again
        adapter.getView(adapter.getCount() - 1, null, list.listView).performClick();
        Car.run(400);
        // A second page request follows, then one 5A 41 00 00.
        assertEquals(2, car.received(0x5A, 0x41, 0, 1));
        assertEquals(1, car.received(0x5A, 0x41, 0, 0));
        assertEquals(3, adapter.getCount() - list.listView.getFooterViewsCount());
        list.listView.performItemClick(null, 2, 2);
        Car.run(400);
        // Position 2 is the third track, sent as 5A 41 01 followed by 00 00 00 03.
        assertEquals(1, car.received(0x5A, 0x41, 1, 0, 0, 0, 3));
        assertEquals(2, car.unit.state.track);
    }

    @Test
    public void aLoadingListAsksForOnePageAtATimeAndLoadsOnAfterAPageThatIsNotTheLast() {
        // One track per page, so three pages are needed for the three tracks.
        car.unit.state.listPageSize = 1;
        USBandSDActivity usb = open(USBandSDActivity.class, 5, 0);
        usb.findViewById(R.id.music_buttom_list).performClick();
        USBandSDListActivity list = Car.started(USBandSDListActivity.class);
        Car.run(400);
        ListAdapter adapter = list.listView.getAdapter();
        // a second tap on the footer while its page loads asks for nothing more
        adapter.getView(adapter.getCount() - 1, null, list.listView).performClick();
        adapter.getView(adapter.getCount() - 1, null, list.listView).performClick();
        Car.run(400);
        // The initial request plus one for the double tap makes 2.
        assertEquals(2, car.received(0x5A, 0x41, 0, 1));
        // that page was not the last, so the footer loads the last one
        adapter.getView(adapter.getCount() - 1, null, list.listView).performClick();
        Car.run(400);
        assertEquals(3, car.received(0x5A, 0x41, 0, 1));
        assertEquals(3, adapter.getCount() - list.listView.getFooterViewsCount());
    }

    @Test
    public void bluetoothMusicShowsTheUnitsTrackAndItsKeysSendTheirCodes() {
        MusicActivity music = open(MusicActivity.class, 4, 0);
        TextView track = music.findViewById(R.id.music_song_name);
        assertEquals("Morning Drive", track.getText().toString());
        assertEquals("Phone", ((TextView) music.findViewById(R.id.bt_device_name)).getText().toString());
        music.findViewById(R.id.music_buttom_next).performClick();
        Car.run(400);
        // Next, previous and play send 0x0A, 0x08 and 0x09; play here stops the playing unit.
        assertEquals(1, car.received(0x5A, 0x49, 0x0A));
        assertEquals("Highway Song", track.getText().toString());
        music.findViewById(R.id.music_buttom_per).performClick();
        Car.run(400);
        assertEquals(1, car.received(0x5A, 0x49, 0x08));
        assertEquals("Morning Drive", track.getText().toString());
        music.findViewById(R.id.music_buttom_play).performClick();
        Car.run(400);
        assertEquals(1, car.received(0x5A, 0x49, 0x09));
        assertEquals(false, car.unit.state.btPlaying);
    }

    @Test
    public void playingInOrderStopsAfterThePhonesLastSong() {
        MusicActivity music = open(MusicActivity.class, 4, 0);
        // two songs on the phone, ninety seconds each
        for (String path : new String[] {"/music/one.mp3", "/music/two.mp3"}) {
            // Each path gets a 90-second duration in the shadow player and a matching entry in the
            // decoder's list.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(90000, 0));
            SongInfo song = new SongInfo();
            song.setArtist(path);
            TagDecoder.getInstance().entries.add(song);
        }
        // the cycle key steps from the list round (3) through 2 and 1 to in order (4)
        for (int i = 0; i < 3; i++) {
            music.findViewById(R.id.music_buttom_cycle_mode).performClick();
        }
        ((ListView) music.findViewById(R.id.music_list)).performItemClick(null, 1, 1);
        assertTrue(MediaPlaybackManager.mediaPlayer.isPlaying());
        // 91 seconds passes the 90-second song, so in-order play has reached the end and stops at
        // index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertFalse(MediaPlaybackManager.mediaPlayer.isPlaying());
        assertEquals(1, MediaPlaybackManager.currentIndex);
        // the list round again and no songs, as the next test expects
        music.findViewById(R.id.music_buttom_cycle_mode).performClick();
        TagDecoder.getInstance().entries.clear();
    }
}
