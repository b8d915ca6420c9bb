/*
 * Stand-in for the anime site www.animeplus.tv and the video hosts video44.net, yourupload.com and
 * auengine.com, which can't be had here. A local HTTP server that answers as an HTTP proxy for
 * those hosts: the app reaches it through the JVM's -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=N. Every page is built from a catalogue file (stubs/site/catalogue.txt), in the
 * forms that MovieDao's and MovieSourceDao's selectors and patterns read, with absolute links, and
 * each video file, whose bytes are its own name. A page is sent gzipped when the client asks.
 */
package animesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class AnimeSiteServer {
  private static final String SITE = "http://www.animeplus.tv/";

  /** Page bodies by absolute URL. */
  private final Map<String, String> pages = new HashMap<>();
  private final HttpServer server;

  public AnimeSiteServer(File catalogue) throws IOException {
    buildPages(Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8));
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::answer);
  }

  /** Starts serving and returns the port to give as http.proxyPort. */
  public int start() {
    server.start();
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void answer(HttpExchange exchange) throws IOException {
    // A proxy is asked for the absolute URL; the host is in the Host header too.
    String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath();
    String query = exchange.getRequestURI().getRawQuery();
    String page = pages.get(query == null ? url : url + "?" + query);
    byte[] body = (page == null ? "<html><body>Not found</body></html>" : page).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
    send(exchange, page == null ? 404 : 200, body);
  }

  /** Sends the body gzipped when the client asks for it, as a real server does. */
  public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    String encodings = exchange.getRequestHeaders().getFirst("Accept-Encoding");
    if (encodings != null && encodings.contains("gzip")) {
      ByteArrayOutputStream packed = new ByteArrayOutputStream();
      try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
        gzip.write(body);
      }
      body = packed.toByteArray();
      exchange.getResponseHeaders().set("Content-Encoding", "gzip");
    }
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private void buildPages(List<String> catalogue) {
    int episodesPerPage = 1;
    StringBuilder animeList = new StringBuilder();
    List<String[]> episodes = null;
    String animeSlug = null;
    String episodeSlug = null;
    StringBuilder streams = null;

    for (String line : catalogue) {
      String[] words = line.trim().split("\\s+", 2);
      String[] slugAndTitle = words.length > 1 ? words[1].split("\\s*\\|\\s*", 2) : words;
      switch (words[0]) {
        case "episodes-per-page":
          episodesPerPage = Integer.parseInt(words[1]);
          break;
        case "anime":
          addEpisodeListPages(animeSlug, episodes, episodesPerPage);
          animeSlug = slugAndTitle[0];
          episodes = new ArrayList<>();
          animeList.append("<tr><td><a href=\"").append(SITE).append(animeSlug).append("\">")
              .append(slugAndTitle[1]).append("</a></td></tr>\n");
          break;
        case "episode":
          episodes.add(slugAndTitle);
          episodeSlug = slugAndTitle[0];
          streams = new StringBuilder();
          pages.put(SITE + episodeSlug, html("<div id=\"streams\">\n</div>"));
          break;
        case "stream":
          String[] hostAndFile = words[1].split("\\s+");
          String embedUrl = "http://" + hostAndFile[0] + "/embed/" + hostAndFile[1];
          streams.append("<iframe src=\"").append(embedUrl).append("\"></iframe>\n");
          pages.put(SITE + episodeSlug, html("<div id=\"streams\">\n" + streams + "</div>"));
          addEmbedPage(hostAndFile[0], embedUrl, "http://" + hostAndFile[0] + "/videos/" + hostAndFile[1]);
          // the video file itself: a few bytes, its own name
          pages.put("http://" + hostAndFile[0] + "/videos/" + hostAndFile[1], hostAndFile[1]);
          break;
        default:
          break;
      }
    }
    addEpisodeListPages(animeSlug, episodes, episodesPerPage);
    pages.put(SITE + "anime-list", html("<table class=\"series_index\">\n" + animeList + "</table>"));
  }

  /** Page 1 is the anime's own URL and holds the buttons to the other pages. */
  private void addEpisodeListPages(String animeSlug, List<String[]> episodes, int episodesPerPage) {
    if (animeSlug == null) {
      return;
    }
    int pageCount = Math.max(1, (episodes.size() + episodesPerPage - 1) / episodesPerPage);
    StringBuilder buttons = new StringBuilder("<ul class=\"pagination\">\n");
    for (int page = 2; page <= pageCount; page++) {
      buttons.append("<li><button href=\"").append(SITE).append(animeSlug).append("?page=").append(page)
          .append("\">").append(page).append("</button></li>\n");
    }
    buttons.append("</ul>");
    for (int page = 1; page <= pageCount; page++) {
      StringBuilder links = new StringBuilder("<div id=\"videos\">\n");
      for (String[] episode : episodes.subList((page - 1) * episodesPerPage, Math.min(episodes.size(), page * episodesPerPage))) {
        links.append("<a href=\"").append(SITE).append(episode[0]).append("\">").append(episode[1]).append("</a>\n");
      }
      links.append("</div>\n");
      String url = SITE + animeSlug + (page == 1 ? "" : "?page=" + page);
      pages.put(url, html(links + (page == 1 ? buttons.toString() : "")));
    }
  }

  /** Each host's embed page carries the video URL in the form its fetcher reads. */
  private void addEmbedPage(String host, String embedUrl, String videoUrl) {
    String encodedUrl = URLEncoder.encode(videoUrl, StandardCharsets.UTF_8);
    switch (host) {
      case "video44.net":
        pages.put(embedUrl, html("<object><param name=\"flashvars\" value=\"config=player&amp;file=" + encodedUrl
            + "&amp;autostart=false\"></object>"));
        break;
      case "yourupload.com":
        pages.put(embedUrl, "<html><head><meta property=\"og:video\" content=\"" + videoUrl + "\"></head><body></body></html>");
        break;
      case "auengine.com":
        pages.put(embedUrl, html("<script>player.setup({ url: '" + encodedUrl + "', autoplay: false });</script>"));
        break;
      default:
        // a host that no fetcher knows: its page is never read
        pages.put(embedUrl, html("<video src=\"" + videoUrl + "\"></video>"));
        break;
    }
  }

  private static String html(String body) {
    return "<html><head><title>animeplus</title></head><body>\n" + body + "\n</body></html>";
  }
}
