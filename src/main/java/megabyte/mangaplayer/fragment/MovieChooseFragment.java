/*
 * Lists movies and narrows them with a search box in the action bar. The view creation step either
 * shows movies the DAO already holds or starts a background download that shows a progress bar and
 * then the list or an error. Expanding the search item hooks a text watcher onto its EditText, and
 * every change filters the adapter. The current query is kept in a shared field so that a list
 * arriving after typing is filtered the same way. The soft keyboard is shown on expand and hidden
 * on pause or Enter.
 */
package megabyte.mangaplayer.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import megabyte.mangaplayer.adapter.MovieChooseAdapter;
import megabyte.mangaplayer.dao.DaoFactory;
import megabyte.mangaplayer.dao.MovieDao;
import megabyte.mangaplayer.pojo.Movie;

public class MovieChooseFragment extends ChooseFragmentBase {

	public static final String TAG = MovieChooseFragment.class.getSimpleName();

	private MovieChooseAdapter movieListAdapter;
	private InputMethodManager inputMethodManager = null;
	private MovieDao movieDao = DaoFactory.getMovieDao();

	private EditText searchBar;
	/**
	 * Last query typed, kept so a later download can reapply it; reset to empty when the search
	 * item collapses.
	 */
	private String searchQueryText = "";
	private MenuItem.OnActionExpandListener onSearchActionExpandListener = new OnSearchActionExpandListener();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		movieListAdapter = new MovieChooseAdapter(getFragmentActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Runs each time the view is created, so a cached list is shown at once and only a missing
		// one is fetched.
		showOrDownloadMovieList();

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Hides the keyboard so it does not stay open after the fragment leaves the screen.
		hideSoftKeyboard();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		addMovieSearchMenuItem(menu, onSearchActionExpandListener);
	}

	@Override
	public BaseAdapter getListAdapter() {
		return movieListAdapter;
	}

	private void showOrDownloadMovieList() {
		if (movieDao.hasMoviesLoaded()) {
			movieListAdapter.updateMovieList(movieDao.getMovies());
		} else {
			new MovieDownloadTask().execute();
		}
	}

	private void showSoftKeyboard() {
		if (inputMethodManager != null && searchBar != null) {
			inputMethodManager.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private void hideSoftKeyboard() {
		if (inputMethodManager != null && searchBar != null) {
			inputMethodManager.hideSoftInputFromWindow(searchBar.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * Runs getMovies off the UI thread; onPreExecute and onPostExecute run on the UI thread, so
	 * they may touch views and the adapter.
	 */
	private class MovieDownloadTask extends AsyncTask<Object, Object, List<Movie>> {

		@Override
		protected void onPreExecute() {
			showProgressBar();
		}

		@Override
		protected List<Movie> doInBackground(Object... params) {
			return movieDao.getMovies();
		}

		@Override
		protected void onPostExecute(List<Movie> movies) {
			// An empty result is treated as a failed download and shows the error message in place
			// of the list.
			if (movies.size() > 0) {
				movieListAdapter.updateMovieList(movies);
				// Reapplies the query, since the user may have typed while the download was
				// running.
				movieListAdapter.getFilter().filter(searchQueryText);

				hideProgressBar();
			} else {
				showDownloadErrorMsg();
			}
		}

	}

	private class OnSearchActionExpandListener implements MenuItem.OnActionExpandListener {

		private TextWatcher onSearchQueryTextListener = new OnSearchQueryTextListener();


		@Override
		public boolean onMenuItemActionExpand(MenuItem item) {

			searchBar = (EditText) item.getActionView();
			// Focus is cleared now, and the focus request and keyboard are posted to run on the UI
			// thread after this expand handling returns.
			searchBar.clearFocus();
			searchBar.addTextChangedListener(onSearchQueryTextListener);
			searchBar.post(new Runnable() {
				@Override
				public void run() {
					searchBar.requestFocus();
					showSoftKeyboard();
				}
			});
			searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The event is null for IME action buttons, so only a real Enter key hides the
					// keyboard; returning false keeps the default action handling.
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						hideSoftKeyboard();
					}

					return false;
				}
			});

			// Returning true lets the action item expand.
			return true;
		}

		@Override
		public boolean onMenuItemActionCollapse(MenuItem item) {
			// The watcher is removed before clearing the text, so setText("") does not run it; the
			// filter is then reset explicitly with the empty query.
			searchBar.removeTextChangedListener(onSearchQueryTextListener);
			searchBar.setText("");
			searchQueryText = "";
			movieListAdapter.getFilter().filter(searchQueryText);

			return true;
		}

	}

	private class OnSearchQueryTextListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable sequence) {
			// nothing to do
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			// nothing to do
		}

		@Override
		public void onTextChanged(CharSequence queryText, int start, int before, int count) {
			// Each change refilters with the full current text and stores it for any download that
			// finishes later.
			movieListAdapter.getFilter().filter(queryText);
			searchQueryText = queryText.toString();
		}

	}

}
