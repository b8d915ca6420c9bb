/*
 * Checks the built-in video player and the route to an external player. The flow tests go through
 * a Device from an episode's sources into VideoPlayerActivity. The other tests build that activity
 * directly, with the video URL under VIDEO_URL_PARAM. Timing works because the test VideoView
 * reports itself prepared half a second after its path is set, and its position then moves with
 * the main looper's clock. Idling the looper therefore plays as elapsed playback time.
 */
package megabyte.mangaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import io.vov.vitamio.widget.VideoView;

import java.time.Duration;

import megabyte.mangaplayer.activity.MainFragmentActivity;
import megabyte.mangaplayer.activity.VideoPlayerActivity;
import megabyte.mangaplayer.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Streaming a source. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
  /**
   * Row text of the MP4 source in the episode's source list; tapping it opens the player on VIDEO.
   */
  private static final String SOURCE = "yourupload.com - part 1 (mp4)";
  private static final String VIDEO = "http://yourupload.com/videos/one-piece-1.mp4";

  /**
   * Intent for building VideoPlayerActivity directly, without going through the source list.
   */
  private static Intent playerIntent() {
    return new Intent().putExtra("VIDEO_URL_PARAM", VIDEO);
  }

  @Test
  public void sourcePlaysAfterTheSpinnerAndTwoBacksWithinTwoSecondsLeave() throws Exception {
    Device device = Site.openEpisodeSources();
    device.step("tap " + SOURCE);
    Activity player = device.top();
    VideoView video = player.findViewById(R.id.videoSurface);
    View spinner = player.findViewById(R.id.videoLoadingProgressBar);
    assertEquals(VIDEO, player.getIntent().getStringExtra("VIDEO_URL_PARAM"));
    // Until the player reports itself prepared, the spinner shows and nothing plays.
    assertEquals(View.VISIBLE, spinner.getVisibility());
    assertFalse(video.isPlaying());

    // One second is past the half-second prepare delay, so the prepared callback has hidden the
    // spinner and started playback.
    device.step("wait 1");
    assertEquals(View.GONE, spinner.getVisibility());
    assertTrue(video.isPlaying());

    // The first back only shows a toast; leaving takes a second back within two seconds.
    device.step("back");
    assertEquals("Press Back again to leave the player", ShadowToast.getTextOfLatestToast());
    // After 2.5 seconds the first press has expired, so the next back counts as a new first press
    // and the player stays on top.
    device.step("wait 2.5");
    device.step("back");
    assertSame(player, device.top());
    // This back comes within two seconds of the one before, so the player closes and the start
    // activity is on top again.
    device.step("back");
    assertTrue(device.top() instanceof MainFragmentActivity);
  }

  @Test
  public void qualityFollowsThePreference() {
    // Each pair links the stored preference text to the value the activity passes to
    // setVideoQuality. The test reads that value back from the view's videoQuality field.
    String[][] qualities = {{"Low", "-16"}, {"Medium", "0"}, {"High", "16"}};
    for (String[] quality : qualities) {
      MangaPlayerApplication.getInstance().getSharedPreferences().edit().putString("builtInPlayerMovieQuality", quality[0]).commit();
      // Only create runs, so the quality must already be applied by the time onCreate returns.
      VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, playerIntent()).create().get();
      assertEquals(Integer.parseInt(quality[1]), (int) ReflectionHelpers.getField(player.findViewById(R.id.videoSurface), "videoQuality"));
    }
  }

  @Test
  public void positionIsSoughtBackAfterPauseAndResume() {
    ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, playerIntent()).setup();
    VideoView video = controller.get().findViewById(R.id.videoSurface);
    // Five seconds of main-looper time: the player is prepared at 0.5 s and then plays for 4.5 s,
    // which gives the 4500 asserted below.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    controller.pause();
    long position = video.getCurrentPosition();
    // The media player has no pause, so it keeps counting and would report 7500 by resume. Only a
    // seek back on resume brings it to 4500 again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    controller.resume();
    assertEquals(4500, position);
    assertEquals(position, video.getCurrentPosition());
  }

  @Test
  public void externalPlayerForStreamingGetsTheVideoOrTheErrorDialogShows() throws Exception {
    // With the streaming preference on, tapping a source hands the URL to another app instead of
    // the built-in player.
    MangaPlayerApplication.getInstance().getSharedPreferences().edit().putBoolean("useExtPlayerForStreaming", true).commit();
    Device device = Site.openEpisodeSources();
    device.step("tap " + SOURCE);
    // No app can take the view intent yet, so the error dialog shows and is dismissed with OK.
    assertTrue(device.screen().contains("-- Dialog\nError\nNo external video player is installed.\nOK\n"));
    device.step("tap OK");

    // Once other apps are installed, the same tap sends a VIEW intent out of the app, with the MP4
    // type taken from the URL's extension. The app stays on its start activity.
    Device.installOtherApps();
    device.step("tap " + SOURCE);
    Intent intent = device.outsideIntents().get(0);
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("video/mp4", intent.getType());
    assertEquals(VIDEO, intent.getDataString());
    assertTrue(device.top() instanceof MainFragmentActivity);
  }
}
