/*
 * Stores and reads news articles in the article table, and keeps each article's category, image
 * and related-link rows in step through three child managers that share this manager's database
 * connection. updateOrAddToDB asks isExist whether a stored copy has the same update time. It
 * deletes changed articles, then batch-inserts the new and changed ones through addRow in one
 * transaction. Reads turn cursor rows into Article objects. The full-article queries fill the text
 * fields and all three child lists. The paged, top-ten, press and search queries fill only id,
 * title, publication date and images.
 */
package com.garvivik.newsroom.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.models.Category;
import com.garvivik.newsroom.android.models.ImageModel;
import com.garvivik.newsroom.android.models.RelatedLink;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArticleTableManager {

	/**
	 * Taken from the helper's cached writable connection and handed to the three child managers in
	 * the constructor, so their inserts join any transaction opened on it here.
	 */
	private SQLiteDatabase db;

	// Key names
	public static final String TABLE_ARTICLE = "article";
	public static final String KEY_ARTICLE_ARTICLEID = "id";
	public static final String KEY_ARTICLE_TITLE = "title";
	public static final String KEY_ARTICLE_LINK = "link";
	public static final String KEY_ARTICLE_PUBDATE = "pubdate";
	public static final String KEY_ARTICLE_UPDDATE = "upddate";
	public static final String KEY_ARTICLE_HTMLCONTENT = "htmlcontent";
	public static final String KEY_ARTICLE_ISTOPSTORY = "istopstory";
	public static final String KEY_ARTICLE_ISPRESSRELEASE = "ispressrelease";
	public static final String KEY_ARTICLE_COMMENTS = "comments";
	public static final String KEY_ARTICLE_FBLINKS = "fblinks";


    /**
     * Results of isExist: 0 means no row has that id, 1 means a row exists but its stored upddate
     * differs, 2 means a row exists with an equal upddate.
     */
    public static final int TAG_NOT_EXIST = 0;
    public static final int TAG_EXIST_MODIFIED = 1;
    public static final int TAG_EXIST_SAME = 2;


	CategoryTableManager tm_category;
	ImageTableManager tm_image;
	RelatedLinkTableManager tm_relatedlink;
	
	Context context;

	public ArticleTableManager(Context c) {

		context = c;
        // Goes through the process-wide helper and its cached connection, so all
        // ArticleTableManager instances work on one SQLiteDatabase object.
        CustomSQLiteOpenHelper helper = CustomSQLiteOpenHelper.getInstance(c);

        this.db = helper.getMyWritableDatabase();

        tm_category = new CategoryTableManager(db);
        tm_image = new ImageTableManager(db);
        tm_relatedlink = new RelatedLinkTableManager(db);
	}

    public boolean isOpen() {
        return this.db.isOpen();
    }

    /**
     * Does nothing, which leaves the shared connection open for the child managers and any other
     * manager holding it.
     */
    public void close() {

    }

	
	/**
	 * Keeps every insert, child rows included, in one transaction: if an exception escapes addRow,
	 * nothing from the list is kept. An empty list commits an empty transaction.
	 */
	public void addRowBatch(List<Article> myList){
		db.beginTransaction();		//start transaction to insert all entries
		try {
			for(Article a : myList){
				addRow(a);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();		//commit transaction into database, or roll back when an article threw
		}
	}

	// Add new article row
	public long addRow(Article a) {
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		// The row takes the article's own id as its integer primary key, so inserting an id that
		// is already stored makes db.insert fail and return -1 instead of adding a duplicate.
		initialValues.put(KEY_ARTICLE_ARTICLEID, a.id);
		initialValues.put(KEY_ARTICLE_TITLE, a.title);
		initialValues.put(KEY_ARTICLE_LINK, a.link);
		// Dates are stored as epoch milliseconds, so pubDate and updDate must be non-null; isExist
		// later compares these exact millisecond values. Booleans are stored as 1 or 0 and read
		// back with > 0.
		initialValues.put(KEY_ARTICLE_PUBDATE, a.pubDate.getTime());
		initialValues.put(KEY_ARTICLE_UPDDATE, a.updDate.getTime());
		initialValues.put(KEY_ARTICLE_HTMLCONTENT, a.htmlContent);
		initialValues.put(KEY_ARTICLE_ISTOPSTORY, (a.isTopStory ? 1 : 0));
		initialValues.put(KEY_ARTICLE_ISPRESSRELEASE, (a.isPressRelease ? 1:0));
		// fbCommentNum goes into the comments column; fblinks keeps its '' default until updateRow
		// sets it.
		initialValues.put(KEY_ARTICLE_COMMENTS, a.fbCommentNum);

		// Insert it into the database.
		long id = db.insert(TABLE_ARTICLE, null, initialValues);
		// Child rows are keyed by a.id rather than by the returned row id. categoryList, imageList
		// and relatedLinkList must all be non-null, since each one is iterated or sized.
		for(Category c : a.categoryList){
			tm_category.addRow(c, a.id);
		}

		if(a.imageList.size() >0) {
			for (ImageModel im : a.imageList) {
				tm_image.addRow(im, a.id);
			}
		}

		if(a.relatedLinkList.size() >0) {
			for (RelatedLink rl : a.relatedLinkList) {
				tm_relatedlink.addRow(rl, a.id);
			}
		}
		// For an integer primary key the row id equals a.id, so this is a.id on success or -1 on
		// failure.
		return id;
	}

	// Delete all article rows
	public int deleteAllRows() {
		// With foreign keys switched on by the helper, the ON DELETE CASCADE clauses also empty
		// the category, image and relatedlink tables; the count returned covers article rows only.
		return db.delete(TABLE_ARTICLE, null, null);
	}

	// Delete a row with a specific ID
	public int deleteRow(int articleId) {
		// The id is the primary key, so this returns 1 or 0, and the cascade removes that
		// article's child rows.
		return db.delete(TABLE_ARTICLE, KEY_ARTICLE_ARTICLEID + "=" + articleId,
				null);
	}

	// Edit individual row
	public int updateRow(int articleID, String comments, String fblinks) {
		// Overwrites only the comments and fblinks columns and returns the number of rows changed,
		// which is 0 when no article has that id.
		ContentValues args = new ContentValues();
		args.put(KEY_ARTICLE_COMMENTS,comments);
		args.put(KEY_ARTICLE_FBLINKS,fblinks);
		return db.update(TABLE_ARTICLE, args, KEY_ARTICLE_ARTICLEID + "="
				+ articleID, null);
	}

	

	// Check if new article
	public int isExist(int id, long updDate) {

		// Stays TAG_EXIST_SAME only if rawQuery gives back no cursor; otherwise one of the
		// branches below sets the value.
		int isExist = TAG_EXIST_SAME;

		String sqlstatement = "SELECT " + KEY_ARTICLE_UPDDATE + " FROM "
				+ TABLE_ARTICLE + " WHERE " + KEY_ARTICLE_ARTICLEID + "=" + id
				+ " LIMIT 1";
		Cursor c = db.rawQuery(sqlstatement, null);


		if(c!=null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                long dd = c.getLong(0);
                // Any difference counts as modified, older or newer: stored 1000 with updDate 2000
                // gives TAG_EXIST_MODIFIED, and stored 2000 with updDate 2000 gives
                // TAG_EXIST_SAME.
                if (dd == updDate) { // exist and is same, we do not add
                    isExist = TAG_EXIST_SAME;
                } else { // exist but modified we update instead
                    isExist = TAG_EXIST_MODIFIED;
                }
            } else {//not exist yet
                isExist = TAG_NOT_EXIST;
            }
        }

		c.close();

		return isExist;
	}

	// Get Category Article for Article Cat. List
	public ArrayList<Article> getCategoryArticles(String myCategory) {

		// Joins article and category in the WHERE clause, matching the bound name exactly. An
		// article comes back once per matching category row, so a name stored twice for one
		// article returns it twice. Without ORDER BY, the row order is whatever SQLite produces.
		String sqlstatement = "SELECT "+KEY_ARTICLE_ARTICLEID +", "+ KEY_ARTICLE_TITLE+ ", "+ KEY_ARTICLE_LINK+", " +KEY_ARTICLE_PUBDATE+ ", "+ KEY_ARTICLE_UPDDATE+ ", "+ KEY_ARTICLE_HTMLCONTENT+ ", "+ KEY_ARTICLE_ISTOPSTORY+", "+KEY_ARTICLE_ISPRESSRELEASE+","+KEY_ARTICLE_COMMENTS + ", "+ KEY_ARTICLE_FBLINKS +
				" FROM "+TABLE_ARTICLE+", "+CategoryTableManager.TABLE_CATEGORY +" WHERE "+CategoryTableManager.KEY_CATEGORY_NAME + "=?  AND "+KEY_ARTICLE_ARTICLEID +"="+CategoryTableManager.KEY_CATEGORY_ARTICLEID;

		Cursor c;
		ArrayList<Article> myList = new ArrayList<Article>();

		try {
			c = db.rawQuery(sqlstatement, new String[] { String.valueOf(myCategory) });
			if (c != null) {
				c.moveToFirst();
			}
			// moveToFirst on an empty cursor leaves it after the last row, so this check skips the
			// loop and an empty list is returned.
			if(!c.isAfterLast()) {
				do {
					Article a = new Article();
					a.id = c.getInt(0);
					a.title = c.getString(1);
					a.link = c.getString(2);
					a.pubDate = new Date(c.getLong(3));
					a.updDate = new Date(c.getLong(4));
					a.htmlContent = c.getString(5);
					a.isTopStory = c.getInt(6) > 0;
					a.isPressRelease = c.getInt(7) > 0;
					a.fbCommentNum = c.getString(8);

					// Each article costs three more queries, so a category with 4 articles runs 1
					// + 3×4 = 13 queries.
					a.categoryList = tm_category.getAllRows(a.id);
					a.imageList = tm_image.getAllRows(a.id);
					a.relatedLinkList = tm_relatedlink.getAllRows(a.id);

					myList.add(a);
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return myList;
	}

	// Get TopStory Article for Top stories
	public ArrayList<Article> getAllRowsTopStory() {
		Cursor c;
		ArrayList<Article> myList = new ArrayList<Article>();
		try {
			// Top stories come newest first. fblinks is not selected, so fbLinkNum keeps whatever
			// the Article constructor sets.
			c = db.query(TABLE_ARTICLE, new String[] {
					KEY_ARTICLE_ARTICLEID, KEY_ARTICLE_TITLE, KEY_ARTICLE_LINK, KEY_ARTICLE_PUBDATE, KEY_ARTICLE_UPDDATE, KEY_ARTICLE_HTMLCONTENT,
					KEY_ARTICLE_ISTOPSTORY, KEY_ARTICLE_ISPRESSRELEASE, KEY_ARTICLE_COMMENTS}, KEY_ARTICLE_ISTOPSTORY+"=1", null, null, null, KEY_ARTICLE_PUBDATE +" DESC");
			if (c != null) {
				c.moveToFirst();
			}
			if (!c.isAfterLast()) {
				do {
					Article a = new Article();
					a.id = c.getInt(0);
					a.title = c.getString(1);
					a.link = c.getString(2);
					a.pubDate = new Date(c.getLong(3));
					a.updDate = new Date(c.getLong(4));
					a.htmlContent = c.getString(5);
					a.isTopStory = c.getInt(6) > 0;
					a.isPressRelease = c.getInt(7) > 0;
					a.fbCommentNum = c.getString(8);
					a.categoryList = tm_category.getAllRows(a.id);
					a.imageList = tm_image.getAllRows(a.id);
					a.relatedLinkList = tm_relatedlink.getAllRows(a.id);

					myList.add(a);
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return myList;
	}

	// Get All Article for All update listview
	public ArrayList<Article> getAllRows(int offset) {

		// Pages of 50 ordered by publication date, newest first: offset 0 gives rows 1–50 and
		// offset 50 gives rows 51–100.
		String sqlstatement = "SELECT "+ KEY_ARTICLE_ARTICLEID +", "+ KEY_ARTICLE_TITLE+ ", "+KEY_ARTICLE_PUBDATE+
				" FROM "+TABLE_ARTICLE +" ORDER BY "+KEY_ARTICLE_PUBDATE+" DESC  LIMIT 50 OFFSET "+offset;

		Cursor c;
		ArrayList<Article> myList = new ArrayList<Article>();
		try {
			c = db.rawQuery(sqlstatement, null);
			if (c != null) {
				c.moveToFirst();
			}
			if (!c.isAfterLast()) {
				do {
					Article a = new Article();
					a.id = c.getInt(0);
					a.title = c.getString(1);
					a.pubDate = new Date(c.getLong(2));
					a.imageList = tm_image.getAllRows(a.id);

					myList.add(a);
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return myList;
	}

	// Get All Article for Top10 Listview
	public ArrayList<Article> getAllRowsTop10() {

		// Same shape as getAllRows, fixed to the ten newest articles.
		String sqlstatement = "SELECT "+ KEY_ARTICLE_ARTICLEID +", "+ KEY_ARTICLE_TITLE+ ", "+KEY_ARTICLE_PUBDATE+
				" FROM "+TABLE_ARTICLE +" ORDER BY "+KEY_ARTICLE_PUBDATE+" DESC  LIMIT 10 OFFSET 0";

		Cursor c;
		ArrayList<Article> myList = new ArrayList<Article>();
		try {
			c = db.rawQuery(sqlstatement, null);
			if (c != null) {
				c.moveToFirst();
			}
			if (!c.isAfterLast()) {
				do {
					Article a = new Article();
					a.id = c.getInt(0);
					a.title = c.getString(1);
					a.pubDate = new Date(c.getLong(2));
					a.imageList = tm_image.getAllRows(a.id);

					myList.add(a);
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return myList;
	}

	// Get All Article for Press Article List
	public ArrayList<Article> getAllRowsPress(int offset) {
		// SQLite accepts OFFSET only after a LIMIT, so 10000 caps how many press releases come
		// back after skipping offset rows.
		String sqlstatement = "SELECT "+ KEY_ARTICLE_ARTICLEID +", "+ KEY_ARTICLE_TITLE+ ", "+KEY_ARTICLE_PUBDATE+
				" FROM "+TABLE_ARTICLE +" WHERE "+KEY_ARTICLE_ISPRESSRELEASE+"=1 ORDER BY "+KEY_ARTICLE_PUBDATE+" DESC  LIMIT 10000 OFFSET "+offset;

		Cursor c;
		ArrayList<Article> myList = new ArrayList<Article>();
		try {
			c = db.rawQuery(sqlstatement, null);
			if (c != null) {
				c.moveToFirst();
			}
			if (!c.isAfterLast()) {
				do {
					Article a = new Article();
					a.id = c.getInt(0);
					a.title = c.getString(1);
					a.pubDate = new Date(c.getLong(2));
					a.imageList = tm_image.getAllRows(a.id);

					myList.add(a);
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return myList;
	}


	// Search Function
	public ArrayList<Article> searchArticles(String query) {
		String sqlstatement = "SELECT "+ KEY_ARTICLE_ARTICLEID +", "+ KEY_ARTICLE_TITLE+ ", "+KEY_ARTICLE_PUBDATE+
				" FROM "+TABLE_ARTICLE +" WHERE "+ KEY_ARTICLE_TITLE+ " LIKE ? " +
				" OR "+KEY_ARTICLE_HTMLCONTENT+ " LIKE ? "+
				" ORDER BY "+KEY_ARTICLE_PUBDATE+" DESC";
		// "rain" becomes "%rain%", which matches the title or HTML body anywhere in the text, and
		// SQLite's default LIKE ignores ASCII case. A null query becomes "%null%".
		String pattern = "%" + query + "%";

		Cursor c;
		ArrayList<Article> myList = new ArrayList<Article>();
		try {
			c = db.rawQuery(sqlstatement, new String[] { pattern, pattern });
			if (c != null) {
				c.moveToFirst();
			}
			if (!c.isAfterLast()) {
				do {
					Article a = new Article();
					a.id = c.getInt(0);
					a.title = c.getString(1);
					a.pubDate = new Date(c.getLong(2));
					a.imageList = tm_image.getAllRows(a.id);

					myList.add(a);
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return myList;
	}

	// Get a single article by its ID
	public Article getArticleById(int id) {

		Cursor c;
		// Created before the query, so when no row has this id the caller gets an unfilled Article
		// rather than null.
		Article a = new Article();
		try {
			c = db.query(TABLE_ARTICLE, new String[] {
					KEY_ARTICLE_ARTICLEID, KEY_ARTICLE_TITLE, KEY_ARTICLE_LINK, KEY_ARTICLE_PUBDATE, KEY_ARTICLE_UPDDATE, KEY_ARTICLE_HTMLCONTENT,
					KEY_ARTICLE_ISTOPSTORY, KEY_ARTICLE_ISPRESSRELEASE, KEY_ARTICLE_COMMENTS, KEY_ARTICLE_FBLINKS }, KEY_ARTICLE_ARTICLEID+"="+id, null, null, null, KEY_ARTICLE_PUBDATE+" DESC");
			if (c != null) {
				c.moveToFirst();
			}
			// id is the primary key, so the loop runs at most once and the ORDER BY has no effect.
			if (!c.isAfterLast()) {
				do {
					a.id = c.getInt(0);
					a.title = c.getString(1);
					a.link = c.getString(2);
					a.pubDate = new Date(c.getLong(3));
					a.updDate = new Date(c.getLong(4));
					a.htmlContent = c.getString(5);
					a.isTopStory = c.getInt(6) > 0;
					a.isPressRelease = c.getInt(7) > 0;
					a.fbCommentNum = c.getString(8);
					a.fbLinkNum = c.getString(9);
					a.categoryList = tm_category.getAllRows(a.id);
					a.imageList = tm_image.getAllRows(a.id);
					a.relatedLinkList = tm_relatedlink.getAllRows(a.id);
					
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return a;
	}

	// Count all article rows
	public long getRowCount() {
		long cnt = 0;
		String sqlstatement = "SELECT COUNT(*) FROM " + TABLE_ARTICLE;
		SQLiteStatement c = db.compileStatement(sqlstatement);

		try {
			// COUNT(*) yields exactly one row, so this is the table size; if SQLiteDoneException
			// still occurs, 0 is returned.
			cnt = c.simpleQueryForLong();
		} catch (SQLiteDoneException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return cnt;
	}

	//For update article
	//return number of update database
	public int updateOrAddToDB(List<Article> myList) {
		//for local database, check any new data or just updated data
		List<Article> insertList = new ArrayList<Article>();
		
		// num counts the articles queued for insert. Example: one new, one with a different
		// upddate and one identical gives num 2 and two inserts; the identical one is skipped.
		int num = 0;
		for (Article a : myList) {
			//this code check if the article exists in the db, and if yes, if the active status has been modified
			//if yes, delete the existing article and insert this new one instead.
			int tag = this.isExist(a.id,a.updDate.getTime());
			
			if (tag == TAG_NOT_EXIST) {
				insertList.add(a);
				num++;
			}
			else if(tag == TAG_EXIST_MODIFIED){
				//because upddate is newer, we delete the existing article and insert this new one instead.
				this.deleteRow(a.id);
				// The delete runs before and outside the batch transaction, and its cascade clears
				// the old categories, images and links, so the re-insert starts from none.
				insertList.add(a);
				num++;
			}

		}
		
		// Every queued article goes in through one transaction; an empty list still opens and
		// commits one.
		this.addRowBatch(insertList);
		
		return num;
	}

}
