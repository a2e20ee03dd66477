/*
 * Runs the app end to end under Robolectric. launch() brings up MainActivity, and the Dashboard
 * tab fragment's view is then searched for the cover flow and the news list. Their text is
 * printed, and the whole window is drawn into a PNG. Reading the cover title needs a selected
 * cover, so the feed must have given at least one article.
 */
package example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvivik.newsroom.android.AppTestCase;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.utils.DateTimeUtils;
import com.garvivik.newsroom.android.widget.CoverFlow;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start example (README): the stand-in server, the launcher on its feed, then MainActivity as
 * Android starts it; prints what the Start tab shows and saves a screenshot to target/start-tab.png.
 * Run with: mvn -q test -Dtest=StartExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample extends AppTestCase
{
	@Test
	public void start() throws Exception
	{
		MainActivity main = launch();
		View start = tabFragment(main, "Dashboard").getView();
		CoverFlow covers = (CoverFlow) start.findViewById(R.id.coverflow);
		System.out.println("Start tab, top story in the cover flow: "
				+ ((TextView) covers.getSelectedView().findViewById(R.id.article_coverflow_title)).getText());
		ListView list = ((PullToRefreshListView) start.findViewById(R.id.lv_news)).getRefreshableView();
		// PullToRefreshListView adds its own header and footer rows to the wrapped list, so
		// positions 0 and count-1 are not articles; only the rows between them are cast to
		// Article.
		for (int position = 1; position < list.getCount() - 1; position++)
		{
			Article article = (Article) list.getItemAtPosition(position);
			System.out.println("  " + DateTimeUtils.ConvertArticleDateString(article.pubDate) + "  " + article.title);
		}
		settle();
		// lets the pictures' fade-in finish on the host's clock
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View decor = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which follows the w360dp-h640dp
		// qualifiers; under NATIVE graphics mode the draw below paints real pixels into it.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The path is relative to the working directory, so the target folder must already exist
		// or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/start-tab.png"))
		{
			// PNG is lossless, so the quality of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-tab.png");
	}
}
