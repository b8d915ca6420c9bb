/*
 * Stand-in for the AdMob banner (com.google.ads.AdView): an ad service, not rebuilt. A plain,
 * empty banner area that loads nothing; the app places it and sets its gravity.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
