package com.prinodor.mmbang.hyyys.model;

/**
 * Model record with no fields, keeping only the base class's reflective toString.
 */
public final class EmptyVo extends ValueObject {

}
