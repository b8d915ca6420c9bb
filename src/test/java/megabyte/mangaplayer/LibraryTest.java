/*
 * Builds a MangaPlayer folder on external storage and checks, in order, that opening the library
 * removes empty folders and lists what is left, that a video opens in the player with its absolute
 * path, that the ad is hidden after a second, and that Delete removes a folder with its file.
 */
package megabyte.mangaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import megabyte.mangaplayer.activity.VideoPlayerActivity;
import megabyte.mangaplayer.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

  @Test
  public void libraryListsOpensPlaysAndDeletes() throws Exception {
    File root = new File(Environment.getExternalStorageDirectory(), "MangaPlayer");
    // "Empty" holds only an empty folder, so it counts as empty and is expected to be gone once
    // the library opens.
    assertTrue(new File(root, "Empty/Inner").mkdirs() && new File(root, "Bleach").mkdirs());
    Files.write(new File(root, "Bleach/bleach_1.mp4").toPath(), new byte[] {1});
    Files.write(new File(root, "a.flv").toPath(), new byte[] {1});
    Device device = new Device();
    device.settle();

    device.step("tap Library");
    assertFalse(new File(root, "Empty").exists());
    assertEquals("Bleach\n<Delete>\na.flv\n<Delete>\n[adView]\n", Site.content(device));

    device.step("tap Bleach");
    device.step("tap bleach_1.mp4");
    Activity player = device.top();
    assertTrue(player instanceof VideoPlayerActivity);
    // The player receives the absolute path of the file in the VIDEO_URL_PARAM extra.
    assertEquals(root + "/Bleach/bleach_1.mp4", player.getIntent().getStringExtra("VIDEO_URL_PARAM"));
    assertEquals(View.VISIBLE, player.findViewById(R.id.adView).getVisibility());
    // The ad shows at first and is expected to be hidden after one second of device time.
    device.step("wait 1");
    assertEquals(View.GONE, player.findViewById(R.id.adView).getVisibility());

    // Three Back steps return to the library list, where Delete#1 is the Bleach row's button.
    device.step("back");
    device.step("back");
    device.step("back");
    device.step("tap Delete#1");
    assertFalse(new File(root, "Bleach").exists());
    assertEquals("a.flv\n<Delete>\n[adView]\n", Site.content(device));
  }
}
