/*
 * Sets an action bar to show its text title, no logo, and an up arrow on the home button.
 */
package megabyte.mangaplayer.util;

import com.actionbarsherlock.app.ActionBar;

public class ActionBarUtil {
	
	private ActionBarUtil() {
		
	}
	
	static public void setupActionBar(ActionBar actionBar) {
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}


}
