/*
 * Drives the app from its start screen into online browsing and checks the screen as text. Each
 * test first points HTTP traffic at the catalogue server through Site, or at a closed port, and
 * only then opens Browse online, so the first load already sees that server. list drops the header
 * and the banner line so that only rows are compared.
 */
package megabyte.mangaplayer;

import static org.junit.Assert.assertEquals;

import megabyte.mangaplayer.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing, search, episodes and sources, from the start against the anime site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {
  /**
   * Expected full list, one title per line. Lowercase "bleach" sits between "Ao" and "Ghost", so
   * the order ignores case; plain String order would put it last.
   */
  private static final String ALL = "Ao no Exorcist\nbleach\nGhost in the Shell\nNaruto\nOne Piece\n";

  /**
   * settle lets the start screen finish before the tap, and the returned device shows the online
   * list.
   */
  private Device browseOnline() throws Exception {
    Device device = new Device();
    device.settle();
    device.step("tap Browse online");
    return device;
  }

  /**
   * Site.content removes the activity name and action bar lines; the replaceFirst then removes the
   * first banner placeholder line, which leaves only the list rows.
   */
  private static String list(Device device) {
    return Site.content(device).replaceFirst("\\[adView\\]\n", "");
  }

  @Test
  public void browseOnlineListsTheAnimeInComparatorOrder() throws Exception {
    Site.serveCatalogue();
    assertEquals(ALL, list(browseOnline()));
  }

  @Test
  public void browseOnlineShowsTheErrorMessageWhenTheSiteGivesNothing() throws Exception {
    // Site.down points the proxy at a port where nothing listens, so the fetch returns nothing and
    // this single message row replaces the list.
    Site.down();
    assertEquals("Could not load the list. Check the connection and try again.\n", list(browseOnline()));
  }

  @Test
  public void searchNarrowsToWordStartsAndCollapsingShowsAll() throws Exception {
    Site.serveCatalogue();
    Device device = browseOnline();
    device.step("menu Search");
    // "sh" keeps only "Ghost in the Shell", because "Shell" starts with it; no other title has a
    // word that starts with "sh".
    device.step("type sh");
    assertEquals("Ghost in the Shell\n", list(device));
    // Closing the search with up restores the unfiltered list.
    device.step("up");
    assertEquals(ALL, list(device));
  }

  @Test
  public void episodesComeFromEveryPage() throws Exception {
    Site.serveCatalogue();
    Device device = browseOnline();
    // All five episodes are expected in one list, in order, gathered from every page of the
    // anime's episode list.
    device.step("tap One Piece");
    assertEquals("One Piece Episode 1\nOne Piece Episode 2\nOne Piece Episode 3\nOne Piece Episode 4\nOne Piece Episode 5\n",
        list(device));
  }

  @Test
  public void sourcesAreNamedByHostWithPartsNumberedAndUnknownHostsLeftOut() throws Exception {
    // Each row is the host, the part number and the file type, followed by its Download entry;
    // hosts that no fetcher reads don't appear.
    Device device = Site.openEpisodeSources();
    assertEquals("video44.net - part 1 (flv)\n<Download>\nvideo44.net - part 2 (flv)\n<Download>\n"
        + "yourupload.com - part 1 (mp4)\n<Download>\n", list(device));
  }
}
