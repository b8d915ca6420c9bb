/*
 * Checks that a source's Download button writes the fetched file into the movie's folder, and
 * walks the download manager screen through failure, progress, restart and cancel. Progress is
 * forced by setting status, size and bytes on the shadowed requests directly.
 */
package megabyte.mangaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import megabyte.mangaplayer.manager.pojo.Download;

import megabyte.mangaplayer.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** Downloading a source and the download manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  /**
   * The shadow gives the test each request by its id, so status, total size and bytes so far can
   * be set by hand.
   */
  private final ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
      .getSystemService(Context.DOWNLOAD_SERVICE));
  private final File movieDir = new File(Environment.getExternalStorageDirectory(), "MangaPlayer/One_Piece");

  @Test
  public void downloadButtonFetchesTheSourceIntoTheMovieFolder() throws Exception {
    Site.openEpisodeSources().step("tap Download#2");

    // The second Download button is expected to fetch the file named with part_2, and the app's
    // own download list to be empty once it has finished.
    assertEquals("one-piece-1b.flv", new String(Files.readAllBytes(new File(movieDir, "One_Piece_1_part_2.flv").toPath())));
    assertEquals(0, MangaPlayerApplication.getInstance().getMovieDownloadManager().getDownloads().size());
  }

  @Test
  public void downloadManagerShowsProgressCancelsAndRestartsFailedOnes() throws Exception {
    Device device = Site.openEpisodeSources();
    // With the site down, both downloads are expected to fail as "HTTP data error", the reason
    // ShadowFullDownloadManager.fetch gives when the connection throws.
    Site.down();
    device.step("tap Download#1");
    device.step("tap Download#3");
    for (int i = 0; i < 3; i++) {
      device.step("back");
    }
    device.step("tap Download manager");
    assertEquals("One_Piece_1_part_1.flv\nFailed (HTTP data error)\n[downloadProgressBar 0/0]\n<Restart>\n<Cancel>\n"
        + "One_Piece_1_part_1.mp4\nFailed (HTTP data error)\n[downloadProgressBar 0/0]\n<Restart>\n<Cancel>\n[adView]\n",
        Site.content(device));

    List<Download> listed = MangaPlayerApplication.getInstance().getMovieDownloadManager().getDownloads();
    long first = listed.get(0).getId();
    // Marking the first request running at 100 of 400 bytes should, after a second's wait, show
    // "100 / 400", a bar at 100/400 and only a Cancel button.
    shadowOf(downloads.getRequest(first)).setStatus(DownloadManager.STATUS_RUNNING);
    shadowOf(downloads.getRequest(first)).setTotalSize(400);
    shadowOf(downloads.getRequest(first)).setBytesSoFar(100);
    device.step("wait 1");
    assertEquals("One_Piece_1_part_1.flv\n100 / 400\n[downloadProgressBar 100/400]\n<Cancel>\n"
        + "One_Piece_1_part_1.mp4\nFailed (HTTP data error)\n[downloadProgressBar 0/0]\n<Restart>\n<Cancel>\n[adView]\n",
        Site.content(device));

    Site.serveCatalogue();
    // Only the second row still has a Restart button, so this taps it; its old request is expected
    // gone and its file fetched.
    device.step("tap Restart");
    device.step("wait 1");
    assertNull(downloads.getRequest(listed.get(1).getId()));
    assertEquals("one-piece-1.mp4", new String(Files.readAllBytes(new File(movieDir, "One_Piece_1_part_1.mp4").toPath())));
    assertEquals("One_Piece_1_part_1.flv\n100 / 400\n[downloadProgressBar 100/400]\n<Cancel>\n[adView]\n", Site.content(device));

    // The first Cancel now belongs to the running .flv row, the only row left.
    device.step("tap Cancel");
    assertEquals("No active downloads\n[adView]\n", Site.content(device));
  }
}
