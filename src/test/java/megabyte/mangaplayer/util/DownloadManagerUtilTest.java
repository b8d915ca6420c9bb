/*
 * Maps download status codes and failure reason codes to display text through
 * downloadStatusToString. status builds a Download with a given status and file size. reason
 * builds one with STATUS_FAILED and a given reason code.
 */
package megabyte.mangaplayer.util;

import static org.junit.Assert.assertEquals;

import android.app.DownloadManager;

import megabyte.mangaplayer.manager.pojo.Download;

import org.junit.Test;

public class DownloadManagerUtilTest {

  private static String status(int status, long fileSize) {
    return DownloadManagerUtil.downloadStatusToString(new Download(1, status, "f", 0, fileSize));
  }

  private static String reason(int reason) {
    return DownloadManagerUtil.downloadStatusToString(new Download(1, DownloadManager.STATUS_FAILED, reason, "f", 0, 0));
  }

  @Test
  public void statusTexts() {
    assertEquals("Pending", status(DownloadManager.STATUS_PENDING, 10));
    // A running download whose size is still -1, meaning unknown, shows Pending; Running needs a
    // known size.
    assertEquals("Pending", status(DownloadManager.STATUS_RUNNING, -1));
    assertEquals("Running", status(DownloadManager.STATUS_RUNNING, 10));
    assertEquals("Paused", status(DownloadManager.STATUS_PAUSED, 10));
    assertEquals("Successful", status(DownloadManager.STATUS_SUCCESSFUL, 10));
    // An unknown status code, 99 here, falls back to the failure text with Unknown error.
    assertEquals("Failed (Unknown error)", status(99, 10));
  }

  @Test
  public void failureReasonTexts() {
    // Each DownloadManager error constant has its own text inside the parentheses after "Failed".
    assertEquals("Failed (Cannot resume)", reason(DownloadManager.ERROR_CANNOT_RESUME));
    assertEquals("Failed (External storage not found)", reason(DownloadManager.ERROR_DEVICE_NOT_FOUND));
    assertEquals("Failed (File already exists)", reason(DownloadManager.ERROR_FILE_ALREADY_EXISTS));
    assertEquals("Failed (Other file error)", reason(DownloadManager.ERROR_FILE_ERROR));
    assertEquals("Failed (HTTP data error)", reason(DownloadManager.ERROR_HTTP_DATA_ERROR));
    assertEquals("Failed (Insufficient space)", reason(DownloadManager.ERROR_INSUFFICIENT_SPACE));
    assertEquals("Failed (To many redirects)", reason(DownloadManager.ERROR_TOO_MANY_REDIRECTS));
    assertEquals("Failed (Unhandled HTTP code)", reason(DownloadManager.ERROR_UNHANDLED_HTTP_CODE));
    // Reason 0 matches none of the error constants and gets the Unknown error text.
    assertEquals("Failed (Unknown error)", reason(0));
  }
}
