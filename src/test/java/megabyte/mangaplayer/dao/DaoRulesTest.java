/*
 * Checks source and movie loading rules in the data layer, using pages served by Site.servePages.
 * That proxy answers only the URLs put in its map and gives 404 to any other. sources builds an
 * episode page of iframes and serves embed pages for some hosts. It then renders each parsed
 * source as its name, video URL and part number.
 */
package megabyte.mangaplayer.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import megabyte.mangaplayer.Site;
import megabyte.mangaplayer.pojo.Episode;
import megabyte.mangaplayer.pojo.Movie;
import megabyte.mangaplayer.pojo.MovieSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
  private static final String EPISODE = "http://www.animeplus.tv/episode";
  private final Map<String, String> pages = new HashMap<>();

  /**
   * Puts the episode page and the embed pages into the shared map before serving it. A URL that is
   * not in the map, such as the yourupload.com page, answers 404.
   */
  private List<String> sources(String... iframes) throws Exception {
    StringBuilder page = new StringBuilder("<div id=\"streams\">");
    for (String iframe : iframes) {
      page.append("<iframe src=\"").append(iframe).append("\"></iframe>");
    }
    pages.put(EPISODE, page.append("</div>").toString());
    pages.put("http://video44.net/a", "<param name=\"flashvars\" value=\"file=http%3A%2F%2Fv%2Fvideos%2Fa.flv&amp;x=1\">");
    pages.put("http://video44.net/b", "<param name=\"flashvars\" value=\"file=http%3A%2F%2Fv%2Fvideos%2Fb.flv&amp;x=1\">");
    pages.put("http://auengine.com/c", "<script>setup({ url: 'http%3A%2F%2Fa%2Fvideos%2Fc.mp4' })</script>");
    Site.servePages(pages);
    List<String> sources = new ArrayList<>();
    for (MovieSource source : DaoFactory.getMovieSourceDao().getSources(EPISODE)) {
      sources.add(source.getName() + " " + source.getUrl() + " " + source.getPartNum());
    }
    return sources;
  }

  @Test
  public void repeatedFirstHostNumbersEveryHostsSourcesAsParts() throws Exception {
    // The first host appears twice, so every source gets a " - part N" name and a part number,
    // auengine.com included. The first host's two parts stay adjacent, a before b.
    List<String> sources = sources("http://video44.net/a", "http://auengine.com/c", "http://video44.net/b");
    assertEquals(3, sources.size());
    assertTrue(sources.contains("auengine.com - part 1 http://a/videos/c.mp4 1"));
    int first = sources.indexOf("video44.net - part 1 http://v/videos/a.flv 1");
    assertEquals(first + 1, sources.indexOf("video44.net - part 2 http://v/videos/b.flv 2"));
  }

  /**
   * With no host repeated, names are the bare hosts and the part number is 0. The dropped sources
   * don't stop the others from loading, and order follows the iframes.
   */
  @Test
  public void unknownHostsAndFailedFetchesAreLeftOutUnnumbered() throws Exception {
    // yourupload.com's page is missing, and the other host is known to no fetcher
    assertEquals(List.of("video44.net http://v/videos/a.flv 0", "auengine.com http://a/videos/c.mp4 0"),
        sources("http://video44.net/a", "http://unknown.example/a", "http://yourupload.com/x", "http://auengine.com/c"));
  }

  @Test
  public void anEmptyMovieDownloadIsNotCachedSoTheNextCallTriesAgain() throws Exception {
    // Site.down also clears the movie cache, so getMovies fetches from a closed port and gets
    // nothing.
    Site.down();
    MovieDao movieDao = DaoFactory.getMovieDao();
    assertTrue(movieDao.getMovies().isEmpty());
    // An empty result leaves the dao marked as not loaded, rather than storing the empty list as
    // loaded.
    assertFalse(movieDao.hasMoviesLoaded());

    Site.serveCatalogue();
    // The same dao instance now loads the catalogue, whose first title in list order is "Ao no
    // Exorcist".
    assertEquals("Ao no Exorcist", movieDao.getMovies().get(0).getTitle());
    assertTrue(movieDao.hasMoviesLoaded());
  }

  @Test
  public void aFailedLaterEpisodePageKeepsTheMoviesEpisodes() throws Exception {
    // page 2 is missing
    Site.servePages(Map.of("http://www.animeplus.tv/x", "<div id=\"videos\"><a href=\"http://www.animeplus.tv/x-1\">X 1</a></div>"
        + "<ul class=\"pagination\"><li><button href=\"http://www.animeplus.tv/x/page2\">2</button></li></ul>"));
    Movie movie = new Movie("X", "http://www.animeplus.tv/x");
    List<Episode> previous = List.of(new Episode("X 0", "http://www.animeplus.tv/x-0"));
    movie.setEpisodes(previous);
    // Page 1 loads, but its pagination button leads to a 404, so the episode load fails.
    DaoFactory.getMovieDao().loadEpisodes(movie);
    // assertSame checks that the very list object set before stays on the movie, not a new list
    // with other items.
    assertSame(previous, movie.getEpisodes());
  }
}
