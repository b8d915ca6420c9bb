/*
 * Preference screen built from the prefs resource, using the shared action bar setup. The action
 * bar home item behaves like the back key, and every other item falls through to the superclass
 * handler.
 */
package megabyte.mangaplayer.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import megabyte.mangaplayer.R;
import megabyte.mangaplayer.util.ActionBarUtil;

public class PreferencesActivity extends SherlockPreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.layout.prefs);

    ActionBarUtil.setupActionBar(getSupportActionBar());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
    case android.R.id.home:
      onBackPressed();
      break;
    default:
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }

}
