/*
 * Exposes the app's push-message permission name as a compile-time string constant.
 */
package com.nortavo.news;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.nortavo.news.permission.JPUSH_MESSAGE";
  }
}
