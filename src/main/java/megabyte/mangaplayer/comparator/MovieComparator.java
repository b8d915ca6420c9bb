package megabyte.mangaplayer.comparator;

import java.util.Comparator;

import megabyte.mangaplayer.pojo.Movie;

/**
 * Orders movies by title, ignoring case, so "bleach" sorts next to "Bleach" and before "Naruto".
 */
public class MovieComparator implements Comparator<Movie> {

	@Override
	public int compare(Movie movie1, Movie movie2) {
		return String.CASE_INSENSITIVE_ORDER.compare(movie1.getTitle(), movie2.getTitle());
	}

}
