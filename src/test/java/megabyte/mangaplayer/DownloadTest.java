package megabyte.mangaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.List;

import megabyte.mangaplayer.manager.pojo.Download;

import megabyte.mangaplayer.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** J7 and J8: downloading a source and the download manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  private final ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
      .getSystemService(Context.DOWNLOAD_SERVICE));

  @Test
  public void downloadButtonEnqueuesTheSourceIntoTheMovieFolder() throws Exception {
    Site.openEpisodeSources().step("tap Download#2");
    long id = MangaPlayerApplication.getInstance().getMovieDownloadManager().getDownloads().get(0).getId();

    File movieDir = new File(Environment.getExternalStorageDirectory(), "MangaPlayer/One_Piece");
    assertEquals(1, downloads.getRequestCount());
    DownloadManager.Request request = downloads.getRequest(id);
    assertEquals("One_Piece_1_part_2.flv", shadowOf(request).getTitle());
    assertEquals("MangaPlayer - One Piece", shadowOf(request).getDescription());
    assertEquals("http://video44.net/videos/one-piece-1b.flv", shadowOf(request).getUri().toString());
    assertEquals("file://" + movieDir + "/One_Piece_1_part_2.flv", shadowOf(request).getDestination().toString());
    assertTrue(movieDir.isDirectory());
  }

  @Test
  public void downloadManagerShowsProgressCancelsAndRestartsFailedOnes() throws Exception {
    Device device = Site.openEpisodeSources();
    device.step("tap Download#1");
    device.step("tap Download#3");
    for (int i = 0; i < 3; i++) {
      device.step("back");
    }
    device.step("tap Download manager");
    assertEquals("One_Piece_1_part_1.flv\nPending\n[downloadProgressBar 0/0]\n<Cancel>\n"
        + "One_Piece_1_part_1.mp4\nPending\n[downloadProgressBar 0/0]\n<Cancel>\n[adView]\n", Site.content(device));

    List<Download> listed = MangaPlayerApplication.getInstance().getMovieDownloadManager().getDownloads();
    long first = listed.get(0).getId();
    long second = listed.get(1).getId();
    shadowOf(downloads.getRequest(first)).setStatus(DownloadManager.STATUS_RUNNING);
    shadowOf(downloads.getRequest(first)).setTotalSize(400);
    shadowOf(downloads.getRequest(first)).setBytesSoFar(100);
    shadowOf(downloads.getRequest(second)).setStatus(DownloadManager.STATUS_FAILED);
    device.step("wait 1");
    assertEquals("One_Piece_1_part_1.flv\n100 / 400\n[downloadProgressBar 100/400]\n<Cancel>\n"
        + "One_Piece_1_part_1.mp4\nFailed (Unknown error)\n[downloadProgressBar 0/0]\n<Restart>\n<Cancel>\n[adView]\n", Site.content(device));

    device.step("tap Restart");
    assertNull(downloads.getRequest(second));
    DownloadManager.Request restarted = downloads.getRequest(second + 1);
    assertEquals("http://yourupload.com/videos/one-piece-1.mp4", shadowOf(restarted).getUri().toString());
    assertTrue(shadowOf(restarted).getDestination().toString().endsWith("/MangaPlayer/One_Piece/One_Piece_1_part_1.mp4"));

    device.step("tap Cancel#1");
    device.step("tap Cancel#1");
    assertEquals(0, downloads.getRequestCount());
    assertEquals("No active downloads\n[adView]\n", Site.content(device));
  }
}
