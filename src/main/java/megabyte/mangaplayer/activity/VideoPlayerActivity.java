/*
 * Full-screen player that reads a video URL and an ad flag from the launching intent and checks
 * Vitamio's native libraries. It then plays the URL in a Vitamio VideoView at a quality taken from
 * shared preferences. A progress bar shows until the player reports prepared, and playback starts
 * then. While resumed, a handler task runs every second and shows the ad view whenever the video
 * is not playing; onPause stops that task and saves the position that onResume seeks back to.
 */
package megabyte.mangaplayer.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import megabyte.mangaplayer.MangaPlayerApplication;
import megabyte.mangaplayer.R;
import megabyte.mangaplayer.comm.InternalMsg;
import megabyte.mangaplayer.common.SharedPreferencesKeys;
import megabyte.mangaplayer.common.SharedPreferencesValues;
import megabyte.mangaplayer.util.ConnUtil;

public class VideoPlayerActivity extends Activity {
  private static final String TAG = VideoPlayerActivity.class.getSimpleName();

  /**
   * Window, in milliseconds, within which a second back press exits.
   */
  private final long doubleBackClickInterval = 2000L;
  private long lastBackPressTime = 0;

  private Toast doubleBackToast;
  private boolean showAdView = false;
  /**
   * Playback position saved in onPause; 0 means nothing to restore, so onResume skips the seek.
   */
  private long videoLastPosition = 0;

  private Handler adCheckHandler = new Handler();
  private Runnable adCheckTimedTask = new AdCheckTimedTask();

  /**
   * Delay in milliseconds between runs of AdCheckTimedTask.
   */
  private final long adCheckInterval = 1000;

  private VideoView videoView;
  private View videoProgressBar;
  private View adView;

  // -------------------------------------------------------------------------------------------- Activity overrides

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    // Extras may be absent; then the URL is null, the ad flag is false, and the activity finishes
    // below.
    String movieUrl = getIntent().getExtras() == null ? null : (String) getIntent().getExtras().get(InternalMsg.VIDEO_URL_PARAM);
    showAdView = getIntent().getExtras() == null ? false : getIntent().getExtras().getBoolean(InternalMsg.VIDEO_SHOW_AD_PARAM);

    if (movieUrl == null) {
      movieUrlParamMissing();
    } else if (!LibsChecker.checkVitamioLibs(this)) {
      vitamioLibsCheckFailed();
    } else {
      Log.d(TAG, "Playing movie: " + movieUrl);

      setContentView(R.layout.video_player);

      setupViews();

      videoView.setVideoPath(movieUrl);
      videoView.setVideoQuality(getVideoQuality());
      videoView.setMediaController(new MediaController(this));
      videoView.setKeepScreenOn(true);
      videoView.setOnPreparedListener(onVideoPreparedListener);
      // The bar stays visible until onVideoPreparedListener hides it.
      showProgressBar();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (videoLastPosition > 0) {
      videoView.seekTo(videoLastPosition);
    }
    startAdCheck();
  }

  @Override
  protected void onPause() {
    super.onPause();
    stopAdCheck();
    videoLastPosition = videoView.getCurrentPosition();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    if (videoView != null) {
      // layout mode 1 with automatic aspect ratio
      videoView.setVideoLayout(1, 0);
    }
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onBackPressed() {
    long curTime = SystemClock.elapsedRealtime();
    // A first press, or one more than two seconds after the last, only records the time and shows
    // the hint toast. For example, presses at 10000 and 11500 ms of elapsed time exit, while
    // presses at 10000 and 12500 ms only restart the window.
    if ((curTime - lastBackPressTime) > doubleBackClickInterval) {
      lastBackPressTime = curTime;
      doubleBackToast.show();
    } else {
      // The toast is cancelled so it does not linger after leaving.
      doubleBackToast.cancel();
      super.onBackPressed();
    }
  }

  // -------------------------------------------------------------------------------------------- Private methods

  private void setupViews() {
    videoView = (VideoView) findViewById(R.id.videoSurface);

    videoProgressBar = findViewById(R.id.videoLoadingProgressBar);

    adView = findViewById(R.id.adView);

    String msg = getResources().getString(R.string.doubleBackMsg);
    doubleBackToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
  }

  private int getVideoQuality() {
    // An empty or unrecognised preference value falls through to the high level of 16; only exact
    // matches of the low and medium values pick -16 or 0.
    String quality = MangaPlayerApplication.getInstance().getSharedPreferences()
        .getString(SharedPreferencesKeys.BUILT_IN_PLAYER_MOVIE_QUALITY, "");
    // Vitamio quality levels: low, medium, high
    return quality.equals(SharedPreferencesValues.VIDEO_QUALITY_LOW) ? -16
        : (quality.equals(SharedPreferencesValues.VIDEO_QUALITY_MEDIUM) ? 0 : 16);
  }

  // -------------------------------------------------------------------------------------------- Error handling

  private void movieUrlParamMissing() {
    Log.e(TAG, "No movie URL param given");
    finish();
  }

  private void vitamioLibsCheckFailed() {
    Log.e(TAG, "checkVitamioLibs failed");
    finish();
  }

  // -------------------------------------------------------------------------------------------- Progress bar handling

  private MediaPlayer.OnPreparedListener onVideoPreparedListener = new MediaPlayer.OnPreparedListener() {

    @Override
    public void onPrepared(MediaPlayer mp) {
      hideProgressBar();
      mp.start();
    }
  };

  // -------------------------------------------------------------------------------------------- Ad handling

  private void startAdCheck() {
    // Without the ad flag or a network connection no task is posted, so the ad view keeps its
    // layout visibility.
    if (showAdView && ConnUtil.isConnected(this)) {
      adCheckHandler.post(adCheckTimedTask);
    }
  }

  private void stopAdCheck() {
    // Removes pending posts so the repeating task stops while the activity is paused.
    adCheckHandler.removeCallbacks(adCheckTimedTask);
  }

  private class AdCheckTimedTask implements Runnable {
    @Override
    public void run() {
      Log.d(TAG, "AdCheckTimedTask - checking ad state");
      // The ad view is hidden while the video plays and shown while it is paused, stopped or still
      // loading.
      adView.setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
      // Reschedules itself, forming a one-second loop until stopAdCheck removes it.
      adCheckHandler.postDelayed(adCheckTimedTask, adCheckInterval);
      adCheckHandler.obtainMessage();
    }
  }

  private void showProgressBar() {
    videoProgressBar.setVisibility(View.VISIBLE);
  }

  private void hideProgressBar() {
    videoProgressBar.setVisibility(View.GONE);
  }

}
