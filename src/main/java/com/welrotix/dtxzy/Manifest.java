/*
 * Exposes the app's custom broadcast permission name as a compile-time string constant.
 */
package com.welrotix.dtxzy;

public final class Manifest {
  public static final class permission {
    public static final String KW_SDK_BROADCAST = "com.welrotix.dtxzy.permission.KW_SDK_BROADCAST";
  }
}
