/*
 * Stand-in for Vitamio's VideoView (io.vov.vitamio.widget): renders nothing. Half a second after a
 * path is set, as a stream takes a moment to open, it reports the stand-in MediaPlayer prepared on
 * the main thread; playing and the position are that player's.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {

  private final MediaPlayer mediaPlayer = new MediaPlayer();
  private MediaPlayer.OnPreparedListener onPreparedListener;
  private MediaController mediaController;
  private String videoPath;
  private int videoQuality;

  public VideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setVideoPath(String path) {
    videoPath = path;
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        if (onPreparedListener != null) {
          onPreparedListener.onPrepared(mediaPlayer);
        }
      }
    }, 500);
  }

  public void setVideoQuality(int quality) {
    videoQuality = quality;
  }

  public void setMediaController(MediaController controller) {
    mediaController = controller;
  }

  public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
    onPreparedListener = listener;
  }

  /** Nothing is drawn, so there is no picture to lay out. */
  public void setVideoLayout(int layout, float aspectRatio) {
  }

  public boolean isPlaying() {
    return mediaPlayer.isPlaying();
  }

  public long getCurrentPosition() {
    return mediaPlayer.getCurrentPosition();
  }

  public void seekTo(long msec) {
    mediaPlayer.seekTo(msec);
  }
}
