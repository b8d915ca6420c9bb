/*
 * Supplies movie rows to ChooseAdapterBase, narrows them by title as the user types, and opens
 * episode selection when a row is clicked. updateMovieList sets both the full list and the shown
 * list. The filter reads those lists in performFiltering and writes the shown list back in
 * publishResults, where the next, longer query can reuse it. A clicked row hands its Movie and the
 * activity to StartUtil.startEpisodeChoose.
 */
package megabyte.mangaplayer.adapter;

import android.util.Log;
import android.view.View;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import megabyte.mangaplayer.activity.MainFragmentActivity;
import megabyte.mangaplayer.pojo.Movie;
import megabyte.mangaplayer.util.StartUtil;
import megabyte.mangaplayer.util.StringUtil;

public class MovieChooseAdapter extends ChooseAdapterBase<Movie> {
	private static final String TAG = MovieChooseAdapter.class.getSimpleName();
	
	private List<Movie> allMovies = new ArrayList<Movie>();
	/**
	 * Starts as the same list object as allMovies, so before any filtering the shown set is the
	 * whole list.
	 */
	private List<Movie> filteredMovies = allMovies;
	
	private View.OnClickListener onMovieClickListener = new OnMovieClickListener();
	private Filter filter = new MovieTitleFilter();

	public MovieChooseAdapter(MainFragmentActivity activity) {
		super(activity);
	}

	@Override
	public String getTitle(Movie movie) {
		return movie.getTitle();
	}
	
	@Override
	public View.OnClickListener getOnClickListener() {
		return onMovieClickListener;
	}
	
	@Override
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Both fields get the same given list object, which is then pushed to the base adapter for
	 * display.
	 */
	public void updateMovieList(List<Movie> movies) {
		allMovies = movies;
		filteredMovies = movies;
		super.updateElements(movies);
	}


	private class MovieTitleFilter extends Filter {
		/**
		 * Lower-cased query of the last published result; null until a result is published, or
		 * after a null query is published.
		 */
		private String prevQuery = null;
		
		@Override
		protected FilterResults performFiltering(CharSequence queryCharSeq) {
			FilterResults result = new FilterResults();

			// A null or empty query returns the full list without testing any title.
			if (queryCharSeq == null || queryCharSeq.length() == 0) {
				result.values = allMovies;
				result.count = allMovies.size();
			} else {
				String query = queryCharSeq.toString().toLowerCase();

				// A longer query can only narrow the previous results, so reuse them
				List<Movie> moviesToProcess;
				// For example, after "nar" a query of "naru" scans only the current filtered list,
				// while "nat" rescans allMovies.
				if (startsWithPrevPrefix(query)) {
					moviesToProcess = filteredMovies;
				} else {
					moviesToProcess = allMovies;
				}
				
				List<Movie> matchingMovies = new ArrayList<Movie>(moviesToProcess.size());
				for (Movie movie : moviesToProcess) {
					String title = movie.getTitle().toLowerCase();					

					// A title matches if it starts with the query, or starts with it from the
					// index that StringUtil.getFirstLetterOrDigitIdx returns for that title.
					if (  title.startsWith(query)
					   || title.startsWith(query, StringUtil.getFirstLetterOrDigitIdx(title))) {
						matchingMovies.add(movie);
					} else if (title.contains(query)) {
						String[] titleWords = title.split("\\s+");
						for (int idx = 1; idx < titleWords.length; idx++) {
							String titleWord = titleWords[idx];
							
							if (  titleWord.startsWith(query)
							   || titleWord.startsWith(query, StringUtil.getFirstLetterOrDigitIdx(titleWord))) {
								
								matchingMovies.add(movie);
								break;
							}
						}
					}
				}

				result.values = matchingMovies;
				result.count = matchingMovies.size();
			}

			return result;
		}

		@Override
		protected void publishResults(CharSequence queryCharSeq, FilterResults result) {
			if (result != null && result.values != null) {
				// The query is lower-cased here so that it compares directly with the lower-cased
				// query in startsWithPrevPrefix.
				prevQuery = queryCharSeq == null ? null : queryCharSeq.toString().toLowerCase();
				filteredMovies = (List<Movie>) result.values;
				updateElements(filteredMovies);
			}
		}
		
		private boolean startsWithPrevPrefix(String newQuery) {
			return prevQuery != null && newQuery.startsWith(prevQuery);
		}
	}

	private class OnMovieClickListener extends OnElementClickListener {
		@Override
		public void onClick(Movie movie) {
			Log.d(TAG, "Staring episode choose activity for movie: " + movie.getTitle());
			StartUtil.startEpisodeChoose(activity, movie);
		}
	}
}
