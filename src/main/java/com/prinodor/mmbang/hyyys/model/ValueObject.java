package com.prinodor.mmbang.hyyys.model;

import java.io.Serializable;

public class ValueObject implements Serializable {


	@Override
	public String toString() {
		return a.a.a.a.a.b.a(this, a.a.a.a.a.c.d);
	}
}
