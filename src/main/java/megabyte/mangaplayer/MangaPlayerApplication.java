/*
 * Application subclass that exposes itself through a static accessor and, in onCreate, builds the
 * default shared preferences and one MovieDownloadManager that other classes fetch through
 * getters. It also derives the movie storage root from the external storage directory and the
 * appName string resource.
 */
package megabyte.mangaplayer;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import megabyte.mangaplayer.manager.MovieDownloadManager;

public class MangaPlayerApplication extends Application {
  private static final String TAG = MangaPlayerApplication.class.getSimpleName();

  private static MangaPlayerApplication instance;

  private MovieDownloadManager movieDownloadManager;

  private SharedPreferences prefs;

  // -------------------------------------------------------------------------------------------- Public methods

  public MangaPlayerApplication() {
    // Set in the constructor, so getInstance is non-null before onCreate runs, while the prefs and
    // download manager getters return null until onCreate.
    instance = this;
  }

  @Override
  public void onCreate() {
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    movieDownloadManager = new MovieDownloadManager(this);
  }

  public static MangaPlayerApplication getInstance() {
    return instance;
  }

  public String getMovieDirRootPath() {
    return Environment.getExternalStorageDirectory() + "/" + getAppName();
  }

  public String getAppName() {
    return getResources().getString(R.string.appName);
  }

  public MovieDownloadManager getMovieDownloadManager() {
    return movieDownloadManager;
  }

  public SharedPreferences getSharedPreferences() {
    return prefs;
  }

}
