/*
 * Caches video entries in the video table, keyed by a string id, with published and updated times
 * stored as epoch milliseconds. isExist compares a stored update time with a value from the caller
 * and reports the outcome as one of three TAG_ constants. addRow and updateRow write single rows,
 * and addRowBatch groups inserts in one transaction. getAllRows converts the stored times back
 * into Date objects and returns videos newest first by publish time. The database comes from the
 * shared CustomSQLiteOpenHelper.
 */
package com.garvivik.newsroom.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garvivik.newsroom.android.models.VideoItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoTableManager {

    public static final String TABLE_VIDEO = "video";
    public static final String KEY_VIDEO_ID = "id";
    public static final String KEY_VIDEO_TITLE = "title";
    public static final String KEY_VIDEO_URL = "url";
    public static final String KEY_VIDEO_IMAGESMALL = "imagesmall";
    public static final String KEY_VIDEO_IMAGEBIG = "imagebig";
    public static final String KEY_VIDEO_PUBLISHED = "published";
    public static final String KEY_VIDEO_UPDATED = "updated";

    /**
     * Results of isExist: no row with that id, a row whose update time differs, or a row whose
     * update time matches.
     */
    public static final int TAG_NOT_EXIST = 0;
    public static final int TAG_EXIST_MODIFIED = 1;
    public static final int TAG_EXIST_SAME = 2;

    Context context;
    private SQLiteDatabase db;


    public VideoTableManager(Context context) {
        this.context = context;
        CustomSQLiteOpenHelper helper = CustomSQLiteOpenHelper.getInstance(context);
        db = helper.getMyWritableDatabase();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    /**
     * Does nothing, so the database stays open.
     */
    public void close() {
    }

    /**
     * Existing rows are kept. Each item is inserted as a new row, and all inserts commit together
     * in one transaction, which an item that throws rolls back.
     */
    public void addRowBatch(List<VideoItem> myList) {
        db.beginTransaction();
        try {
            for (VideoItem item : myList) {
                addRow(item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    public long addRow(VideoItem videoItem) {
        ContentValues myContentValues = new ContentValues();
        myContentValues.put(KEY_VIDEO_ID, videoItem.id);
        myContentValues.put(KEY_VIDEO_TITLE, videoItem.title);
        myContentValues.put(KEY_VIDEO_URL, videoItem.url);
        myContentValues.put(KEY_VIDEO_IMAGESMALL, videoItem.thumbnail_small);
        myContentValues.put(KEY_VIDEO_IMAGEBIG, videoItem.thumbnail_big);
        // Dates are stored as getTime() milliseconds, so a null published or updated date throws
        // NullPointerException before anything is inserted.
        myContentValues.put(KEY_VIDEO_PUBLISHED, videoItem.published.getTime());
        myContentValues.put(KEY_VIDEO_UPDATED, videoItem.updated.getTime());


        return db.insert(TABLE_VIDEO, null, myContentValues);
    }

    public int deleteAllRows() {
        return db.delete(TABLE_VIDEO, null, null);
    }

    public int deleteRow(String id) {
        // The id is passed as a bound argument, so its text is not parsed as SQL; the return value
        // is the number of rows removed.
        return db.delete(TABLE_VIDEO, KEY_VIDEO_ID + "=?", new String[]{String.valueOf(id)});
    }

    public int updateRow(VideoItem videoItem) {
        ContentValues myContentValues = new ContentValues();
        myContentValues.put(KEY_VIDEO_TITLE, videoItem.title);
        myContentValues.put(KEY_VIDEO_URL, videoItem.url);
        myContentValues.put(KEY_VIDEO_IMAGESMALL, videoItem.thumbnail_small);
        myContentValues.put(KEY_VIDEO_IMAGEBIG, videoItem.thumbnail_big);
        myContentValues.put(KEY_VIDEO_PUBLISHED, videoItem.published.getTime());
        myContentValues.put(KEY_VIDEO_UPDATED, videoItem.updated.getTime());
        // The id is the match key and is not among the updated columns; the return value counts
        // the rows changed, 0 when no video has that id.
        return db.update(TABLE_VIDEO, myContentValues, KEY_VIDEO_ID + "=?", new String[]{String.valueOf(videoItem.id)});
    }

    // Returns TAG_NOT_EXIST, TAG_EXIST_MODIFIED or TAG_EXIST_SAME depending on the stored update time
    public int isExist(String id, long updDate) {
        int result = TAG_EXIST_SAME;
        Cursor c = db.rawQuery("SELECT " + KEY_VIDEO_UPDATED + " FROM " + TABLE_VIDEO + " WHERE " + KEY_VIDEO_ID
                + "=? LIMIT 1", new String[]{String.valueOf(id)});
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                // Example: with a stored update time of 1000, an updDate of 1000 gives
                // TAG_EXIST_SAME and an updDate of 2000 gives TAG_EXIST_MODIFIED; with no row for
                // the id the count is 0 and the result is TAG_NOT_EXIST.
                long dd = c.getLong(0);
                if (dd == updDate)
                    result = TAG_EXIST_SAME;
                else
                    result = TAG_EXIST_MODIFIED;
            } else
                result = TAG_NOT_EXIST;
        }
        c.close();
        return result;
    }

    public ArrayList<VideoItem> getAllRows() {
        ArrayList<VideoItem> myList = new ArrayList<VideoItem>();
        try {
            // Ordering by published descending puts the most recently published video first; an
            // empty table skips the loop and yields an empty list.
            Cursor c = db.query(TABLE_VIDEO, new String[]{KEY_VIDEO_ID, KEY_VIDEO_TITLE, KEY_VIDEO_URL, KEY_VIDEO_IMAGESMALL, KEY_VIDEO_IMAGEBIG, KEY_VIDEO_PUBLISHED, KEY_VIDEO_UPDATED}, null, null, null, null, KEY_VIDEO_PUBLISHED + " DESC");
            if (c != null) {
                c.moveToFirst();
            }
            if (!c.isAfterLast()) {
                do {
                    VideoItem videoItem = new VideoItem();
                    videoItem.id = c.getString(0);
                    videoItem.title = c.getString(1);
                    videoItem.url = c.getString(2);
                    videoItem.thumbnail_small = c.getString(3);
                    videoItem.thumbnail_big = c.getString(4);
                    // Stored milliseconds are turned back into Date objects, the reverse of
                    // getTime() in addRow.
                    videoItem.published = new Date(c.getLong(5));
                    videoItem.updated = new Date(c.getLong(6));
                    myList.add(videoItem);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return myList;
    }

}
