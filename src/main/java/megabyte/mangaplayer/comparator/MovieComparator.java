package megabyte.mangaplayer.comparator;

import java.util.Comparator;

import megabyte.mangaplayer.pojo.Movie;
import megabyte.mangaplayer.util.StringUtil;

/**
 * Orders movies by title from its first letter or digit, ignoring case, so ".hack" sorts under "h"
 * and "bleach" next to "Bleach".
 */
public class MovieComparator implements Comparator<Movie> {

	@Override
	public int compare(Movie movie1, Movie movie2) {
		return String.CASE_INSENSITIVE_ORDER.compare(getSortTitle(movie1), getSortTitle(movie2));
	}

	private String getSortTitle(Movie movie) {
		String title = movie.getTitle();
		return title.substring(StringUtil.getFirstLetterOrDigitIdx(title));
	}

}
