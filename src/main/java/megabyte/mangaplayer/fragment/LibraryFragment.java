/*
 * Shows a file list rooted at a path taken from the fragment arguments, and moves the banner ad to
 * the bottom whenever the fragment resumes. onCreate reads the path, and onCreateView inflates the
 * layout and binds a LibraryAdapter built from that path to the list.
 */
package megabyte.mangaplayer.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import megabyte.mangaplayer.R;
import megabyte.mangaplayer.adapter.LibraryAdapter;
import megabyte.mangaplayer.comm.InternalMsg;

public class LibraryFragment extends FragmentBase {

	public static final String TAG = LibraryFragment.class.getSimpleName();

	private String startPath;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment needs an InternalMsg.LIBRARY_PATH_PARAM argument; if it is missing, the error is
		// logged and the fragment is finished.
		startPath = getArguments() == null ? null : getArguments().getString(InternalMsg.LIBRARY_PATH_PARAM);

		if (startPath == null) {
			Log.e(TAG, "No root path param set");
			finishFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.library_file_list, container, false);

		setupListView(view, startPath);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		moveBannerAdView(Gravity.BOTTOM);
	}

	private void setupListView(View view, String startPath) {
		ListView listView = (ListView) view.findViewById(R.id.libraryList);

		// When the adapter reports no items, the list hides itself and shows this message view
		// instead.
		listView.setEmptyView(view.findViewById(R.id.libraryEmptyMsg));
		listView.setAdapter(new LibraryAdapter(getFragmentActivity(), startPath));
	}

}
