package com.prinodor.mmbang.hyyys.model;

/**
 * Audio metadata. bindItem reads url, title, duration and summary.
 */
public final class MediaInfo extends ValueObject {

	/**
	 * Raw audio url
	 */
	public String url;
	public int size;
	public int length;
	/**
	 * Duration in time format
	 */
	public String duration;
	/**
	 * Brief description of audio file
	 */
	public String summary;
	/**
	 * Title of audio file
	 */
	public String title;
}
