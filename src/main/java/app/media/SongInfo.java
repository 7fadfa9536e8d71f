package app.media;

/**
 * Strings default to "" and enabled defaults to true, so unset fields are never null.
 */
public class SongInfo {
    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private long duration = 0;
    private long fileSize = 0;
    private String artist = "", album = "";
    private String title = "";
    private int index;
    private String genre = "";
    private Boolean defaultEnabled = Boolean.TRUE;
    private Boolean enabled = defaultEnabled;
    private int flags = 0;

    public void setFileSize(long size) {
        fileSize = size;
    }
}
