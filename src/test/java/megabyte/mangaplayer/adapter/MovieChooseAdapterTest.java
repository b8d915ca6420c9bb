/*
 * Tests the title filter of the movie list adapter. The filter helper runs the adapter's Filter
 * and idles the main looper until the completion callback fires. It then reads the titles back
 * from the adapter's items. The second test runs several queries on the same adapter, so each
 * result depends on the query before it.
 */
package megabyte.mangaplayer.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import megabyte.mangaplayer.pojo.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieChooseAdapterTest {
  /**
   * A null context is enough, because only filtering and items are used and no views are built.
   */
  private final MovieChooseAdapter adapter = new MovieChooseAdapter(null);

  private List<String> filter(String query) throws InterruptedException {
    AtomicBoolean done = new AtomicBoolean();
    adapter.getFilter().filter(query, count -> done.set(true));
    // Filter results are published on the main looper, which runs only when it is idled here. The
    // short sleep lets the filter's worker thread progress.
    while (!done.get()) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(1);
    }
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      titles.add(adapter.getItem(i).getTitle());
    }
    return titles;
  }

  @Test
  public void matchesTheStartOfTheTitleOrOfALaterWordIgnoringCaseAndLeadingSigns() throws Exception {
    List<Movie> movies = new ArrayList<>();
    for (String title : new String[] {"One Piece", "The One", "Someone", "(one) more", "Tone (\"Oneshot\")"}) {
      movies.add(new Movie(title, "http://www.animeplus.tv/x"));
    }
    adapter.updateMovieList(movies);

    // "Someone" is left out because "one" sits inside the word. "(one) more" and "Oneshot" inside
    // quotes match, because signs before a word are skipped and case is ignored.
    assertEquals(List.of("One Piece", "The One", "(one) more", "Tone (\"Oneshot\")"), filter("ONE"));
  }

  @Test
  public void reusesThePreviousResultOnlyForALongerQuery() throws Exception {
    List<Movie> movies = new ArrayList<>();
    for (String title : new String[] {"Naruto", "Nana", "Bleach"}) {
      movies.add(new Movie(title, "http://www.animeplus.tv/x"));
    }
    adapter.updateMovieList(movies);

    // "nan" narrows the previous "na" result. "b" doesn't extend "nan", so it searches the full
    // list again and finds Bleach, and an empty query shows all three.
    assertEquals(List.of("Naruto", "Nana"), filter("na"));
    assertEquals(List.of("Nana"), filter("nan"));
    assertEquals(List.of("Bleach"), filter("b"));
    assertEquals(List.of("Naruto", "Nana", "Bleach"), filter(""));
  }
}
