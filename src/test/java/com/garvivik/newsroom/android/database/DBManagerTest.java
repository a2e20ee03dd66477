/*
 * Checks the database manager and the external link table against a database filled by a real
 * launch. clearDatabase must empty the articles, pictures, categories and external links alike.
 * insertOrUpdate must return true both when it adds a link and when it replaces one with the same
 * id.
 */
package com.garvivik.newsroom.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

	@Test
	public void insertOrUpdateReportsTheLinkItStoresOrReplaces() throws Exception
	{
		launch();
		ExternalLinkManager links = new ExternalLinkManager(app());
		ExternalLink link = new ExternalLink();
		link.id = 7;
		link.link = "http://example.org";
		link.name = "Example";
		assertTrue(links.insertOrUpdate(link));
		link.name = "Example site";
		assertTrue(links.insertOrUpdate(link));
		// The same id 7 stored twice leaves a single row, which holds the later name.
		assertEquals(1, links.getAllRows().size());
		assertEquals("Example site", links.getAllRows().get(0).name);
	}
}
