/*
 * Serializable link record holding a title, URL, summary and access token.
 */
package com.prinodor.mmbang.hyyys.model;

public final class LinkInfo extends ValueObject {

	public String title;
	public String url;
	public String summary;
	public String accessToken;
}
