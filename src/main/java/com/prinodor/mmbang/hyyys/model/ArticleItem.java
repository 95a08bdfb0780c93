/*
 * Plain public fields for one article: its texts and URLs, audio and image info, content blocks,
 * comment count, order, and the read, new, favorite and featured flags.
 */
package com.prinodor.mmbang.hyyys.model;

import java.util.ArrayList;

public final class ArticleItem extends ValueObject {

	public int id;
	public String title;
	public String summary;
	public String author;
	public boolean isFeatured;
	public String shareContents;
	public String iconUrl;
	public String bgUrl;
	public long order;
	public String webUrl;
	public String testUrl;
	public String type;
	public int user;
	public String tags;
	public boolean favorite;
	public int commentCount;
	public boolean isRead;
	public boolean isNew;
	public MediaInfo audio;
	public ImageInfo image;
	public ArrayList<ContentBlock> contents;
}
