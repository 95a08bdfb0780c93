/*
 * Serializable record of one article's id, title, URL, summary and thumbnail.
 */
package com.prinodor.mmbang.hyyys.model;

public final class ArticleMeta extends ValueObject {

	public String id;
	public String title;
	public String url;
	public String summary;
	public String thumbUrl;
}
