/*
 * Holds the metadata of one song; parseListPage builds it from an id and a title. Strings start
 * empty and ids start at 0, so the getters return a non-null value unless a setter was given null.
 * enabled starts true. Duration, genre, album id and flags can be set, but this class offers no
 * getter for them.
 */
package app.media;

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

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(long id) {
        this.id = id;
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

    public long getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private long id = 0;
    private long albumId = 0;
    private String artist = "", album = "";
    private String title = "";
    private int duration;
    private String genre = "";
    /**
     * enabled starts as this default; setEnabled autoboxes a primitive, so isEnabled always has a
     * value to unbox.
     */
    private Boolean defaultEnabled = Boolean.TRUE;
    private Boolean enabled = defaultEnabled;
    private int flags = 0;

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
