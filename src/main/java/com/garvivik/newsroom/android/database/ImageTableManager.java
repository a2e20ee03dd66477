/*
 * Persists article images in the image table. Each row holds a title, a description, four local
 * URLs and four remote URLs for the sizes mini, thumbnail, medium and large, and is tied to an
 * article by its id. These methods give rows no key of their own. updateRow and getAllRows(int)
 * select by article id, while getAllRowsImageGallery selects across all articles by whether a
 * thumbnail URL is present. Both read methods project the same ten columns in the same order and
 * map them back into ImageModel by position.
 */
package com.garvivik.newsroom.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garvivik.newsroom.android.models.ImageModel;

import java.util.ArrayList;

public class ImageTableManager {

    public static final String TABLE_IMAGE = "image";
    public static final String KEY_IMAGE_TITLE = "title";
    public static final String KEY_IMAGE_DESC = "desc";
    public static final String KEY_IMAGE_LOCALURL_MINI = "localurlmini";
    public static final String KEY_IMAGE_LOCALURL_THUMBNAIL = "LocalUrlThumbnail";
    public static final String KEY_IMAGE_LOCALURL_MEDIUM = "localUrlMedium";
    public static final String KEY_IMAGE_LOCALURL_LARGE = "localUrlLarge";
    public static final String KEY_IMAGE_URL_MINI = "urlMini";
    public static final String KEY_IMAGE_URL_THUMBNAIL = "urlThumbnail";
    public static final String KEY_IMAGE_URL_MEDIUM = "urlMedium";
    public static final String KEY_IMAGE_URL_LARGE = "urlLarge";
    public static final String KEY_IMAGE_ARTICLEID = "articleid";
    Context context;
    private SQLiteDatabase db;

    /**
     * Uses the given database as is, so rows go through the caller's connection and take part in
     * any transaction it has open.
     */
    public ImageTableManager(SQLiteDatabase sqLiteDatabase) {
        db = sqLiteDatabase;
    }

