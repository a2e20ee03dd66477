/*
 * Defines the schema of the newsroom SQLite database and hands out one shared writable connection.
 * getInstance keeps a single helper built on the application context. getMyWritableDatabase caches
 * the connection in a static field and reopens it when it has been closed. onOpen turns on foreign
 * keys so that the category, image and relatedlink tables follow article deletes, and onUpgrade
 * discards every table and rebuilds the schema.
 */
package com.garvivik.newsroom.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class to open database and create tables.
 */
public class CustomSQLiteOpenHelper extends SQLiteOpenHelper {

	// Database name and version
	private static final String DB_NAME = "newsroom";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which drops and
	 * recreates every table, so all stored rows are lost.
	 */
	private static final int DB_VERSION = 2;

	// Article Table Creation statement
	private static final String DATABASE_CREATE_ARTICLE = "create table article("
			+ "id integer primary key not null, "
			+ "title text, "
			+ "link text, "
			+ "pubdate integer not null, "
			+ "upddate integer not null, "
			+ "htmlcontent text not null, "
			+ "istopstory integer not null, "
			+ "ispressrelease integer not null, "
			+ "comments text DEFAULT '', "
			+ "fblinks text DEFAULT '');";
	
	// Index creation statement
	private static final String CREATE_INDEX_PUBDATE = "CREATE INDEX sighting_index_date ON article(pubdate DESC)";
	
	// Other Table Creation statement
	private static final String DATABASE_CREATE_CATEGORY = "create table category(articleid integer not null, "
			+ "name text, FOREIGN KEY (articleid) REFERENCES article (id) ON DELETE CASCADE " + ");";
	
	/**
	 * Like category and relatedlink, image rows reference article(id) with ON DELETE CASCADE, so
	 * deleting an article removes them once foreign keys are on.
	 */
	private static final String DATABASE_CREATE_IMAGE = "create table image(articleid integer not null, "
			+ "title text, " + "desc text, " 
			
			+ "localurlmini text, "
			+ "LocalUrlThumbnail text, "
			+ "localUrlMedium text, "
			+ "localUrlLarge text, "
						
			+ "urlMini text, "
			+ "urlThumbnail text, "
			+ "urlMedium text, "
			+ "urlLarge text, "
			+ "FOREIGN KEY (articleid) REFERENCES article (id) ON DELETE CASCADE " + ");";

	private static final String DATABASE_CREATE_RELATEDLINK = "create table relatedlink(articleid integer not null, "
			+ "href text, " + "text text, "
			+ "FOREIGN KEY (articleid) REFERENCES article (id) ON DELETE CASCADE " + ");";

	/**
	 * video has a text primary key and no foreign key to article, so article deletes leave it
	 * untouched.
	 */
	private static final String DATABASE_CREATE_VIDEO = "create table video(id text primary key not null, "
			+ "title text, "
			+ "url text, "
			+ "imagesmall text, "
			+ "imagebig text, "
			+ "published integer not null, "
			+ "updated integer not null);";

	/**
	 * Here and in externalLink, _id values are generated by SQLite unless an insert supplies one.
	 */
	private static final String DATABASE_CREATE_FILTERCATEGORY = "create table filtercategory(_id integer primary key autoincrement not null, "
			+ "categoryid integer not null, parent integer, name text, postcount integer);";

	private static final String DATABASE_CREATE_EXTERNALLINK = "create table externalLink(_id integer primary key autoincrement not null, "
			+ "link text not null, " + "name text " + ");";

	
	/**
	 * Instance of Singleton
	 */
	private static CustomSQLiteOpenHelper mInstance = null;

	//myWritableDb
    private static SQLiteDatabase myWritableDb = null;
    
	/**
	 * Constructor
	 * 
	 * @param context
	 *            get the context of the call from application
	 */
	public CustomSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static CustomSQLiteOpenHelper getInstance(Context ctx) {
 
        // Stores the application context, so the helper does not hold the caller's context; later
        // calls ignore their ctx argument.
        if (mInstance == null) {
            mInstance = new CustomSQLiteOpenHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Creates each table in the database
		db.execSQL(DATABASE_CREATE_ARTICLE);
		// Index on pubdate DESC, matching the ORDER BY pubdate DESC of the article list queries.
		db.execSQL(CREATE_INDEX_PUBDATE);

		db.execSQL(DATABASE_CREATE_CATEGORY);
		db.execSQL(DATABASE_CREATE_IMAGE);

		db.execSQL(DATABASE_CREATE_RELATEDLINK);
		db.execSQL(DATABASE_CREATE_VIDEO);
		db.execSQL(DATABASE_CREATE_FILTERCATEGORY);
		db.execSQL(DATABASE_CREATE_EXTERNALLINK);	
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
    	if (!db.isReadOnly()) {
    		//foreign key constraints
    		db.execSQL("PRAGMA foreign_keys=ON;");
    	}
    }

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table whatever oldVersion and newVersion are, so no data is carried over.
		db.execSQL("DROP TABLE IF EXISTS article");
		db.execSQL("DROP TABLE IF EXISTS category");
		db.execSQL("DROP TABLE IF EXISTS image");
		db.execSQL("DROP TABLE IF EXISTS relatedlink");
		db.execSQL("DROP TABLE IF EXISTS video");
		db.execSQL("DROP TABLE IF EXISTS filtercategory");
		db.execSQL("DROP TABLE IF EXISTS externalLink");
		
		onCreate(db);
	}

	public SQLiteDatabase getMyWritableDatabase() {

        // Returns the cached connection, or opens a new one if none is cached or the cached one
        // has been closed.
        if ( (myWritableDb == null) || (!myWritableDb.isOpen()) ){
            myWritableDb = this.getWritableDatabase();
        }
 
        return myWritableDb;
    }
	
	@Override
    public void close() {
 
        super.close();
 
        // super.close() closes the helper's database; the static field is then cleared so the next
        // getMyWritableDatabase call opens a fresh connection.
        if (myWritableDb != null) {
            myWritableDb.close();
            myWritableDb = null;
        }
    }
	
}
