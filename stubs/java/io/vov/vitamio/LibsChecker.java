/*
 * Stand-in for Vitamio's LibsChecker (io.vov.vitamio), which unpacks and checks Vitamio's native
 * ARM decoders. Those can't load here, so this stand-in has none to check and lets the player run
 * on the stand-in MediaPlayer and VideoView.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

  public static boolean checkVitamioLibs(Activity context) {
    return true;
  }
}
