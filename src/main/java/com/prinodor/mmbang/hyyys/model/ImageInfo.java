package com.prinodor.mmbang.hyyys.model;

public final class ImageInfo extends ValueObject {

	public String id;
	public String url;
	public String title;
	public String summary;
}
