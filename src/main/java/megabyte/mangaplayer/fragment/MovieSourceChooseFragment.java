/*
 * Lists the sources of one episode of a movie, both passed in the fragment arguments. onCreate
 * checks both arguments and builds the adapter with them; if either is missing it logs and
 * finishes the fragment. Each view creation starts a background task that fetches sources by the
 * episode URL, then either fills the adapter or shows a download error.
 */
package megabyte.mangaplayer.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import megabyte.mangaplayer.adapter.MovieSourceChooseAdapter;
import megabyte.mangaplayer.comm.InternalMsg;
import megabyte.mangaplayer.dao.DaoFactory;
import megabyte.mangaplayer.dao.MovieSourceDao;
import megabyte.mangaplayer.pojo.Episode;
import megabyte.mangaplayer.pojo.Movie;
import megabyte.mangaplayer.pojo.MovieSource;

public class MovieSourceChooseFragment extends ChooseFragmentBase {

	public static final String TAG = MovieSourceChooseFragment.class.getSimpleName();

	private MovieSourceChooseAdapter movieSourceChooseAdapter;
	private MovieSourceDao movieSourceDao = DaoFactory.getMovieSourceDao();
	private Episode episode;
	private Movie movie;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments are cast directly, so values under these keys that are not Episode or
		// Movie objects throw a ClassCastException here.
		episode = getArguments() == null ? null : (Episode) getArguments().get(InternalMsg.EPISODE_PARAM);
		movie = getArguments() != null ? (Movie) getArguments().get(InternalMsg.MOVIE_PARAM) : null;

		if (episode != null && movie != null) {
			movieSourceChooseAdapter = new MovieSourceChooseAdapter(getActivity());
			movieSourceChooseAdapter.setMovie(movie);
			movieSourceChooseAdapter.setEpisode(episode);
		} else {
			Log.e(TAG, "No episode or movie param given");
			finishFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// No cache is used here; every view creation downloads the sources again.
		new MovieSourceDownloadTask().execute();

		return view;
	}

	@Override
	public BaseAdapter getListAdapter() {
		return movieSourceChooseAdapter;
	}


	private class MovieSourceDownloadTask extends AsyncTask<Object, Object, List<MovieSource>> {

		@Override
		protected void onPreExecute() {
			showProgressBar();
		}

		@Override
		protected List<MovieSource> doInBackground(Object... params) {
			// Relies on the episode set in onCreate; runs off the UI thread.
			return movieSourceDao.getSources(episode.getEpisodeUrl());
		}

		@Override
		protected void onPostExecute(List<MovieSource> sources) {
			// An empty result counts as a failure and shows the error message in place of the
			// list.
			if (sources.size() > 0) {
				movieSourceChooseAdapter.updateMovieSouceList(sources);

				hideProgressBar();
			} else {
				showDownloadErrorMsg();
			}
		}

	}

}
