/*
 * Turns the category feed into FilterCategory objects as a SAX parser reports its events. A
 * categories start tag makes a new list, and each category start tag makes an object from its
 * integer attributes. Character events collect the element's text, and the category end tag sets
 * the object's name from that text and adds the object to the list. Callers read the list with
 * getFilterCategoryList once parsing is done.
 */
package com.garvivik.newsroom.android.xml;

import com.garvivik.newsroom.android.models.FilterCategory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * SAX handler for the category feed: one FilterCategory per
 * {@code <category id="" parent="" count="">name</category>} inside {@code <categories>}.
 */
public class FilterCategoryHandler extends DefaultHandler {

    private ArrayList<FilterCategory> filterCategoryList;
    private FilterCategory filterCategory;
    private StringBuffer buffer = new StringBuffer();

    public void startElement(String namespaceURI, String localName, String qName,
            Attributes atts) throws SAXException {
        // Cleared on every start tag, so at a category end tag the buffer holds only that
        // category's own text.
        buffer.setLength(0);
        if (localName.equals("categories")) {
            filterCategoryList = new ArrayList<FilterCategory>();
        } else if (localName.equals("category")) {
            filterCategory = new FilterCategory();
            // Integer.parseInt throws NumberFormatException when an attribute is absent or not a
            // whole number, and that ends the parse.
            filterCategory.id = Integer.parseInt(atts.getValue("id"));
            filterCategory.parent = Integer.parseInt(atts.getValue("parent"));
            filterCategory.postCount = Integer.parseInt(atts.getValue("count"));
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("category")) {
            // Trimmed so that whitespace and line breaks around the name in the XML are not kept.
            filterCategory.name = buffer.toString().trim();
            filterCategoryList.add(filterCategory);
        }
    }

    public void characters(char[] ch, int start, int length) {
        // A parser may split one run of text over several calls, so each piece is appended rather
        // than assigned.
        buffer.append(ch, start, length);
    }

    public ArrayList<FilterCategory> getFilterCategoryList() {
        return filterCategoryList;
    }
}
