/*
 * Holds one audio file's details. It is Serializable so that ToolActivity can read it from the
 * picker result's "audio" extra and take its url as the input path.
 */
package com.jalderel.audio.entitys;

import java.io.Serializable;

/** An audio file of the device's media store. */
public class AudioItem implements Serializable {
    private long id;
    /**
     * File path, used as the ffmpeg input once the file is picked.
     */
    private String url;
    private String title;
    private String artist;
    /**
     * Kept as ready-made text, which AudioTwoAdapder shows unchanged.
     */
    private String duration;
    private long size;
    private String type;
    private long lastModified;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
