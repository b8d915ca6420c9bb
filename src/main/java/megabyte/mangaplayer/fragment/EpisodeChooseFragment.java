/*
 * Lists a movie's episodes for selection. The download task shows the progress bar and has
 * MovieDao fill the Movie's episodes off the UI thread. It then displays the list or, when nothing
 * came back, the error message.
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

import megabyte.mangaplayer.adapter.EpisodeChooseAdapter;
import megabyte.mangaplayer.comm.InternalMsg;
import megabyte.mangaplayer.dao.DaoFactory;
import megabyte.mangaplayer.dao.MovieDao;
import megabyte.mangaplayer.pojo.Episode;
import megabyte.mangaplayer.pojo.Movie;

/**
 * Lists the episodes of the Movie passed as argument InternalMsg.MOVIE_PARAM, downloading them only
 * when not already loaded.
 */
public class EpisodeChooseFragment extends ChooseFragmentBase {
    public static final String TAG = EpisodeChooseFragment.class.getSimpleName();

    private MovieDao movieDao;

    private EpisodeChooseAdapter episodeListAdapter;

    private Movie movie;

    public EpisodeChooseFragment() {
        super();
        movieDao = DaoFactory.getMovieDao();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments and a missing MOVIE_PARAM are both treated as no movie.
        movie = getArguments() == null ? null : (Movie) getArguments().get(InternalMsg.MOVIE_PARAM);

        if(movie == null) {
            Log.e(TAG, "No movie param set");
            // On this path no adapter is created and the fragment removes itself.
            finishFragment();
        } else {
            episodeListAdapter = new EpisodeChooseAdapter(getFragmentActivity());
            episodeListAdapter.setMovie(movie);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView must run first, because it creates the list and progress views that
        // the download task toggles.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showOrDownloadEpisodeList();
        return view;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return episodeListAdapter;
    }

    private void showOrDownloadEpisodeList() {
        if(movie.hasEpisodesLoaded()) {
            episodeListAdapter.updateEpisodeList(movie.getEpisodes());
        } else {
            new EpisodeDownloadTask().execute();
        }
    }

    private class EpisodeDownloadTask extends AsyncTask<Object, Object, List<Episode>> {
        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        /**
         * Runs off the UI thread, stores the loaded episodes on the Movie itself, and returns that
         * Movie's list.
         */
        @Override
        protected List<Episode> doInBackground(Object... objArray) {
            movieDao.loadEpisodes(movie);
            return movie.getEpisodes();
        }

        @Override
        protected void onPostExecute(List<Episode> episodes) {
            // An empty result counts as a failed download and shows the error message instead of
            // an empty list.
            if(episodes.size() > 0) {
                episodeListAdapter.updateEpisodeList(episodes);
                hideProgressBar();
            } else {
                showDownloadErrorMsg();
            }
        }

    }

}
