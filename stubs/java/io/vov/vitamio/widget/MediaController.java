/*
 * Stand-in for Vitamio's MediaController (io.vov.vitamio.widget): the player's control bar, which
 * the stand-in VideoView holds and never shows.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController {

  public MediaController(Context context) {
  }
}
