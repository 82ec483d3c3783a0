/*
 * Maps RecordEntity objects to rows of the record table and back, through the helper that
 * DatabaseManager passes in. insert sets the entity's id, which update and delete then use to find
 * its row.
 */
package com.jalderel.audio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalderel.audio.entitys.RecordEntity;

import java.util.ArrayList;
import java.util.List;

/** Reads and writes the saved records; every value goes in as a parameter. */
public class RecordDao {
    private final SQLiteOpenHelper helper;

    /**
     * Package-private, so other packages obtain one through DatabaseManager.getRecordDao.
     */
    RecordDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** The records of one type, newest first. */
    public List<RecordEntity> queryType(String type) {
        List<RecordEntity> list = new ArrayList<>();
        // The column order here fixes the indexes 0 to 3 read below. The try block closes the
        // cursor, and no match gives an empty list.
        try (Cursor cursor = helper.getReadableDatabase().query("record", new String[]{"id", "name", "path", "type"},
                "type = ?", new String[]{type}, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                RecordEntity entity = new RecordEntity(cursor.getString(1), cursor.getString(2), cursor.getString(3));
                entity.setId(cursor.getLong(0));
                list.add(entity);
            }
        }
        return list;
    }

    public void insert(RecordEntity entity) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // value becomes the entity's id.
        entity.setId(helper.getWritableDatabase().insert("record", null, values(entity)));
    }

    public void update(RecordEntity entity) {
        helper.getWritableDatabase().update("record", values(entity), "id = ?", new String[]{String.valueOf(entity.getId())});
    }

    public void delete(RecordEntity entity) {
        helper.getWritableDatabase().delete("record", "id = ?", new String[]{String.valueOf(entity.getId())});
    }

    /**
     * id is left out, so SQLite assigns it on insert and update never changes it.
     */
    private static ContentValues values(RecordEntity entity) {
        ContentValues values = new ContentValues();
        values.put("name", entity.getName());
        values.put("path", entity.getPath());
        values.put("type", entity.getType());
        return values;
    }
}
