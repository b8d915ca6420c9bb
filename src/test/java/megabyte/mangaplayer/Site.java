package megabyte.mangaplayer;

import animesite.AnimeSiteServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import megabyte.mangaplayer.dao.MovieDao;
import megabyte.mangaplayer.start.Device;
import megabyte.mangaplayer.start.MangaPlayerStart;

import org.robolectric.util.ReflectionHelpers;

/** Points the JVM's HTTP proxy at the anime site stand-in, at given pages, or at nothing. */
public final class Site {
  private static AutoCloseable running;

  private Site() {
  }

  /** The stand-in serving its catalogue; the app's movie cache starts empty. */
  public static void serveCatalogue() throws Exception {
    AnimeSiteServer site = new AnimeSiteServer(new File("stubs/site/catalogue.txt"));
    use(site.start(), site::stop);
  }

  /** A proxy answering the given pages by absolute URL (gzipped when asked), and 404 to any other. */
  public static void servePages(Map<String, String> pages) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String page = pages.get("http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath());
      AnimeSiteServer.send(exchange, page == null ? 404 : 200, page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8));
    });
    server.start();
    use(server.getAddress().getPort(), () -> server.stop(0));
  }

  /** The start with the stand-in serving, at the sources of One Piece's first episode. */
  public static Device openEpisodeSources() throws Exception {
    serveCatalogue();
    Device device = new Device();
    device.settle();
    device.step("tap Browse online");
    device.step("tap One Piece");
    device.step("tap One Piece Episode 1");
    return device;
  }

  /** The screen below its activity's name and action bar. */
  public static String content(Device device) {
    return device.screen().replaceFirst("== .*\n(Action bar: .*\n)?", "");
  }

  /** Nothing answers. */
  public static void down() throws Exception {
    use(MangaPlayerStart.closedPort(), null);
  }

  private static void use(int port, AutoCloseable stop) throws Exception {
    if (running != null) {
      running.close();
    }
    running = stop;
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));
    ReflectionHelpers.setStaticField(MovieDao.class, "movieCache", null);
  }
}
