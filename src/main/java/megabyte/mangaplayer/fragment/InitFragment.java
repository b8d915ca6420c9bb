/*
 * Home screen with four entries: browse online, library, download manager and contact us. Each
 * entry is wired to a StartUtil call on the hosting activity. The click listeners are built once
 * in the constructor and attached each time the view is inflated. The options menu gets
 * preferences and share items, and the banner ad sits at the bottom.
 */
package megabyte.mangaplayer.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import megabyte.mangaplayer.MangaPlayerApplication;
import megabyte.mangaplayer.R;
import megabyte.mangaplayer.util.StartUtil;

public class InitFragment extends FragmentBase {
    public static final String TAG = InitFragment.class.getSimpleName();

    private View.OnClickListener onBrowseOnlineClickListener;
    private View.OnClickListener onLibraryClickListener;
    private View.OnClickListener onDownloadManagerClickListener;
    private View.OnClickListener onContactUsClickListener;

    /**
     * The listeners hold no view references, so the same instances are reattached each time
     * onCreateView runs.
     */
    public InitFragment() {
        super();
        onBrowseOnlineClickListener = new OnBrowseOnlineClickListener();
        onLibraryClickListener = new OnLibraryClickListener();
        onDownloadManagerClickListener = new OnDownloadManagerClickListener();
        onContactUsClickListener = new OnContactUsClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.init, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is moved back to the bottom on every resume, since ChooseFragmentBase moves
        // it to the top.
        moveBannerAdView(Gravity.BOTTOM);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the preferences item before the share item, both through FragmentBase helpers.
        addPreferencesMenuItem(menu);
        addShareActionProviderMenuItem(menu);
    }

    /**
     * Each of the four ids must exist in R.layout.init; otherwise findViewById returns null and
     * setOnClickListener throws.
     */
    private void setupViews(View view) {
        View browseOnlineView = view.findViewById(R.id.initBrowseOnline);
        browseOnlineView.setOnClickListener(onBrowseOnlineClickListener);

        View libraryView = view.findViewById(R.id.initLibrary);
        libraryView.setOnClickListener(onLibraryClickListener);

        View downloadManagerView = view.findViewById(R.id.initDownloadManager);
        downloadManagerView.setOnClickListener(onDownloadManagerClickListener);

        View contactUsView = view.findViewById(R.id.initContactUs);
        contactUsView.setOnClickListener(onContactUsClickListener);
    }

    private class OnBrowseOnlineClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            StartUtil.startMovieChoose(getFragmentActivity());
        }
    }

    private class OnLibraryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Opens the library at the app's movie root directory from MangaPlayerApplication.
            StartUtil.startLibrary(getFragmentActivity(), MangaPlayerApplication.getInstance().getMovieDirRootPath());
        }
    }

    private class OnDownloadManagerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            StartUtil.startDownloadManager(getFragmentActivity());
        }
    }

    private class OnContactUsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // This call passes getActivity() rather than the cast MainFragmentActivity used by the
            // other three.
            StartUtil.startSendContactUsEmail(getActivity());
        }
    }

}
