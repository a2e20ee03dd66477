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
		// Builds its own helper instead of using getInstance, so close() here does not close the
		// shared handle used by the table managers.
		CustomSQLiteOpenHelper cs = new CustomSQLiteOpenHelper(context);
		db = cs.getWritableDatabase();
	}

	public void clearDatabase() {

		// Child tables are cleared before article. With cascades on, deleting articles would also
		// empty them, so either order leaves them empty.
		int a1 = db.delete(CategoryTableManager.TABLE_CATEGORY, null, null);
		int a2 = db.delete(ImageTableManager.TABLE_IMAGE, null, null);
		int a3 = db.delete(RelatedLinkTableManager.TABLE_RELATEDLINK, null, null);
		int a4 = db.delete(ArticleTableManager.TABLE_ARTICLE, null, null);
		int a5 = db.delete(VideoTableManager.TABLE_VIDEO, null, null);
		int a6 = db.delete(FilterCategoryTableManager.TABLE_FILTERCATEGORY, null, null);
		int a7 = db.delete(ExternalLinkManager.TABLE_EXTERNALLINK, null, null);

		MyLog.d(TAG, "clearDatabase: " + a4 + " " + a1 + " " + a2 + " " + a3
				+ " " + a5+ " " + a6+ " " + a7);
	}
	
	public void close() {
		db.close();
	}
	
}
