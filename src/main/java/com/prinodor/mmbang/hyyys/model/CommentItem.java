/*
 * Public fields of one comment, with the quoted reply and the article it belongs to.
 */
package com.prinodor.mmbang.hyyys.model;

public final class CommentItem extends ValueObject {

	public int id;
	public String addedOn;
	public String time;
	public String content;
	public String nickName;
	public String quoteNickName;
	public String quoteContent;
	public int replyId;
	public int commentId;
	public int articleId;
	public String articleTitle;
	/**
	 * Starts as an empty ArticleItem rather than null, so its fields can be set directly.
	 */
	public ArticleItem article = new ArticleItem();
}
