/*
 * Checks UrlUtil's helpers for file extensions and video MIME types.
 */
package megabyte.mangaplayer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlUtilTest {

  @Test
  public void extensionEndsAtTheFirstSignAndIsEmptyWithoutOneOrForABadUrl() {
    // A dot in a folder name is not the extension; the extension keeps its case and stops at "?".
    assertEquals("MP4", UrlUtil.getFileExt("http://host/videos/a.b/clip.MP4?start=1"));
    assertEquals("", UrlUtil.getFileExt("http://host/videos/clip"));
    // A string that doesn't parse as a URL gives an empty extension, even though it ends in
    // ".mp4".
    assertEquals("", UrlUtil.getFileExt("not a url.mp4"));
  }

  @Test
  public void mimeTypeOfFlvAndMp4WhateverTheCaseElseAnyVideo() {
    assertEquals("video/flv", UrlUtil.getVideoMimeType("file:///sdcard/a.FLV"));
    assertEquals("video/mp4", UrlUtil.getVideoMimeType("http://host/a.mp4"));
    // Any extension other than flv or mp4 gives the general video type.
    assertEquals("video/*", UrlUtil.getVideoMimeType("http://host/a.avi"));
  }
}
