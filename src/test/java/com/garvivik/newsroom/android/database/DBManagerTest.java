package com.garvivik.newsroom.android.database;

import static org.junit.Assert.assertEquals;

import com.garvivik.newsroom.android.AppTestCase;
import com.garvivik.newsroom.android.models.ExternalLink;

import org.junit.Test;

public class DBManagerTest extends AppTestCase
{
	@Test
	public void clearDatabaseEmptiesEveryTable() throws Exception
	{
		launch();
		ExternalLink link = new ExternalLink();
		link.link = "http://example.org";
		new ExternalLinkManager(app()).addRow(link);
		DBManager dbManager = new DBManager(app());
		dbManager.clearDatabase();
		dbManager.close();
		ArticleTableManager articles = new ArticleTableManager(app());
		assertEquals(0, articles.getRowCount());
		assertEquals(0, new ImageTableManager(app()).getAllRowsImageGallery().size());
		assertEquals(0, new FilterCategoryTableManager(app()).getAllRows().size());
		assertEquals(0, new ExternalLinkManager(app()).getAllRows().size());
	}
}
