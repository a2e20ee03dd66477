/*
 * Stores and reads filter categories in the filtercategory table through a writable database taken
 * from the shared CustomSQLiteOpenHelper at construction. addRowBatch replaces the whole table
 * with a new list inside one transaction, reusing deleteAllRows and addRow. updateRow and isExist
 * find a row by the categoryid column rather than by _id. getAllRows maps each row back into a
 * FilterCategory, reading columns by position in the order the query projects them.
 */
package com.garvivik.newsroom.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garvivik.newsroom.android.models.FilterCategory;

import java.util.ArrayList;
import java.util.List;

public class FilterCategoryTableManager {

    public static final String TABLE_FILTERCATEGORY = "filtercategory";
    public static final String KEY_FILTERCATEGORY_NAME = "name";
    public static final String KEY_FILTERCATEGORY_POSTCOUNT = "postcount";

    public static final String KEY_FILTERCATEGORY_ID = "categoryid";
    public static final String KEY_FILTERCATEGORY_PARENT = "parent";
    public static final String KEY_ROW_ID = "_id";
    Context context;

    private SQLiteDatabase db;

    public FilterCategoryTableManager(Context context) {
        this.context = context;
        CustomSQLiteOpenHelper helper = CustomSQLiteOpenHelper.getInstance(context);
        db = helper.getMyWritableDatabase();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    /**
     * Clears the table before inserting, so after the commit the table holds exactly the given
     * list, and an empty list leaves it empty. A failed insert only makes addRow return -1, which
     * the loop does not look at, so the batch still commits.
     */
    public void addRowBatch(List<FilterCategory> myList) {
        db.beginTransaction();
        deleteAllRows();
        for (FilterCategory filterCategory : myList) {
            addRow(filterCategory);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public long addRow(FilterCategory filterCategory) {
        ContentValues myContentValues = new ContentValues();
        myContentValues.put(KEY_FILTERCATEGORY_ID, filterCategory.id);
        myContentValues.put(KEY_FILTERCATEGORY_PARENT, filterCategory.parent);
        myContentValues.put(KEY_FILTERCATEGORY_NAME, filterCategory.name);
        myContentValues.put(KEY_FILTERCATEGORY_POSTCOUNT, filterCategory.postCount);

        return db.insert(TABLE_FILTERCATEGORY, null, myContentValues);
    }

    public int deleteAllRows() {
        return db.delete(TABLE_FILTERCATEGORY, null, null);
    }

    public int updateRow(FilterCategory filterCategory) {
        ContentValues myContentValues = new ContentValues();
        myContentValues.put(KEY_FILTERCATEGORY_PARENT, filterCategory.parent);
        myContentValues.put(KEY_FILTERCATEGORY_NAME, filterCategory.name);
        myContentValues.put(KEY_FILTERCATEGORY_POSTCOUNT, filterCategory.postCount);
        // Matches on categoryid, not _id, and the id itself is not rewritten; the return value is
        // the number of rows changed, so 0 means no stored category has that id.
        return db.update(TABLE_FILTERCATEGORY, myContentValues, KEY_FILTERCATEGORY_ID + "=" + filterCategory.id, null);
    }

    public boolean isExist(int id) {
        boolean res = false;
        // SELECT 1 with LIMIT 1 yields at most one row, so getCount is 0 or 1 and no column value
        // has to be read.
        Cursor c = db.rawQuery("SELECT 1 FROM " + TABLE_FILTERCATEGORY + " WHERE " + KEY_FILTERCATEGORY_ID
                + "=" + id + " LIMIT 1", null);
        if (c != null && c.getCount() > 0)
            res = true;
        c.close();
        return res;

    }

    public ArrayList<FilterCategory> getAllRows() {
        ArrayList<FilterCategory> myList = new ArrayList<FilterCategory>();
        try {
            Cursor c = db.query(TABLE_FILTERCATEGORY, new String[]{KEY_FILTERCATEGORY_ID, KEY_FILTERCATEGORY_PARENT, KEY_FILTERCATEGORY_NAME, KEY_FILTERCATEGORY_POSTCOUNT}, null, null, null, null, null);
            if (c != null) {
                // On an empty table moveToFirst fails and the cursor sits after the last row, so
                // the check below skips the loop and an empty list is returned.
                c.moveToFirst();
            }
            if (!c.isAfterLast()) {
                do {
                    FilterCategory filterCategory = new FilterCategory();
                    // Indexes 0 to 3 follow the projection order above: id, parent, name, post
                    // count.
                    filterCategory.id = c.getInt(0);
                    filterCategory.parent = c.getInt(1);
                    filterCategory.name = c.getString(2);
                    filterCategory.postCount = c.getInt(3);
                    myList.add(filterCategory);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return myList;
    }
}
