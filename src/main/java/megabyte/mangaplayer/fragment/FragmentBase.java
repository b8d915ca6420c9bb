/*
 * Common base for the app's fragments. It turns on options menus, handles the Up and preferences
 * items, and offers helpers that add share, preferences and search items and reach the hosting
 * MainFragmentActivity. Subclasses call the add-item helpers from onCreateOptionsMenu.
 */
package megabyte.mangaplayer.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import megabyte.mangaplayer.MangaPlayerApplication;
import megabyte.mangaplayer.R;
import megabyte.mangaplayer.activity.MainFragmentActivity;
import megabyte.mangaplayer.util.StartUtil;

public class FragmentBase extends SherlockFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The Up icon behaves like the back key.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            // The preferences item uses its string resource id as its item id, matching
            // addPreferencesMenuItem.
            case R.string.ic_menu_preferences_txt:
                StartUtil.startPreferencesActivity(getActivity());
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Casts the host, so any fragment using these helpers must be attached to a
     * MainFragmentActivity, or a ClassCastException is thrown.
     */
    protected MainFragmentActivity getFragmentActivity() {
        return (MainFragmentActivity) getActivity();
    }

    protected void moveBannerAdView(int adPos) {
        getFragmentActivity().moveBannerAdView(adPos);
    }

    protected int getContainerId() {
        return getFragmentActivity().getContainerId();
    }

    protected void finishFragment() {
        // Removes this fragment through a new transaction. commit schedules the removal rather
        // than applying it at once.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    protected void addShareActionProviderMenuItem(Menu menu) {
        SherlockFragmentActivity activity = (SherlockFragmentActivity) getActivity();
        activity.getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);
        // The share item comes from the inflated share_action_provider menu. Its provider gets a
        // fixed history file name and the intent from createShareIntent.
        final MenuItem actionItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
        final ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
        actionProvider.setShareHistoryFileName("share_history.xml");
        actionProvider.setShareIntent(createShareIntent());
    }

    protected void addPreferencesMenuItem(Menu menu) {
        menu.
                add(Menu.NONE, R.string.ic_menu_preferences_txt, Menu.NONE, R.string.ic_menu_preferences_txt)
                .setIcon(R.drawable.ic_menu_preferences)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    protected void addMovieSearchMenuItem(Menu menu, MenuItem.OnActionExpandListener onActionExpandListener) {
        menu.
            add("Search")
            .setIcon(R.drawable.ic_action_search)
            .setOnActionExpandListener(onActionExpandListener)
            .setActionView(R.layout.collapsible_edittext)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Send intent typed as HTML, with the app name as subject and the actionBarShareMsg string
        // as body.
        shareIntent.setType("text/html");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, MangaPlayerApplication.getInstance().getAppName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.actionBarShareMsg));
        return shareIntent;
    }

}
