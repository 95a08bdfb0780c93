/*
 * Serializable base for the model records. toString lists every field by reflection in
 * short-prefix style, for example ImageInfo[id=1,url=...].
 */
package com.prinodor.mmbang.hyyys.model;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ValueObject implements Serializable {


	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
