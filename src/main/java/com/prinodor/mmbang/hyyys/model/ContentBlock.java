/*
 * One piece of article body; each field that is set adds its own view.
 */
package com.prinodor.mmbang.hyyys.model;

public final class ContentBlock extends ValueObject {

	public String text;
	public ImageInfo image;
	public String heading;
	public MediaInfo media;
	public String link;
}
