/*
 * Exercises the start screen's menu entries and Contact us. Preference taps are checked against
 * the values stored in the application's shared preferences. Contact us and Share are checked
 * through the intents the app sends outside, which are read from outsideIntents.
 */
package megabyte.mangaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import megabyte.mangaplayer.activity.MainFragmentActivity;
import megabyte.mangaplayer.activity.PreferencesActivity;
import megabyte.mangaplayer.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Preferences, contact us and share, from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesContactShareTest {

  /**
   * A settled start screen shared by all three tests.
   */
  private static Device start() throws Exception {
    Device device = new Device();
    device.settle();
    return device;
  }

  @Test
  public void preferencesStoreUnderTheirKeysAndHomeCloses() throws Exception {
    Device device = start();
    device.step("menu Preferences");
    assertTrue(device.top() instanceof PreferencesActivity);
    // Unset switches show "(off)"; the quality row has no summary line until a value is chosen.
    assertEquals("External player for streaming\n(off)\nExternal player for the library\n(off)\nBuilt-in player quality\n",
        Site.content(device));

    // Tapping a switch row toggles it, while the quality row opens a single-choice dialog with
    // Cancel.
    device.step("tap External player for streaming");
    device.step("tap Built-in player quality");
    assertTrue(Site.content(device).endsWith("-- Dialog\nBuilt-in player quality\nLow\nMedium\nHigh\nCancel\n"));
    // Choosing Medium stores the label text itself, not an index; PlaybackTest maps that text to a
    // quality value.
    device.step("tap Medium");
    SharedPreferences prefs = MangaPlayerApplication.getInstance().getSharedPreferences();
    // The default passed to getBoolean is false, so true proves the toggle was written; the
    // library switch was not tapped and stays false.
    assertEquals(true, prefs.getBoolean("useExtPlayerForStreaming", false));
    assertEquals(false, prefs.getBoolean("useExtPlayerForLibrary", false));
    assertEquals("Medium", prefs.getString("builtInPlayerMovieQuality", ""));

    // up in the preferences action bar returns to the start activity.
    device.step("up");
    assertTrue(device.top() instanceof MainFragmentActivity);
  }

  @Test
  public void contactUsOffersAnEmailToTheContactAddress() throws Exception {
    Device device = start();
    device.step("tap Contact us");
    // Contact us wraps the email in a chooser, so the actual send intent is the chooser's
    // EXTRA_INTENT.
    Intent chooser = device.outsideIntents().get(0);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, email.getAction());
    assertEquals("message/rfc822", email.getType());
    assertArrayEquals(new String[] {"contact@mangaplayer.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
  }

  @Test
  public void shareSendsTheAppNameAndShareMessageToThePickedApp() throws Exception {
    // Other apps are installed before the menu opens, so the share picker has a Messages target to
    // tap.
    Device.installOtherApps();
    Device device = start();
    device.step("menu Share");
    device.step("tap Messages");
    Intent share = device.outsideIntents().get(0);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("text/html", share.getType());
    assertEquals("MangaPlayer", share.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Watch anime on your phone with MangaPlayer.", share.getStringExtra(Intent.EXTRA_TEXT));
  }
}
