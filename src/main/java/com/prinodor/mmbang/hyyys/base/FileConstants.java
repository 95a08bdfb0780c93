/*
 * Holds one shared file-name prefix in a static field that callers can reassign.
 */
package com.prinodor.mmbang.hyyys.base;

public final class FileConstants
{
  public static String filePrefix = "file_";
}
