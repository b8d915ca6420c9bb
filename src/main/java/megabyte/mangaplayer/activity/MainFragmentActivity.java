/*
 * Hosts the main screen. It inflates a layout holding a fragment container and a banner ad view,
 * sets up the action bar, and adds an InitFragment to the container. Fragments reach the container
 * through getContainerId. Callers use moveBannerAdView to pin the banner to the top or bottom; the
 * container's margins shift so the two do not overlap.
 */
package megabyte.mangaplayer.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.ads.AdView;

import megabyte.mangaplayer.R;
import megabyte.mangaplayer.fragment.InitFragment;
import megabyte.mangaplayer.util.ActionBarUtil;
import megabyte.mangaplayer.util.AndroidUtil;

public class MainFragmentActivity extends SherlockFragmentActivity {

  private View fragmentContainer;
  private AdView bannerAdView;

  // -------------------------------------------------------------------------------------------- Activity overrides

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    fragmentContainer = findViewById(R.id.fragmentContainer);
    bannerAdView = (AdView) findViewById(R.id.adView);

    ActionBarUtil.setupActionBar(getSupportActionBar());

    showInitialFragment();
  }

  // -------------------------------------------------------------------------------------------- Public methods

  public int getContainerId() {
    return R.id.fragmentContainer;
  }

  // -------------------------------------------------------------------------------------------- Private methods

  private void showInitialFragment() {
    // Skips the add when a fragment with this tag already exists, as after recreation when the
    // fragment manager restores it; otherwise a second InitFragment would be stacked.
    if (getSupportFragmentManager().findFragmentByTag(InitFragment.TAG) == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(getContainerId(), new InitFragment(), InitFragment.TAG);
      transaction.commit();
    }
  }

  public void moveBannerAdView(int layoutGravity) {
    // Any gravity other than TOP is treated as bottom placement.
    boolean adTop = layoutGravity == Gravity.TOP;
    // Banner height is 50 dp, converted to pixels for this display through AndroidUtil.dipToPixel.
    int adViewHeight = AndroidUtil.dipToPixel(this, 50.0F);

    RelativeLayout.LayoutParams fragmentContainerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    // The container reserves the banner's height on the side where the ad sits; for example, TOP
    // with a 50-pixel banner gives topMargin 50 and bottomMargin 0.
    fragmentContainerLayoutParams.topMargin = adTop ? adViewHeight : 0;
    fragmentContainerLayoutParams.bottomMargin = adTop ? 0 : adViewHeight;

    RelativeLayout.LayoutParams bannerAdViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, adViewHeight);
    // addRule with 0 clears an alignment, so only one of top or bottom alignment stays active.
    bannerAdViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, adTop ? 1 : 0);
    bannerAdViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, adTop ? 0 : 1);

    fragmentContainer.setLayoutParams(fragmentContainerLayoutParams);
    bannerAdView.setLayoutParams(bannerAdViewLayoutParams);
    bannerAdView.setGravity(adTop ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL );
  }
}
