/*
 * Stand-in for Vitamio's MediaPlayer (io.vov.vitamio): decodes nothing. It plays after start(),
 * and its position moves with the clock while playing and follows seekTo.
 */
package io.vov.vitamio;

import android.os.SystemClock;

public class MediaPlayer {

  public interface OnPreparedListener {
    void onPrepared(MediaPlayer mp);
  }

  private boolean playing = false;
  private long position = 0;
  private long positionTime = 0;

  public void start() {
    position = getCurrentPosition();
    positionTime = SystemClock.uptimeMillis();
    playing = true;
  }

  public boolean isPlaying() {
    return playing;
  }

  public long getCurrentPosition() {
    return playing ? position + SystemClock.uptimeMillis() - positionTime : position;
  }

  public void seekTo(long msec) {
    position = msec;
    positionTime = SystemClock.uptimeMillis();
  }
}
