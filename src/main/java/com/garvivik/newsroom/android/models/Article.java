/*
 * Holds one news article as plain public fields; ImageDetailActivity casts imageList to an
 * ArrayList and pages through it when opened with an article id.
 */
package com.garvivik.newsroom.android.models;

import java.util.Date;
import java.util.List;

/**
 * class for generating the article entity
 *
 */
public class Article {
	public String fbCommentNum = "";
	public String fbLinkNum = "";
	public List<Category> categoryList;
	public List<ImageModel> imageList;
	public List<RelatedLink> relatedLinkList;
	public String title;
	public String link;
	public String htmlContent;
	public boolean isPressRelease;
	public boolean isTopStory;
	public int id;
	public Date pubDate;
	public Date updDate;
}
