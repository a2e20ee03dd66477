/*
 * Stand-in for the servers the app talks to, which can't be had here: the news site
 * (newsroom.example: article and category feeds, media images), Facebook's graph counts
 * (graph.facebook.com), YouTube's upload feed and thumbnails (gdata.youtube.com, img.youtube.com)
 * and the bit.ly shortener (api.bitly.com). One JDK HTTP server answers all of them on 127.0.0.1,
 * ports 80 and 443 (self-signed certificate in stubs/standin.p12); stubs/hosts points the names
 * here. The news site is served over HTTPS only: plain HTTP gets a redirect, as such sites give.
 * Articles and videos are seeded from stubs/data/articles.tsv and videos.tsv (or the files named
 * by -Dstandin.articles and -Dstandin.videos); tests can add or change them, set counts and take
 * a service down.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler
{
	private static final String BASE = "https://newsroom.example/";
	private static final String[] IMAGE_SIZES = { "mini", "thumbnail", "medium", "large" };
	private static StandInServer sInstance;

	/** Articles by guid and videos by id, each a row of the data file's columns. */
	private final Map<Integer, String[]> mArticles = new TreeMap<Integer, String[]>();
	private final Map<String, String[]> mVideos = new LinkedHashMap<String, String[]>();
	private final Map<String, int[]> mCounts = new HashMap<String, int[]>();
	private final Map<String, String> mShortUrls = new HashMap<String, String>();
	private final List<String> mRequests = new ArrayList<String>();
	private final Set<String> mDown = new HashSet<String>();

	/** Starts the server once for this process and gives it back with its seed data. */
	public static synchronized StandInServer start() throws Exception
	{
		if (sInstance == null)
		{
			StandInServer server = new StandInServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			char[] password = "standin".toCharArray();
			try (FileInputStream in = new FileInputStream("stubs/standin.p12"))
			{
				keyStore.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] { http, https })
			{
				s.createContext("/", server);
				s.setExecutor(Executors.newFixedThreadPool(4));
				s.start();
			}
			sInstance = server;
		}
		sInstance.reset();
		return sInstance;
	}

	/** Back to the seed data, with no counts set, no requests seen and no service down. */
	public synchronized void reset() throws IOException
	{
		mArticles.clear();
		mVideos.clear();
		mCounts.clear();
		mRequests.clear();
		mDown.clear();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.articles", "stubs/data/articles.tsv"))))
		{
			if (!line.startsWith("#") && !line.isEmpty())
			{
				addArticle(line);
			}
		}
		for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.videos", "stubs/data/videos.tsv"))))
		{
			if (!line.startsWith("#") && !line.isEmpty())
			{
				addVideo(line);
			}
		}
	}

	/**
	 * Adds an article, or replaces the one with the same guid, from a line in the data file's form.
	 * Its updDate is its pubDate plus one second for each time the guid was replaced, so a changed
	 * article is seen as changed.
	 */
	public synchronized void addArticle(String line)
	{
		String[] row = java.util.Arrays.copyOf(line.split("\t"), 9);
		String[] old = mArticles.get(Integer.valueOf(row[0]));
		row[8] = String.valueOf(old == null ? 0 : Integer.parseInt(old[8]) + 1);
		mArticles.put(Integer.valueOf(row[0]), row);
	}

	/** Adds a video, or replaces the one with the same id, from a line in the data file's form. */
	public synchronized void addVideo(String line)
	{
		String[] row = line.split("\t");
		mVideos.put(row[0], row);
	}

	/** The share and comment counts that graph.facebook.com gives for the URL. */
	public synchronized void setCounts(String url, int shares, int comments)
	{
		mCounts.put(url, new int[] { shares, comments });
	}

	/** Answers every request for the host with an error from now on, as a service that is down. */
	public synchronized void setDown(String host)
	{
		mDown.add(host);
	}

	/** How many requests had a host and path starting with the prefix, like "newsroom.example/media/". */
	public synchronized int requests(String prefix)
	{
		int n = 0;
		for (String r : mRequests)
		{
			n += r.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	/** The article's link, as the feed gives it. */
	public static String link(int guid)
	{
		return BASE + "en-group/" + guid + "/";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		if (rawQuery != null)
		{
			for (String pair : rawQuery.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
				{
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		if (host.equals("newsroom.example") && !(exchange instanceof HttpsExchange))
		{
			exchange.getResponseHeaders().set("Location", "https://newsroom.example" + exchange.getRequestURI());
			exchange.sendResponseHeaders(301, -1);
			exchange.close();
			return;
		}
		byte[] body;
		String type;
		synchronized (this)
		{
			mRequests.add(host + path);
			if (mDown.contains(host))
			{
				body = null;
				type = null;
			}
			else if (host.equals("newsroom.example") && path.startsWith("/media/")
					|| host.equals("img.youtube.com") && path.startsWith("/vi/"))
			{
				// Every picture here is one flat-coloured PNG sent as image/png, even under the
				// .jpg names of /vi/ paths, which img.youtube.com serves as JPEG photos.
				body = image(path);
				type = "image/png";
			}
			else if (host.equals("newsroom.example") && "mobile_app".equals(query.get("feed")))
			{
				body = articleFeed(Integer.parseInt(query.get("offset")), Integer.parseInt(query.get("posts_per_page")));
				type = "application/rss+xml; charset=UTF-8";
			}
			else if (host.equals("newsroom.example") && "mobile_app_categories".equals(query.get("feed")))
			{
				body = categoryFeed();
				type = "text/xml; charset=UTF-8";
			}
			else if (host.equals("graph.facebook.com") && query.containsKey("ids"))
			{
				// The whole ids value is answered as a single URL, while the Graph API takes a
				// comma-separated list of ids and gives one entry for each.
				body = counts(query.get("ids"));
				type = "application/json";
			}
			else if (host.equals("gdata.youtube.com") && path.endsWith("/uploads"))
			{
				// Query parameters such as start-index and max-results are ignored, so every video
				// comes back in one feed, while the YouTube feed gives them a page at a time.
				body = videoFeed();
				type = "application/atom+xml; charset=UTF-8";
			}
			else if (host.equals("api.bitly.com") && path.equals("/v3/shorten") && query.containsKey("longUrl"))
			{
				// Only longUrl is read: login, apiKey and format are ignored, and the answer is
				// always the bare short URL as plain text, while bit.ly's v3 shorten answers in
				// JSON unless format=txt is asked for and refuses requests without valid
				// credentials.
				body = shorten(query.get("longUrl"));
				type = "text/plain";
			}
			else
			{
				body = null;
				type = null;
			}
		}
		if (body == null)
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/**
	 * Newest first, posts_per_page articles after skipping offset, after the channel's own title,
	 * publication date (its newest article's) and category.
	 */
	private byte[] articleFeed(int offset, int perPage)
	{
		List<String[]> rows = new ArrayList<String[]>(mArticles.values());
		rows.sort((a, b) -> b[1].compareTo(a[1]));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\""
				+ " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n"
				+ "<title>Newsroom</title><pubDate>" + format("EEE, d MMM yyyy HH:mm:ss Z", parse(rows.get(0)[1]))
				+ "</pubDate><category>News</category>\n");
		for (String[] a : rows.subList(Math.min(offset, rows.size()), Math.min(offset + perPage, rows.size())))
		{
			sb.append("<item><guid>").append(a[0]).append("</guid><title>").append(escape(a[6]))
					.append("</title><link>").append(link(Integer.parseInt(a[0]))).append("</link><pubDate>")
					.append(format("EEE, d MMM yyyy HH:mm:ss Z", parse(a[1]))).append("</pubDate><updDate>")
					.append(format("EEE, d MMM yyyy HH:mm:ss Z", new Date(parse(a[1]).getTime() + 1000L * Integer.parseInt(a[8]))))
					.append("</updDate>");
			for (String c : a[2].split(";"))
			{
				sb.append(c.startsWith("tag:") ? "<category domain=\"tag\">" + escape(c.substring(4)) : "<category>" + escape(c))
						.append("</category>");
			}
			if (!a[3].equals("-"))
			{
				sb.append("<promotion>").append(a[3]).append("</promotion>");
			}
			sb.append("<content:encoded><![CDATA[").append(a[7]).append("]]></content:encoded>");
			if (!a[5].equals("-"))
			{
				sb.append("<relatedlinks>");
				for (String rl : a[5].split(";"))
				{
					String[] kv = rl.split("=", 2);
					sb.append("<relatedlink href=\"").append(escape(kv[1])).append("\">").append(escape(kv[0])).append("</relatedlink>");
				}
				sb.append("</relatedlinks>");
			}
			for (int i = 1; i <= Integer.parseInt(a[4]); i++)
			{
				sb.append("<media:group><media:title>").append(escape(a[6])).append(" (").append(i)
						.append(")</media:title><media:description>Picture ").append(i).append("</media:description>");
				for (String size : IMAGE_SIZES)
				{
					sb.append("<media:category>").append(size).append("</media:category><media:content url=\"")
							.append(BASE).append("media/").append(a[0]).append('-').append(i).append('-').append(size)
							.append(".png\"/>");
				}
				sb.append("</media:group>");
			}
			sb.append("</item>\n");
		}
		return sb.append("</channel>\n</rss>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** One category per name the articles carry (tags left out), with its post count. */
	private byte[] categoryFeed()
	{
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (String[] a : mArticles.values())
		{
			for (String c : a[2].split(";"))
			{
				if (!c.startsWith("tag:"))
				{
					counts.merge(c, 1, Integer::sum);
				}
			}
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<categories>\n");
		int id = 0;
		for (Map.Entry<String, Integer> e : counts.entrySet())
		{
			sb.append("<category id=\"").append(++id).append("\" parent=\"0\" count=\"").append(e.getValue())
					.append("\">").append(escape(e.getKey())).append("</category>\n");
		}
		return sb.append("</categories>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private byte[] counts(String url)
	{
		int[] c = mCounts.get(url);
		String inner = "\"id\": \"" + url + "\"" + (c == null ? "" : ", \"shares\": " + c[0] + ", \"comments\": " + c[1]);
		return ("{\"" + url + "\": {" + inner + "}}").getBytes(StandardCharsets.UTF_8);
	}

	private byte[] videoFeed()
	{
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<feed xmlns='http://www.w3.org/2005/Atom'"
				+ " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/' xmlns:media='http://search.yahoo.com/mrss/'>\n"
				+ "<id>http://gdata.youtube.com/feeds/api/users/newsroom/uploads</id><title>Uploads</title>\n<openSearch:totalResults>")
				.append(mVideos.size()).append("</openSearch:totalResults>\n");
		for (String[] v : mVideos.values())
		{
			sb.append("<entry><id>http://gdata.youtube.com/feeds/api/videos/").append(v[0]).append("</id><published>")
					.append(format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", parse(v[1]))).append("</published><updated>")
					.append(format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", parse(v[2]))).append("</updated><media:group><media:title>")
					.append(escape(v[3])).append("</media:title></media:group></entry>\n");
		}
		return sb.append("</feed>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private byte[] shorten(String longUrl)
	{
		String shortUrl = mShortUrls.get(longUrl);
		if (shortUrl == null)
		{
			shortUrl = "http://bit.ly/" + Integer.toString(1000 + mShortUrls.size(), 36);
			mShortUrls.put(longUrl, shortUrl);
		}
		return (shortUrl + "\n").getBytes(StandardCharsets.UTF_8);
	}

	/** A plain PNG: one colour per picture (the name less its size), sized by the size word. */
	private static byte[] image(String path)
	{
		String name = path.substring(path.lastIndexOf('/', path.length() - 2) + 1);
		int width = name.contains("mini") ? 40 : name.contains("thumbnail") || name.contains("default.") && !name.contains("hq") ? 120
				: name.contains("medium") || name.contains("hqdefault") ? 480 : 800;
		String picture = path.replaceAll("-(mini|thumbnail|medium|large)\\.png$", "").replaceAll("/[a-z]*default\\.jpg$", "");
		BufferedImage img = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(picture.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(img, "png", out);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static Date parse(String date)
	{
		try
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.parse(date);
		}
		catch (java.text.ParseException e)
		{
			throw new IllegalArgumentException(date, e);
		}
	}

	private static String format(String pattern, Date date)
	{
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
