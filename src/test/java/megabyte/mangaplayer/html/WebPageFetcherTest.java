/*
 * Checks WebPageFetcher.getDocuments through a local proxy from Site.servePages. The documents
 * come back in request order, whatever order the URLs are in. A single 404 among the requests
 * makes the whole call throw.
 */
package megabyte.mangaplayer.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import megabyte.mangaplayer.Site;

import org.jsoup.nodes.Document;
import org.junit.Test;

public class WebPageFetcherTest {

  private static List<RequestData> requests(String... urls) {
    List<RequestData> requests = new ArrayList<>();
    for (String url : urls) {
      requests.add(new RequestData(url));
    }
    return requests;
  }

  @Test
  public void getDocumentsKeepsRequestOrderAndFailsAsAWhole() throws Exception {
    Site.servePages(Map.of("http://site/1", "<title>one</title>", "http://site/2", "<title>two</title>",
        "http://site/3", "<title>three</title>"));
    List<String> titles = new ArrayList<>();
    // The requests go in as 3, 1, 2, and the titles come back in that same order.
    for (Document document : new WebPageFetcher().getDocuments(requests("http://site/3", "http://site/1", "http://site/2"))) {
      titles.add(document.title());
    }
    assertEquals(List.of("three", "one", "two"), titles);

    try {
      // The missing page sits between two good ones, and the call must still throw rather than
      // return a partial list.
      new WebPageFetcher().getDocuments(requests("http://site/1", "http://site/missing", "http://site/2"));
      fail("a missing page fails the whole fetch");
    } catch (Exception expected) {
    }
  }
}
