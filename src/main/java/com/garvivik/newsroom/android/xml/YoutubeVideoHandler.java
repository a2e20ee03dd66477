/*
 * Turns a YouTube Atom feed into a list of VideoItem objects using SAX callbacks. Each entry's id
 * is cut down to its last path segment, and the watch URL and both thumbnail URLs are built from
 * it. The feed's total result count is stored in the static VideoModel.totalVideos. The text
 * buffer is cleared at each start tag, so an end tag sees only its own text.
 */
package com.garvivik.newsroom.android.xml;

import com.garvivik.newsroom.android.models.VideoItem;
import com.garvivik.newsroom.android.models.VideoModel;
import com.garvivik.newsroom.android.utils.DateTimeUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class YoutubeVideoHandler extends DefaultHandler {

    private ArrayList<VideoItem> videoItemList;
    private VideoItem videoItem;

    private StringBuffer buffer = new StringBuffer();

    public void startElement(String namespaceURI, String localName, String qName,
            Attributes atts) throws SAXException {

        buffer.setLength(0);

        // Each feed start begins a fresh list, replacing any earlier one.
        if (localName.equals("feed")) {
            videoItemList = new ArrayList<VideoItem>();
        } else if (localName.equals("entry")) {
            videoItem = new VideoItem();
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (localName.equals("entry")) {
            videoItemList.add(videoItem);
        } else if (localName.equals("id")) {
            if (videoItem != null) {

                String id = buffer.toString();

                // Keeps the text after the last "/". For example, ".../videos/abc123" gives
                // "abc123". An id with no "/" is kept whole, because lastIndexOf returns -1.
                videoItem.id = id.substring(id.lastIndexOf("/") + 1);
                videoItem.url = "http://www.youtube.com/watch?v=" + videoItem.id;
                videoItem.thumbnail_big = "http://img.youtube.com/vi/" + videoItem.id
                        + "/hqdefault.jpg";
                videoItem.thumbnail_small = "http://img.youtube.com/vi/" + videoItem.id
                        + "/default.jpg";
            }

        } else if (localName.equals("published")) {
            if (videoItem != null) {
                videoItem.published = DateTimeUtils.ConvertStringToDate_Youtube(buffer.toString());
            }
        } else if (localName.equals("updated")) {
            if (videoItem != null) {
                videoItem.updated = DateTimeUtils.ConvertStringToDate_Youtube(buffer.toString());
            }
        }

        // Matched on the prefixed name, so this needs an entry to have started; a title before the
        // first entry has no item to go to.
        if (qName.equals("media:title")) {
            videoItem.title = buffer.toString();
        } else if (qName.equals("openSearch:totalResults")) {
            // Writes a static field, so the latest parsed feed sets the count for all readers.
            // Non-numeric text throws and ends the parse.
            VideoModel.totalVideos = Integer.parseInt(buffer.toString());
        }
    }

    public void characters(char[] ch, int start, int length) {
        buffer.append(ch, start, length);
    }

    public ArrayList<VideoItem> getVideoList() {
        return videoItemList;
    }
}
