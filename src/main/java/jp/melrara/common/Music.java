/*
 * Holds the metadata of one audio item (id, file path, artist, album, track title, album id, MIME
 * type, artwork bitmap and a playing flag) as a plain mutable object. The artist, album and track
 * getters turn null into an empty string, so set can trim them without null checks. set copies id,
 * path, album, track, artist, artwork and album id; MIME type, the playing flag and the artwork
 * path are left as they were.
 */
package jp.melrara.common;

import android.graphics.Bitmap;

public class Music {
	private Long id;
	private String path;
	private String artist;
	private String album;
	private String track;
	private Long albumId;
	private String mimeType;
	private Bitmap artwork;
	private boolean isPlaying;

	public Music() {
		reset();
	}

	/**
	 * When obj is null nothing is assigned, so id and albumId stay null instead of the 0 that
	 * reset gives.
	 */
	public Music(Music obj) {
		if (obj != null) {
			reset();
			set(obj);
		}
	}

	public void set(Music obj) {
		id = obj.getId();
		album = obj.getAlbum().trim();
		// Path is tested on its own because getPath, unlike the other text getters, returns the
		// raw field, which may be null.
		path = (obj.getPath() == null) ? null : obj.getPath().trim();
		track = obj.getTrack().trim();
		artist = obj.getArtist().trim();
		artwork = obj.getArtwork();
		albumId = obj.getAlbumId();
	}

	public void reset() {
		id = 0L;
		album = null;
		path = null;
		track = null;
		artist = null;
		artwork = null;
		albumId = 0L;
	}

	/**
	 * Every occurrence is replaced, so "/mnt/sdcard/a.mp3" is stored as "/sdcard/a.mp3"; a null
	 * val throws NullPointerException.
	 */
	public void setPath(String val) {
		// "/mnt/" を "/" に置き換える
		path = val.replaceAll("/mnt/", "/");
	}

	public String getPath() {
		return path;
	}

	public void setArtist(String val) {
		artist = val;
	}

	public String getArtist() {
		return (artist == null) ? "" : artist;
	}

	public void setTrack(String val) {
		track = val;
	}

	public String getTrack() {
		return (track == null) ? "" : track;
	}

	public void setAlbum(String val) {
		album = val;
	}

	public String getAlbum() {
		return (album == null) ? "" : album;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setArtwork(Bitmap val) {
		artwork = val;
	}

	public Bitmap getArtwork() {
		return artwork;
	}

	protected String getArtworkPath() {
		return artworkPath;
	}

	protected void setArtworkPath(String artworkPath) {
		this.artworkPath = artworkPath;
	}

	private String artworkPath;

	public void setAlbumId(Long albumId) {
		this.albumId = albumId;
	}

	public Long getAlbumId() {
		return albumId;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

}
