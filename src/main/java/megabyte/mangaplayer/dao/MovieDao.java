/*
 * Scrapes the site's anime list into sorted Movie objects, and each movie's paginated episode
 * pages into Episode objects, using jsoup. getMovies fills a static cache once and returns it on
 * later calls. loadEpisodes fetches the first episode page, then every pagination link in it,
 * parses episode links from each page and copies the result onto cached movies with the same
 * title. Public methods synchronize on the instance, and DaoFactory hands out a single shared
 * instance.
 */
package megabyte.mangaplayer.dao;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import megabyte.mangaplayer.comparator.MovieComparator;
import megabyte.mangaplayer.html.RequestData;
import megabyte.mangaplayer.html.WebPageFetcher;
import megabyte.mangaplayer.pojo.Episode;
import megabyte.mangaplayer.pojo.Movie;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MovieDao extends DaoBase {
	private static final String TAG = MovieDao.class.getSimpleName();

	private static final String allMoviesUrl 		= "http://www.animeplus.tv/anime-list";
	private static final String allMovieTableSelector     = "table[class=series_index]";
	private static final String movieLinkSelector 		  = "td > a";
	private static final String episodeSiteLinksButtonSelector = "button[href*=page]";
	private static final String allEpisodeSiteLinksBoxSelector = "ul[class=pagination]";

	private static final String episodeDivSelector     = "div[id=videos]";
	private static final String episodeLinkSelector    = "a[href]";
	
	/**
	 * Static, so every instance shares it; null until getMovies first runs.
	 */
	private static List<Movie> movieCache = null;
	
	private WebPageFetcher webPageFetcher = new WebPageFetcher();  
	
	public synchronized List<Movie> getMovies() {
		// An empty list counts as not loaded, so a download that produced nothing is tried again
		// on the next call.
		if (!hasMoviesLoaded()) {
			movieCache = downloadAllMovies();
		}
		
		return movieCache;
	}
	
	public synchronized boolean hasMoviesLoaded() {
		return movieCache != null && movieCache.size() != 0;
	}
	
	public synchronized void loadEpisodes(Movie movie) {
		try {
			// Any failure here is logged and swallowed, and the movie then keeps the episodes it
			// already had.
			List<Document> docs = downloadAllEpisodesDocuments(movie);
			List<Episode> episodes = new ArrayList<Episode>();

			for (Document d : docs) {
				Elements episodeElements = d.select(episodeDivSelector).select(episodeLinkSelector);
				episodes.addAll(parseEpisodeLinks(episodeElements));
			}

			movie.setEpisodes(episodes);
			updateCachedMovieEpisodes(movie);

		} catch (Exception ex) {
			Log.e(TAG, "Exception while downloading episode list list: " + ex.getMessage(), ex);
		}
	}
	
	private void updateCachedMovieEpisodes(Movie movie) {
		for (Movie movieCached : movieCache) {
			// Entries are matched by title rather than by identity, and every cached movie with an
			// equal title receives the new list.
			if (movieCached.getTitle().equals(movie.getTitle())) {
				movieCached.setEpisodes(movie.getEpisodes());
			}
		}
	}

	
	private List<Movie> downloadAllMovies() {
		List<Movie> movies;
		
		try {
			Document doc = webPageFetcher.getDocument(allMoviesUrl);
			Elements movieTables = doc.select(allMovieTableSelector);
			
			// Missing tables and missing links both give an empty list, which hasMoviesLoaded
			// treats as not loaded.
			if (movieTables.size() == 0) {
				Log.e(TAG, "Error while downloading all movie list - no movie tables found");
				movies = new ArrayList<Movie>();
			} else {
				Elements movieLinks = movieTables.select(movieLinkSelector);
				
				if (movieLinks.size() == 0) {
					Log.e(TAG, "Error while downloading all movie list - no movie links found");
					movies = new ArrayList<Movie>();
				} else {
					movies = parseMovieLinks(movieLinks);
				}
			}
				
		} catch (Exception ex) {
			Log.e(TAG, "Exception while downloading movie list: " + ex.getMessage(), ex);
			movies = new ArrayList<Movie>();
		}

		return movies;
	}

	private List<Movie> parseMovieLinks(Elements movieLinks) {
		List<Movie> movies = new ArrayList<Movie>(movieLinks.size());
		
		for (Element movieLink : movieLinks) {
			// ownText takes only the link's direct text, leaving out text from nested elements.
			String title = movieLink.ownText();
			String episodesUrl = makeUrl(movieLink.attr("href"));

			movies.add(new Movie(title, episodesUrl));				
		}
		// The list is sorted by MovieComparator before getMovies caches it.
		Collections.sort(movies, new MovieComparator());
		
		return movies;
	}

	private List<Episode> parseEpisodeLinks(Elements episodeLinks) {
		List<Episode> episodes = new ArrayList<Episode>(episodeLinks.size());
		
		for (Element episodeLink : episodeLinks) {
			String title = episodeLink.ownText();
			String url = makeUrl(episodeLink.attr("href"));

			episodes.add(new Episode(title, url));				
		}
		
		return episodes;
	}
	
	/**
	 * The first page always comes first; a failure on any page is rethrown.
	 */
	private List<Document> downloadAllEpisodesDocuments(Movie movie) throws Exception {
		List<Document> documents = new ArrayList<Document>();

		try {
			Document doc = webPageFetcher.getDocument(movie.getEpisodesPageUrl());
			documents.add(doc);
			
			// Episode lists are paginated; fetch the remaining pages as well
			Elements allEpisodeButtonsElements = doc.select(allEpisodeSiteLinksBoxSelector).select(episodeSiteLinksButtonSelector);
			List<RequestData> reqs = new ArrayList<RequestData>(allEpisodeButtonsElements.size());
			
			for (Element episodeButtonElement : allEpisodeButtonsElements) {
				RequestData req = new RequestData(makeUrl(episodeButtonElement.attr("href")));
				reqs.add(req);
			}
			
			// A movie with a single page has no pagination buttons, so getDocuments is not called
			// at all.
			if (reqs.size() > 0) {
				documents.addAll(webPageFetcher.getDocuments(reqs));
			}
			
			return documents;
			
		} catch (Exception ex) {
			Log.e(TAG, "Exception while downloading episode list: " + ex.getMessage(), ex);
			throw ex;
		}
	}
}
