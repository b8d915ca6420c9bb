/*
 * Launches the app and checks the whole start screen text. It covers the activity name, the action
 * bar title and its two items, the four entries, and the ad placeholder last, below the entries.
 */
package megabyte.mangaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import megabyte.mangaplayer.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void launcherShowsStartScreenWithBannerBelowAndActionBarItems() throws Exception {
    Device device = new Device();
    device.settle();

    // The running application must be the app's own class, which the other tests reach through
    // getInstance.
    assertTrue(RuntimeEnvironment.getApplication() instanceof MangaPlayerApplication);
    assertEquals("== MainFragmentActivity\n"
        + "Action bar: MangaPlayer | Preferences | Share\n"
        + "Browse online\nLibrary\nDownload manager\nContact us\n"
        + "[adView]\n", device.screen());
  }
}
