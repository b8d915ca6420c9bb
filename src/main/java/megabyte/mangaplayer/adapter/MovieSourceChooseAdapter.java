/*
 * Shows a movie's sources as rows, each with the source name and file extension, a play action on
 * the row and a download button. Recycled rows keep one ViewHolder as the tag of both the row and
 * its download button, so each click listener can read the source that getView last bound. A
 * download click passes the movie and episode fields, which setMovie and setEpisode fill.
 * updateMovieSouceList swaps the list and notifies the attached view.
 */
package megabyte.mangaplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import megabyte.mangaplayer.MangaPlayerApplication;
import megabyte.mangaplayer.R;
import megabyte.mangaplayer.manager.MovieDownloadManager;
import megabyte.mangaplayer.pojo.Episode;
import megabyte.mangaplayer.pojo.Movie;
import megabyte.mangaplayer.pojo.MovieSource;
import megabyte.mangaplayer.util.StartUtil;
import megabyte.mangaplayer.util.UrlUtil;

public class MovieSourceChooseAdapter extends BaseAdapter {
	private static final String TAG = MovieSourceChooseAdapter.class.getSimpleName();
	
	private Context context;
	
	private List<MovieSource> movieSources = new ArrayList<MovieSource>();
	private View.OnClickListener onMovieSourceClickListener = new OnMovieSourceClickListener();
	private View.OnClickListener onDownloadClickListener = new OnDownloadClickListener();
	/**
	 * Passed with episode to the download manager on every download click; null until setMovie is
	 * called.
	 */
	private Movie movie;
	private Episode episode;
	
	public MovieSourceChooseAdapter(Context context) {
		this.context = context;
	}
	
	public void setMovie(Movie movie) {
		this.movie = movie;
	}
	
	public void setEpisode(Episode episode) {
		this.episode = episode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has its holder and listeners, so only the text and the source are
		// rebound below.
		View rowView = convertView;
		
		if (rowView == null) {
			rowView = inflateRowView();
		}
		
		MovieSource movieSource = getItem(position);
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.nameView.setText(getTitle(movieSource));
		// The listeners receive only the clicked view, so this field is how they learn which
		// source the row now shows.
		holder.movieSource = movieSource;

		return rowView;
	}
	
	private View inflateRowView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.choose_list_row_movie_source, null);
		
		ViewHolder holder = new ViewHolder();
		holder.nameView = (TextView) rowView.findViewById(R.id.movieName);

		rowView.setOnClickListener(onMovieSourceClickListener);

		holder.downloadButton = (ImageButton) rowView.findViewById(R.id.downloadButton);
		holder.downloadButton.setOnClickListener(onDownloadClickListener);
		// The button's click delivers the button view, not the row, so it needs the same holder as
		// its own tag.
		holder.downloadButton.setTag(holder);
	
		rowView.setTag(holder);
		
		return rowView;
	}
	
	@Override
	public int getCount() {
		return movieSources.size();
	}

	@Override
	public MovieSource getItem(int index) {
		return movieSources.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}
	
	private String getTitle(MovieSource movieSource) {
		String fileExt = UrlUtil.getFileExt(movieSource.getUrl());
		
		// If UrlUtil.getFileExt returns "mp4" for a source named "Source 1", the row reads "Source
		// 1 (mp4)"; an empty extension shows the name alone.
		if (fileExt.length() > 0) {
			return movieSource.getName() + " (" + fileExt + ")";
		} else {
			return movieSource.getName();
		}
	}


	public void updateMovieSouceList(List<MovieSource> sources) {
		// The given list object is kept as is, and notifyDataSetChanged makes the view call
		// getCount and getView again.
		movieSources = sources;
		notifyDataSetChanged();
	}

	
	private class ViewHolder {
		public TextView nameView;
		public ImageButton downloadButton;
		public MovieSource movieSource;
	}
	
	private class OnMovieSourceClickListener implements View.OnClickListener {
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			MovieSource movieSource = holder.movieSource;
			
			Log.d(TAG, "Playing video from source: " + movieSource.getName() 
			        + ", URL: " + movieSource.getUrl());
			
			StartUtil.startVideoPlayer(context, movieSource.getUrl(), true);
		}
	}
	
	private class OnDownloadClickListener implements View.OnClickListener {
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			MovieSource movieSource = holder.movieSource;
			
			MovieDownloadManager downloadManager = MangaPlayerApplication.getInstance().getMovieDownloadManager();
			// The movie and episode come from the adapter's fields, not from the row; only the
			// source is taken from the row.
			downloadManager.startDownload(movie, episode, movieSource);
		}
	}
}