    /**
     * Takes the writable database from the shared CustomSQLiteOpenHelper instead of one passed in.
     */
    public ImageTableManager(Context context) {
        this.context = context;
        CustomSQLiteOpenHelper helper = CustomSQLiteOpenHelper.getInstance(context);
        db = helper.getMyWritableDatabase();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    /**
     * Does nothing, so the database stays open after this call.
     */
    public void close() {
    }

    public long addRow(ImageModel image, int articleid) {
        ContentValues myContentValues = new ContentValues();
        myContentValues.put(KEY_IMAGE_TITLE, image.imageTitle);
        myContentValues.put(KEY_IMAGE_DESC, image.imageDescription);
        myContentValues.put(KEY_IMAGE_LOCALURL_MINI, image.localUrlMini);
        myContentValues.put(KEY_IMAGE_LOCALURL_THUMBNAIL, image.LocalUrlThumbnail);
        myContentValues.put(KEY_IMAGE_LOCALURL_MEDIUM, image.localUrlMedium);
        myContentValues.put(KEY_IMAGE_LOCALURL_LARGE, image.localUrlLarge);
        myContentValues.put(KEY_IMAGE_URL_MINI, image.urlMini);
        myContentValues.put(KEY_IMAGE_URL_THUMBNAIL, image.urlThumbnail);
        myContentValues.put(KEY_IMAGE_URL_MEDIUM, image.urlMedium);
        myContentValues.put(KEY_IMAGE_URL_LARGE, image.urlLarge);
        // The article id comes from the caller, not from ImageModel, and is the only link between
        // this row and its article; insert returns the new row id or -1 on failure.
        myContentValues.put(KEY_IMAGE_ARTICLEID, articleid);
        return db.insert(TABLE_IMAGE, null, myContentValues);
    }

    public int deleteAllRows() {
        return db.delete(TABLE_IMAGE, null, null);
    }

    /**
     * Every row with the given article id gets the same ten values, so if an article has three
     * image rows, all three receive this one image's data; the article id column is left unchanged
     * and the return value counts the rows changed.
     */
    public int updateRow(ImageModel image, int articleid) {
        ContentValues myContentValues = new ContentValues();
        myContentValues.put(KEY_IMAGE_TITLE, image.imageTitle);
        myContentValues.put(KEY_IMAGE_DESC, image.imageDescription);
        myContentValues.put(KEY_IMAGE_LOCALURL_MINI, image.localUrlMini);
        myContentValues.put(KEY_IMAGE_LOCALURL_THUMBNAIL, image.LocalUrlThumbnail);
        myContentValues.put(KEY_IMAGE_LOCALURL_MEDIUM, image.localUrlMedium);
        myContentValues.put(KEY_IMAGE_LOCALURL_LARGE, image.localUrlLarge);
        myContentValues.put(KEY_IMAGE_URL_MINI, image.urlMini);
        myContentValues.put(KEY_IMAGE_URL_THUMBNAIL, image.urlThumbnail);
        myContentValues.put(KEY_IMAGE_URL_MEDIUM, image.urlMedium);
        myContentValues.put(KEY_IMAGE_URL_LARGE, image.urlLarge);
        return db.update(TABLE_IMAGE, myContentValues, KEY_IMAGE_ARTICLEID + "=" + articleid, null);
    }

    public ArrayList<ImageModel> getAllRows(int articleid) {
        ArrayList<ImageModel> myList = new ArrayList<ImageModel>();
        try {
            // Selects only rows of the given article, in no stated order since orderBy is null;
            // the article id is not projected, so the returned models do not carry it.
            Cursor c = db.query(TABLE_IMAGE, new String[]{KEY_IMAGE_TITLE, KEY_IMAGE_DESC, KEY_IMAGE_LOCALURL_MINI, KEY_IMAGE_LOCALURL_THUMBNAIL, KEY_IMAGE_LOCALURL_MEDIUM, KEY_IMAGE_LOCALURL_LARGE, KEY_IMAGE_URL_MINI, KEY_IMAGE_URL_THUMBNAIL, KEY_IMAGE_URL_MEDIUM, KEY_IMAGE_URL_LARGE}, KEY_IMAGE_ARTICLEID + "=" + articleid, null, null, null, null);
            if (c != null) {
                // An empty result leaves the cursor after the last row, so the loop below is
                // skipped and an empty list is returned.
                c.moveToFirst();
            }
            if (!c.isAfterLast()) {
                do {
                    ImageModel image = new ImageModel();
                    // Indexes 0 to 9 follow the projection: title, description, the four local
                    // URLs, then the four remote URLs, each group in the size order mini,
                    // thumbnail, medium, large.
                    image.imageTitle = c.getString(0);
                    image.imageDescription = c.getString(1);
                    image.localUrlMini = c.getString(2);
                    image.LocalUrlThumbnail = c.getString(3);
                    image.localUrlMedium = c.getString(4);
                    image.localUrlLarge = c.getString(5);
                    image.urlMini = c.getString(6);
                    image.urlThumbnail = c.getString(7);
                    image.urlMedium = c.getString(8);
                    image.urlLarge = c.getString(9);
                    myList.add(image);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return myList;
    }

    public ArrayList<ImageModel> getAllRowsImageGallery() {
        ArrayList<ImageModel> myList = new ArrayList<ImageModel>();
        try {
            // Reads images from every article whose thumbnail URL is non-empty; rows where it is
            // NULL are left out too, because comparing NULL with != gives NULL rather than true in
            // SQL.
            Cursor c = db.query(TABLE_IMAGE, new String[]{KEY_IMAGE_TITLE, KEY_IMAGE_DESC, KEY_IMAGE_LOCALURL_MINI, KEY_IMAGE_LOCALURL_THUMBNAIL, KEY_IMAGE_LOCALURL_MEDIUM, KEY_IMAGE_LOCALURL_LARGE, KEY_IMAGE_URL_MINI, KEY_IMAGE_URL_THUMBNAIL, KEY_IMAGE_URL_MEDIUM, KEY_IMAGE_URL_LARGE}, KEY_IMAGE_URL_THUMBNAIL + "!= ''", null, null, null, null);
            if (c != null) {
                // Empty-cursor handling and column order are the same as in getAllRows(int).
                c.moveToFirst();
            }
            if (!c.isAfterLast()) {
                do {
                    ImageModel image = new ImageModel();
                    image.imageTitle = c.getString(0);
                    image.imageDescription = c.getString(1);
                    image.localUrlMini = c.getString(2);
                    image.LocalUrlThumbnail = c.getString(3);
                    image.localUrlMedium = c.getString(4);
                    image.localUrlLarge = c.getString(5);
                    image.urlMini = c.getString(6);
                    image.urlThumbnail = c.getString(7);
                    image.urlMedium = c.getString(8);
                    image.urlLarge = c.getString(9);
                    myList.add(image);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return myList;
    }

}
