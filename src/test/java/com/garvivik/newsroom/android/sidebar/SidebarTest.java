package com.garvivik.newsroom.android.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvivik.newsroom.android.AppTestCase;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.WebViewActivity;
import com.garvivik.newsroom.android.adapters.StartListViewAdapter;
import com.garvivik.newsroom.android.database.ExternalLinkManager;
import com.garvivik.newsroom.android.models.ExternalLink;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class SidebarTest extends AppTestCase
{
	private static String resultTitles(MainActivity main)
	{
		StartListViewAdapter results = (StartListViewAdapter) ((ListView) main.findViewById(R.id.lv_result_list)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < results.getCount(); i++)
		{
			sb.append(i > 0 ? "|" : "").append(results.getItem(i).title);
		}
		return sb.toString();
	}

	@Test
	public void filterButtonOpensAndClosesTheSidebar() throws Exception
	{
		MainActivity main = launch();
		View overlay = main.findViewById(R.id.overlay_block);
		main.findViewById(R.id.ib_actionbar_filter).performClick();
		settle();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(main.findViewById(R.id.et_searchbar_search).isShown());
		main.findViewById(R.id.ib_actionbar_filter).performClick();
		settle();
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void searchListsMatchingArticlesAndOpensOneInNewsTab() throws Exception
	{
		// a finger-used phone: its screen is in touch mode
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		MainActivity main = launch();
		main.findViewById(R.id.ib_actionbar_filter).performClick();
		EditText search = (EditText) main.findViewById(R.id.et_searchbar_search);
		assertTrue(search.requestFocus());
		search.setText("bus");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals("Electric bus trial starts|City bus fleet grows", resultTitles(main));
		assertEquals(View.GONE, main.findViewById(R.id.ll_sidebar_filters).getVisibility());

		ListView results = (ListView) main.findViewById(R.id.lv_result_list);
		results.performItemClick(results.getChildAt(1), 1, 1);
		settle();
		assertEquals(View.GONE, main.findViewById(R.id.overlay_block).getVisibility());
		assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals("City bus fleet grows", ((TextView) tabFragment(main, "News").getView().findViewById(R.id.tv_article_title)).getText());
		assertTrue(MainActivity.isFromSideMenu);
		// back, sent where a device delivers it, from an article opened here reopens the sidebar
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.overlay_block).getVisibility());

		main.findViewById(R.id.iv_search_clear).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_sidebar_filters).getVisibility());
		assertEquals(View.GONE, results.getVisibility());
	}

	@Test
	public void categoriesListTheirArticles() throws Exception
	{
		MainActivity main = launch();
		main.findViewById(R.id.ib_actionbar_filter).performClick();
		settle();
		ExpandableListView groups = (ExpandableListView) main.findViewById(R.id.category_expend_list);
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		settle();
		// group 0 expands to its children; child "Buses" is the second row below it
		groups.performItemClick(groups.getChildAt(2), 2, 2);
		assertEquals("Electric bus trial starts|City bus fleet grows", resultTitles(main));
		assertEquals("Buses", ((TextView) main.findViewById(R.id.tv_sidebar_title)).getText());

		main.findViewById(R.id.iv_back_button).performClick();
		settle();
		groups.performItemClick(groups.getChildAt(6), 6, 6);
		assertEquals("Financial information", ((TextView) main.findViewById(R.id.tv_sidebar_title)).getText());
		assertEquals("Interim report January to March", resultTitles(main));

		main.findViewById(R.id.iv_back_button).performClick();
		settle();
		// another group's tap leaves open group 0's arrow pointing up
		ImageView arrow = (ImageView) groups.getChildAt(0).findViewById(R.id.tv_filter_category_indicator);
		assertEquals(R.drawable.group_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		ListView feedCategories = (ListView) main.findViewById(R.id.lv_categories);
		assertEquals(8, feedCategories.getAdapter().getCount());
		feedCategories.performItemClick(null, 1, 1);
		assertEquals("Engines", ((TextView) main.findViewById(R.id.tv_sidebar_title)).getText());
		assertEquals("Engine plant runs on renewable power|Cleaner engine platform", resultTitles(main));
	}

	@Test
	public void savedWebsitesAreAddedEditedDeletedAndOpened() throws Exception
	{
		MainActivity main = launch();
		main.findViewById(R.id.ib_actionbar_filter).performClick();
		main.findViewById(R.id.tv_external_link_section_bottom).performClick();
		settle();
		ListView links = (ListView) main.findViewById(R.id.lv_external_links);
		links.performItemClick(links.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_add_link_layout).getVisibility());
		((EditText) main.findViewById(R.id.et_name)).setText("Example");
		((EditText) main.findViewById(R.id.et_link)).setText("example.org");
		main.findViewById(R.id.button_save).performClick();
		settle();
		ArrayList<ExternalLink> stored = new ExternalLinkManager(app()).getAllRows();
		assertEquals(1, stored.size());
		assertEquals("http://example.org", stored.get(0).link);
		assertEquals(2, links.getAdapter().getCount());

		links.getChildAt(0).findViewById(R.id.iv_edit_link).performClick();
		assertEquals("http://example.org", ((EditText) main.findViewById(R.id.et_link)).getText().toString());
		((EditText) main.findViewById(R.id.et_name)).setText("Example site");
		main.findViewById(R.id.button_save).performClick();
		settle();
		assertEquals("Example site", new ExternalLinkManager(app()).getAllRows().get(0).name);

		links.performItemClick(links.getChildAt(0), 0, 0);
		Intent web = shadowOf(app()).getNextStartedActivity();
		assertEquals("http://example.org", web.getStringExtra(WebViewActivity.NEW_WEBURL));
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		WebView webView = (WebView) browser.findViewById(R.id.custom_webview);
		assertEquals("http://example.org", shadowOf(webView).getLastLoadedUrl());
		// the host's WebView loads nothing: the test plays the pages, entering them in its history
		shadowOf(webView).pushEntryToHistory("http://example.org");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/next");
		shadowOf(webView).pushEntryToHistory("http://example.org/next");
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://example.org/next");
		ImageButton backward = (ImageButton) browser.findViewById(R.id.webview_actionbar_backward);
		assertEquals(R.drawable.webview_left_active, shadowOf(backward.getDrawable()).getCreatedFromResId());
		backward.performClick();
		assertEquals(R.drawable.webview_right_active,
				shadowOf(((ImageButton) browser.findViewById(R.id.webview_actionbar_forward)).getDrawable()).getCreatedFromResId());

		links.getChildAt(0).findViewById(R.id.iv_edit_link).performClick();
		main.findViewById(R.id.button_delete).performClick();
		settle();
		assertEquals(0, new ExternalLinkManager(app()).getAllRows().size());
		assertEquals(1, links.getAdapter().getCount());
	}
}
