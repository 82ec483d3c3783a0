/*
 * One row of the record table, as RecordDao reads and writes it.
 */
package com.jalderel.audio.entitys;

/** A file that a tool saved, listed under its type ("type_audio", "type_video" or "type_text"). */
public class RecordEntity {
    private long id;
    private String name;
    private String path;
    private String type;

    /**
     * id stays 0 until RecordDao.insert or queryType sets it. type has no setter, so it keeps the
     * value given here.
     */
    public RecordEntity(String name, String path, String type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }
}
