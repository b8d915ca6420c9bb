/*
 * Starts one download through the application's manager and checks the request recorded by
 * Robolectric's DownloadManager shadow. It then restarts that download and checks that the new
 * request keeps the same destination and description.
 */
package megabyte.mangaplayer.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import megabyte.mangaplayer.MangaPlayerApplication;
import megabyte.mangaplayer.Site;
import megabyte.mangaplayer.manager.pojo.Download;
import megabyte.mangaplayer.pojo.Episode;
import megabyte.mangaplayer.pojo.Movie;
import megabyte.mangaplayer.pojo.MovieSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MovieDownloadManagerTest {

  @Test
  public void fileNameIsTheCleanedEpisodeTitleAndRestartReadsTheMovieBackFromTheDescription() throws Exception {
    // Site.down points the proxy at a closed port and clears the movie cache before the manager is
    // used.
    Site.down();
    MovieDownloadManager manager = MangaPlayerApplication.getInstance().getMovieDownloadManager();
    ShadowDownloadManager downloads = shadowOf((DownloadManager) MangaPlayerApplication.getInstance()
        .getSystemService(Context.DOWNLOAD_SERVICE));
    // The episode title has spaces and signs around it, and the source URL has a query after its
    // .flv extension.
    manager.startDownload(new Movie("Fate - Zero", "u"), new Episode("  !Fate Zero Episode 5?", "u"),
        new MovieSource("video44.net - part 2", "http://host/videos/f.flv?x=1", 2));
    Download download = manager.getDownloads().get(0);
    // "  !Fate Zero Episode 5?" gives "Fate_Zero_5". The part number adds "__part_2", and the
    // URL's extension, without its query, adds ".flv".
    assertEquals("Fate_Zero_5__part_2.flv", download.getFilename());
    String destination = shadowOf(downloads.getRequest(download.getId())).getDestination().toString();
    assertEquals("MangaPlayer - Fate - Zero", shadowOf(downloads.getRequest(download.getId())).getDescription());
    // The folder is the movie title with " - " collapsed to one underscore, so "Fate - Zero"
    // becomes Fate_Zero.
    assertEquals(true, destination.endsWith("/MangaPlayer/Fate_Zero/Fate_Zero_5__part_2.flv"));

    // Restart replaces the download instead of adding one, and rebuilds the same path from the
    // movie title read back out of the description.
    manager.restartDownload(download);
    Download restarted = manager.getDownloads().get(0);
    assertEquals(1, manager.getDownloads().size());
    assertEquals(destination, shadowOf(downloads.getRequest(restarted.getId())).getDestination().toString());
    assertEquals("MangaPlayer - Fate - Zero", shadowOf(downloads.getRequest(restarted.getId())).getDescription());
  }
}
