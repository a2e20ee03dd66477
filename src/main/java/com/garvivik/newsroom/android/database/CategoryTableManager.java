/*
 * Records the category names attached to articles, one row per name per article, on whatever
 * connection it is given. Rows are tied to articles only through articleid, and the schema adds no
 * uniqueness on that column.
 */
package com.garvivik.newsroom.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garvivik.newsroom.android.models.Category;

import java.util.ArrayList;

public class CategoryTableManager {
	
	private SQLiteDatabase db;

	// Table Name
	public static final String TABLE_CATEGORY = "category";
	public static final String KEY_CATEGORY_ARTICLEID = "articleid";
	public static final String KEY_CATEGORY_NAME = "name";

	

	public CategoryTableManager(SQLiteDatabase db) {
        this.db = db;
	}

	// Add new category row
	public long addRow(Category ca, int articleId) {
		// No uniqueness is enforced, so adding the same name twice for one article stores two
		// rows.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CATEGORY_NAME, ca.categoryName);
		initialValues.put(KEY_CATEGORY_ARTICLEID, articleId);

		// Insert it into the database.
		return db.insert(TABLE_CATEGORY, null, initialValues);

	}

	// Delete all category rows
	public int deleteAllRows() {
		return db.delete(TABLE_CATEGORY, null, null);
	}

	

	

	// Edit individual row
	public int updateRow(Category category, int articleID) {
		// Matches on articleid alone, so every category row of that article gets the same new
		// name: three categories all become category.categoryName.
		ContentValues args = new ContentValues();
		args.put(KEY_CATEGORY_NAME, category.categoryName);
		return db.update(TABLE_CATEGORY, args, KEY_CATEGORY_ARTICLEID + "="
				+ articleID, null);
	}

	

	// Get all the category
	public ArrayList<Category> getAllRows(int articleId) {
		Cursor c;
		ArrayList<Category> myList = new ArrayList<Category>();
		try {
			// Reads only the name column. Without ORDER BY the order is not fixed, and an article
			// with no categories yields an empty list.
			c = db.query(TABLE_CATEGORY, new String[] { KEY_CATEGORY_NAME },
					KEY_CATEGORY_ARTICLEID + "=" + articleId, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
			}
			if (!c.isAfterLast()) {
				do {
					Category ca = new Category();
					ca.categoryName = c.getString(0);
					myList.add(ca);
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return myList;
	}
}
