/*
 * Turns an RSS channel into a list of Article objects using SAX callbacks. Each item collects its
 * categories, related links and up to ten media groups, where each group holds image URLs by size.
 * Character data goes into a buffer that is cleared at every start tag, so endElement reads only
 * the text since the most recent opening tag. Plain RSS elements are matched on localName, while
 * prefixed "media:" and "content:" elements are matched on qName. Both media:category and
 * media:title are excluded from the plain category and title branches.
 */
package com.garvivik.newsroom.android.xml;

import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.models.Category;
import com.garvivik.newsroom.android.models.ImageModel;
import com.garvivik.newsroom.android.models.RelatedLink;
import com.garvivik.newsroom.android.utils.DateTimeUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ArticleHandler extends DefaultHandler {

    private ArrayList<Article> articleList;
    private Article article;
    private Category category;
    private RelatedLink relatedLink;
    private ImageModel imageModel;

    /**
     * Holds only the text since the last start tag. For an element with child elements, any text
     * before its last child is lost.
     */
    private StringBuffer buffer = new StringBuffer();

    private static final String CATEGORY_PRESS_RELEASES = "Press releases";
    private static final String IMAGE_CATEGORY_MINI = "mini";
    private static final String IMAGE_CATEGORY_THUMBNAIL = "thumbnail";
    private static final String IMAGE_CATEGORY_MEDIUM = "medium";
    private static final String IMAGE_CATEGORY_LARGE = "large";

    /**
     * Kept from a category's start tag to its end tag, where it decides whether that category is
     * kept.
     */
    private String category_domain = null;
    /**
     * Set when a media:category ends and read when a media:content ends. The category text must
     * therefore close before the media:content it labels.
     */
    private String imageCategory = null;
    private String imageUrl = null;

    public void startElement(String namespaceURI, String localName, String qName,
            Attributes atts) throws SAXException {

        buffer.setLength(0);

        // Each channel start makes a fresh list, so a later channel replaces the results of an
        // earlier one.
        if (localName.equals("channel")) {
            articleList = new ArrayList<Article>();
        } else if (localName.equals("item")) {
            article = new Article();
            // The lists are created here so endElement can add to them without checking for null.
            article.categoryList = new ArrayList<Category>();
            article.relatedLinkList = new ArrayList<RelatedLink>();
            article.imageList = new ArrayList<ImageModel>();
        } else if (localName.equals("category") && !qName.equals("media:category")) {
            category_domain = atts.getValue("domain");
        } else if (localName.equals("relatedlink")) {
            relatedLink = new RelatedLink();
            relatedLink.href = atts.getValue("href");
        }

        // Checked on its own rather than as an else, because prefixed elements can share a
        // localName with the plain branches above.
        if (qName.equals("media:group")) {
            imageModel = new ImageModel();
        } else if (qName.equals("media:content")) {
            imageUrl = atts.getValue("url");
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("item")) {
            articleList.add(article);
        } else if (localName.equals("title") && !qName.equals("media:title")) {
            if (article != null) {
                article.title = buffer.toString();
            }
        } else if (localName.equals("link")) {
            if (article != null) {
                article.link = buffer.toString();
            }
        } else if (localName.equals("pubDate")) {
            if (article != null) {
                article.pubDate = DateTimeUtils.ConvertStringToDate(buffer.toString());
            }
        } else if (localName.equals("updDate")) {
            if (article != null) {
                article.updDate = DateTimeUtils.ConvertStringToDate(buffer.toString());
            }
        } else if (localName.equals("category") && !qName.equals("media:category")) {
            // Categories with domain="tag" are skipped, and so is the channel's own before the
            // first item. A missing domain still counts as a real category.
            if (article != null && !(category_domain != null && category_domain.equals("tag"))) {
                category = new Category();
                category.categoryName = buffer.toString().trim();
                // The name is trimmed before an exact, case-sensitive comparison. For example, "
                // Press releases " matches, while "press releases" does not.
                if (category.categoryName.equals(CATEGORY_PRESS_RELEASES)) {
                    article.isPressRelease = true;
                }
                article.categoryList.add(category);
            }
        } else if (localName.equals("guid")) {
            // The guid must be a plain integer. Any other text throws NumberFormatException, which
            // ends the parse.
            article.id = Integer.parseInt(buffer.toString());
        } else if (localName.equals("relatedlinks")) {
            // container element only; its children are handled individually
        } else if (localName.equals("relatedlink")) {
            relatedLink.text = buffer.toString();
            article.relatedLinkList.add(relatedLink);
        } else if (localName.equals("promotion")) {
            // True only when the whole text is exactly "topstory".
            article.isTopStory = buffer.toString().equals("topstory");
        }

        if (qName.equals("content:encoded")) {
            article.htmlContent = buffer.toString();
        } else if (qName.equals("media:group")) {
            // Only the first ten media groups are kept; with twelve groups, the last two are
            // dropped.
            if (article.imageList.size() < 10) {
                article.imageList.add(imageModel);
            }
        } else if (qName.equals("media:content")) {
            // A category that matches none of the four sizes leaves this URL unassigned.
            if (imageCategory.equals(IMAGE_CATEGORY_MINI)) {
                imageModel.urlMini = imageUrl;
            } else if (imageCategory.equals(IMAGE_CATEGORY_THUMBNAIL)) {
                imageModel.urlThumbnail = imageUrl;
            } else if (imageCategory.equals(IMAGE_CATEGORY_MEDIUM)) {
                imageModel.urlMedium = imageUrl;
            } else if (imageCategory.equals(IMAGE_CATEGORY_LARGE)) {
                imageModel.urlLarge = imageUrl;
            }

        } else if (qName.equals("media:title")) {
            imageModel.imageTitle = buffer.toString();
        } else if (qName.equals("media:description")) {
            imageModel.imageDescription = buffer.toString();
        } else if (qName.equals("media:category")) {
            imageCategory = buffer.toString();
        }
    }

    public void characters(char[] ch, int start, int length) {
        buffer.append(ch, start, length);
    }

    public ArrayList<Article> getArticleList() {
        return articleList;
    }
}
