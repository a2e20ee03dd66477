/*
 * Keeps the related links of articles in the relatedlink table, one row per link with its href,
 * its text and the id of the article it belongs to. It works only on a database handed in by the
 * caller, and every per-article method selects rows by that article id.
 */
package com.garvivik.newsroom.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garvivik.newsroom.android.models.RelatedLink;

import java.util.ArrayList;

public class RelatedLinkTableManager {

    public static final String TABLE_RELATEDLINK = "relatedlink";
    public static final String KEY_RELATEDLINK_HREF = "href";
    public static final String KEY_RELATEDLINK_TEXT = "text";
    public static final String KEY_RELATEDLINK_ARTICLEID = "articleid";
    private SQLiteDatabase db;

    public RelatedLinkTableManager(SQLiteDatabase sqLiteDatabase) {
        db = sqLiteDatabase;
    }

    /**
     * Returns the new row id, or -1 if the insert fails; nothing here stops the same link from
     * being stored twice for one article.
     */
    public long addRow(RelatedLink relatedLink, int articleid) {
        ContentValues myContentValues = new ContentValues();
        myContentValues.put(KEY_RELATEDLINK_HREF, relatedLink.href);
        myContentValues.put(KEY_RELATEDLINK_TEXT, relatedLink.text);
        myContentValues.put(KEY_RELATEDLINK_ARTICLEID, articleid);
        return db.insert(TABLE_RELATEDLINK, null, myContentValues);
    }

    public int deleteAllRows() {
        return db.delete(TABLE_RELATEDLINK, null, null);
    }

    /**
     * All links of the article receive the same href and text, and the return value counts how
     * many rows changed, 0 when the article has none.
     */
    public int updateRow(RelatedLink relatedLink, int articleid) {
        ContentValues myContentValues = new ContentValues();
        myContentValues.put(KEY_RELATEDLINK_HREF, relatedLink.href);
        myContentValues.put(KEY_RELATEDLINK_TEXT, relatedLink.text);
        return db.update(TABLE_RELATEDLINK, myContentValues, KEY_RELATEDLINK_ARTICLEID + "=" + articleid, null);
    }

    public ArrayList<RelatedLink> getAllRows(int articleid) {
        ArrayList<RelatedLink> myList = new ArrayList<RelatedLink>();
        try {
            // Only href and text are projected, so the returned links do not carry their article
            // id; an empty result skips the loop and yields an empty list.
            Cursor c = db.query(TABLE_RELATEDLINK, new String[]{KEY_RELATEDLINK_HREF, KEY_RELATEDLINK_TEXT}, KEY_RELATEDLINK_ARTICLEID + "=" + articleid, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
            }
            if (!c.isAfterLast()) {
                do {
                    RelatedLink relatedLink = new RelatedLink();
                    relatedLink.href = c.getString(0);
                    relatedLink.text = c.getString(1);
                    myList.add(relatedLink);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return myList;
    }

}
