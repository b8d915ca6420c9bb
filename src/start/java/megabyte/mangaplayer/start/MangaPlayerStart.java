package megabyte.mangaplayer.start;

import animesite.AnimeSiteServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start: runs MangaPlayer in Robolectric with the anime site stand-in serving, prints the
 * screen, then takes each step and prints the screen after it. The steps "site down" and "site up"
 * take the site off the network and bring it back. Settings (-D...): steps (separated by ';'),
 * steps.file (a step a line), storage (the device's external storage folder), site=down (the site
 * answers nothing) and apps=on (a video player and an app that takes shared text are installed).
 */
@RunWith(RobolectricTestRunner.class)
public class MangaPlayerStart {

  @Test
  public void start() throws Exception {
    List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("steps", "").split(";")));
    if (System.getProperty("steps.file") != null) {
      steps.addAll(Files.readAllLines(Paths.get(System.getProperty("steps.file"))));
    }
    if (System.getProperty("storage") != null) {
      ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage")).toAbsolutePath());
    }
    AnimeSiteServer site = new AnimeSiteServer(new File("stubs/site/catalogue.txt"));
    String up = String.valueOf(site.start());
    String down = String.valueOf(closedPort());
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "down".equals(System.getProperty("site")) ? down : up);
    try {
      if ("on".equals(System.getProperty("apps"))) {
        Device.installOtherApps();
      }
      Device device = new Device();
      device.settle();
      System.out.print(device.screen());
      for (String step : steps) {
        if (step.trim().length() > 0) {
          System.out.println("\n>> " + step.trim());
          try {
            if (step.trim().matches("site\\s+(up|down)")) {
              System.setProperty("http.proxyPort", step.trim().endsWith("up") ? up : down);
            } else {
              device.step(step);
            }
          } catch (IllegalArgumentException | IllegalStateException ex) {
            System.out.println("!! " + ex.getMessage());
          }
          System.out.print(device.screen());
        }
      }
    } finally {
      site.stop();
    }
  }

  /** A port that nothing listens on: a connection to it is refused at once. */
  public static int closedPort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
