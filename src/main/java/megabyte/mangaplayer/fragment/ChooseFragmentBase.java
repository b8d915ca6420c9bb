/*
 * Base for list-picking screens. It inflates a shared layout that holds a list, a progress bar and
 * an error message, and it lets subclasses switch among them while loading. Subclasses supply the
 * adapter and drive the three visibility helpers.
 */
package megabyte.mangaplayer.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import megabyte.mangaplayer.R;

public abstract class ChooseFragmentBase extends FragmentBase {
    public static final String TAG = ChooseFragmentBase.class.getSimpleName();

    private View loadingProgressBarView = null;
    private View loadingErrorMsgView = null;
    private ListView listView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_list, container, false);

        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        moveBannerAdView(Gravity.TOP);
    }

    private void setupViews(View view) {
        loadingProgressBarView = view.findViewById(R.id.loadingProgressBar);
        loadingErrorMsgView = view.findViewById(R.id.loadingErrorMsg);
        setupListView(view);
    }

    /**
     * getListAdapter is called during onCreateView, so a subclass must build its adapter before
     * then, for example in onCreate.
     */
    private void setupListView(View view) {
        listView = (ListView) view.findViewById(R.id.chooseList);
        listView.setAdapter(getListAdapter());
    }

    /**
     * Each of these three helpers leaves exactly one of the list, progress bar and error message
     * visible. They need onCreateView to have run, because the view fields are null before it.
     */
    protected void showProgressBar() {
        listView.setVisibility(View.GONE);
        loadingErrorMsgView.setVisibility(View.GONE);
        loadingProgressBarView.setVisibility(View.VISIBLE);
    }

    protected void hideProgressBar() {
        loadingProgressBarView.setVisibility(View.GONE);
        loadingErrorMsgView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    protected void showDownloadErrorMsg() {
        loadingProgressBarView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loadingErrorMsgView.setVisibility(View.VISIBLE);
    }

    public abstract BaseAdapter getListAdapter();
}
