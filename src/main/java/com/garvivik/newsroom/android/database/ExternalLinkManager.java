/*
 * Stores and reads named external links in the externalLink table. The manager either uses a
 * connection passed in or takes the helper's shared writable one. It offers plain inserts with
 * generated ids, an insert-or-replace keyed by the link's own id, updates, deletes and a read of
 * all rows.
 */
package com.garvivik.newsroom.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garvivik.newsroom.android.models.ExternalLink;

import java.util.ArrayList;
import java.util.List;

public class ExternalLinkManager {

    private SQLiteDatabase db;

    // Key names
    public static final String TABLE_EXTERNALLINK = "externalLink";
    public static final String KEY_ROW_ID = "_id";
    public static final String KEY_EXTERNALLINK_LINK = "link";
    public static final String KEY_EXTERNALLINK_NAME = "name";

    public ExternalLinkManager(SQLiteDatabase db) {

        this.db = db;
    }

    public ExternalLinkManager(Context c) {

        CustomSQLiteOpenHelper helper = CustomSQLiteOpenHelper.getInstance(c);

        this.db = helper.getMyWritableDatabase();
    }

    public boolean isOpen() {
        return this.db.isOpen();
    }

    /**
     * Does nothing, which leaves a shared connection open for its other users.
     */
    public void close() {

    }


    /**
     * setTransactionSuccessful must come before endTransaction, or every insert of the batch is
     * rolled back.
     */
    public void addRowBatch(List<ExternalLink> myList){
        db.beginTransaction();		//start transaction to insert all entries
        for(ExternalLink a : myList){
            addRow(a);
        }
        db.setTransactionSuccessful();
        db.endTransaction();		//commit transaction into database
    }

    /**
     * _id is not supplied, so SQLite assigns the next autoincrement value and externalLink.id is
     * not used.
     */
    public long addRow(ExternalLink externalLink) {
        // Create row's data:
        ContentValues args = new ContentValues();
        args.put(KEY_EXTERNALLINK_LINK, externalLink.link);
        args.put(KEY_EXTERNALLINK_NAME, externalLink.name);
        return db.insert(TABLE_EXTERNALLINK, null, args);
    }

    public int deleteRow(int id) {
        return db.delete(TABLE_EXTERNALLINK, KEY_ROW_ID + "=" + id, null);
    }

    public boolean insertOrUpdate(ExternalLink externalLink){// this method will insert a new record if the record with the specific 'id' does not exist, otherwise it will replace

        // The id is written into the SQL, and INSERT OR REPLACE keys on _id: id 5 already present
        // replaces row 5, while id 9 absent adds a new row 9.
        String qry = "INSERT OR REPLACE INTO "+ ExternalLinkManager.TABLE_EXTERNALLINK +" ("+
                KEY_ROW_ID +" , "+
                KEY_EXTERNALLINK_LINK +" , "+
                KEY_EXTERNALLINK_NAME +" ) "+
                " VALUES ("+
                externalLink.id +" , ? , ? ) ";

        SQLiteStatement statement = db.compileStatement(qry);
        // String.valueOf turns a null link or name into the text "null" rather than SQL NULL.
        statement.bindAllArgsAsStrings(new String[] {
                String.valueOf(externalLink.link), String.valueOf(externalLink.name) });
        long rowId = statement.executeInsert();
        statement.close();
        // executeInsert returns the new row id or -1, so true means a row was written.
        return rowId != -1;
    }

    /**
     * Overwrites both columns of the row with that _id and returns the count changed, which is 0
     * when no row has that id.
     */
    public int updateRow(ExternalLink externalLink) {
        ContentValues v = new ContentValues();
        v.put(KEY_EXTERNALLINK_LINK,externalLink.link);
        v.put(KEY_EXTERNALLINK_NAME,externalLink.name);

        return db.update(TABLE_EXTERNALLINK, v, KEY_ROW_ID + "="
                + externalLink.id, null);
    }


    /**
     * Reads every row with no ORDER BY, so the list order is not fixed; an empty table yields an
     * empty list.
     */
    public ArrayList<ExternalLink> getAllRows() {
        Cursor c;
        ArrayList<ExternalLink> myList = new ArrayList<ExternalLink>();
        try {
            c = db.query(TABLE_EXTERNALLINK, new String[] {
                    KEY_ROW_ID, KEY_EXTERNALLINK_LINK, KEY_EXTERNALLINK_NAME }, null, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
            }
            if (!c.isAfterLast()) {
                do {
                    ExternalLink externalLink = new ExternalLink();
                    externalLink.id = c.getInt(0);
                    externalLink.link = c.getString(1);
                    externalLink.name = c.getString(2);
                    myList.add(externalLink);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return myList;
    }

}
