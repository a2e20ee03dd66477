/*
 * Empties every table of the app's database and logs how many rows each delete removed.
 */
package com.garvivik.newsroom.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garvivik.newsroom.android.utils.MyLog;

/**
 * Clears all tables of the app's database.
 */
public class DBManager {

	private SQLiteDatabase db;
	private static final String TAG = "DBManager";

	public DBManager(Context context) {
		// Builds its own helper rather than calling getInstance, so close() here shuts only this
		// connection.
		CustomSQLiteOpenHelper cs = new CustomSQLiteOpenHelper(context);
		db = cs.getWritableDatabase();
	}

	public void clearDatabase() {

		// Child tables are emptied before article; deleting article first would cascade, and the
		// child counts logged would then read 0.
		int categories = db.delete(CategoryTableManager.TABLE_CATEGORY, null, null);
		int images = db.delete(ImageTableManager.TABLE_IMAGE, null, null);
		int relatedLinks = db.delete(RelatedLinkTableManager.TABLE_RELATEDLINK, null, null);
		int articles = db.delete(ArticleTableManager.TABLE_ARTICLE, null, null);
		int videos = db.delete(VideoTableManager.TABLE_VIDEO, null, null);
		int filterCategories = db.delete(FilterCategoryTableManager.TABLE_FILTERCATEGORY, null, null);
		int externalLinks = db.delete(ExternalLinkManager.TABLE_EXTERNALLINK, null, null);

		MyLog.d(TAG, "clearDatabase: " + articles + " " + categories + " " + images + " " + relatedLinks
				+ " " + videos + " " + filterCategories + " " + externalLinks);
	}
	
	/**
	 * Closes only the connection opened in the constructor.
	 */
	public void close() {
		db.close();
	}
	
}
