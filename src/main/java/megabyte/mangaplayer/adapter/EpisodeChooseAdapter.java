/*
 * Lists a movie's episodes by title; tapping one opens the source chooser for that movie and
 * episode through StartUtil. The movie passed on click is whatever setMovie last stored, so it
 * must be set before a row is tapped, or null is passed along.
 */
package megabyte.mangaplayer.adapter;

import android.util.Log;
import android.view.View.OnClickListener;

import java.util.List;

import megabyte.mangaplayer.activity.MainFragmentActivity;
import megabyte.mangaplayer.pojo.Episode;
import megabyte.mangaplayer.pojo.Movie;
import megabyte.mangaplayer.util.StartUtil;

public class EpisodeChooseAdapter extends ChooseAdapterBase<Episode> {
  private static final String TAG = EpisodeChooseAdapter.class.getSimpleName();

  /**
   * This one instance is returned for every row, because the base class attaches it at inflation.
   */
  private OnClickListener onEpisodeClickListener = new OnEpisodeClickListener();
  private Movie movie;

  // -------------------------------------------------------------------------------------------- Public methods

  public EpisodeChooseAdapter(MainFragmentActivity activity) {
    super(activity);
  }

  public void setMovie(Movie movie) {
    this.movie = movie;
  }

  @Override
  public String getTitle(Episode episode) {
    return episode.getTitle();
  }

  @Override
  public OnClickListener getOnClickListener() {
    return onEpisodeClickListener;
  }

  public void updateEpisodeList(List<Episode> episodes) {
    super.updateElements(episodes);
  }

  // -------------------------------------------------------------------------------------------- Click listeners

  private class OnEpisodeClickListener extends ChooseAdapterBase<Episode>.OnElementClickListener {

    @Override
    public void onClick(Episode episode) {
      Log.d(TAG, "Staring data source choose activity for episode: " + episode.getTitle());
      StartUtil.startMovieSourceChoose(activity, movie, episode);
    }
  }

}
