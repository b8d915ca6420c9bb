/*
 * Checks how StartUtil.startVideoPlayer chooses between an external view intent and
 * VideoPlayerActivity. The choice rests on two separate preferences, one for streaming and one for
 * library files. Each call's started intent is popped from the application shadow, so each
 * assertion sees only its own call.
 */
package megabyte.mangaplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import megabyte.mangaplayer.MangaPlayerApplication;
import megabyte.mangaplayer.activity.VideoPlayerActivity;
import megabyte.mangaplayer.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartUtilTest {
  /**
   * A plain created Activity is enough to start the player from.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

  private Intent play(String url, boolean isStreaming) {
    StartUtil.startVideoPlayer(activity, url, isStreaming);
    // getNextStartedActivity removes the intent it returns, so the next call gets the intent of
    // the next start.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  @Test
  public void eachPreferenceSendsOnlyItsOwnKindOfPlaybackToTheExternalPlayer() throws Exception {
    Device.installOtherApps();
    MangaPlayerApplication.getInstance().getSharedPreferences().edit().putBoolean("useExtPlayerForStreaming", true).commit();

    Intent streaming = play("http://host/videos/a.mp4", true);
    assertEquals(Intent.ACTION_VIEW, streaming.getAction());
    assertEquals("video/mp4", streaming.getType());

    // The streaming preference doesn't cover library files, so this file goes to the built-in
    // player with the ad flag on.
    Intent library = play("/sdcard/MangaPlayer/a.flv", false);
    assertEquals(VideoPlayerActivity.class.getName(), library.getComponent().getClassName());
    assertEquals("/sdcard/MangaPlayer/a.flv", library.getStringExtra("VIDEO_URL_PARAM"));
    assertTrue(library.getBooleanExtra("VIDEO_SHOW_AD_PARAM", false));

    MangaPlayerApplication.getInstance().getSharedPreferences().edit().putBoolean("useExtPlayerForStreaming", false)
        .putBoolean("useExtPlayerForLibrary", true).commit();
    Intent external = play("/sdcard/MangaPlayer/a.flv", false);
    assertEquals("file:///sdcard/MangaPlayer/a.flv", external.getDataString());
    assertEquals("video/flv", external.getType());

    // With the streaming preference off, streams use the built-in player, and for streams the ad
    // flag is false.
    Intent builtIn = play("http://host/videos/a.mp4", true);
    assertEquals(VideoPlayerActivity.class.getName(), builtIn.getComponent().getClassName());
    assertEquals(false, builtIn.getBooleanExtra("VIDEO_SHOW_AD_PARAM", true));
  }
}
