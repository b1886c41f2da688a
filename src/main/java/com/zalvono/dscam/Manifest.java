/*
 * Holds custom permission name strings as constants in a nested permission class, so other code
 * can refer to each permission by a field instead of repeating the string.
 */
package com.zalvono.dscam;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.zalvono.DScam.permission.C2D_MESSAGE";
    public static final String DScam = "getui.permission.GetuiService.com.synology.DScam";
    public static final String MIPUSH_RECEIVE = "com.zalvono.DScam.permission.MIPUSH_RECEIVE";
    public static final String PERMISSION_ACCESS_SHARE_CERTIFICATE_DATA = "com.zalvono.PERMISSION_ACCESS_SHARE_CERTIFICATE_DATA";
    public static final String PERMISSION_HISTORY_DATA = "com.zalvono.PERMISSION_HISTORY_DATA";
  }
}
