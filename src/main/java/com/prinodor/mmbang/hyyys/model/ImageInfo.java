/*
 * Serializable description of one image, with titles, several URL variants and a local path.
 */
package com.prinodor.mmbang.hyyys.model;

public final class ImageInfo extends ValueObject {

	public String id;
	public String url;
	public String title;
	public String summary;
	public String mobileUrl;
	public String thumbUrl;
	public String originalUrl;
	public String localPath;
}
