/*
 * Opens the app's screens and outside actions. The fragment methods replace whatever is in the
 * MainFragmentActivity's container and push the change onto the back stack, passing a Movie, an
 * Episode or a library path through an argument Bundle. startVideoPlayer reads two preferences to
 * choose between an external player app and the built-in VideoPlayerActivity. It shows an error
 * dialog when an external player is wanted but none can handle the video. The other methods open a
 * mail chooser for the contact address resource and the preferences screen.
 */
package megabyte.mangaplayer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

import megabyte.mangaplayer.MangaPlayerApplication;
import megabyte.mangaplayer.R;
import megabyte.mangaplayer.activity.MainFragmentActivity;
import megabyte.mangaplayer.activity.PreferencesActivity;
import megabyte.mangaplayer.activity.VideoPlayerActivity;
import megabyte.mangaplayer.comm.InternalMsg;
import megabyte.mangaplayer.common.SharedPreferencesKeys;
import megabyte.mangaplayer.fragment.DownloadManagerFragment;
import megabyte.mangaplayer.fragment.EpisodeChooseFragment;
import megabyte.mangaplayer.fragment.LibraryFragment;
import megabyte.mangaplayer.fragment.MovieChooseFragment;
import megabyte.mangaplayer.fragment.MovieSourceChooseFragment;
import megabyte.mangaplayer.pojo.Episode;
import megabyte.mangaplayer.pojo.Movie;

public class StartUtil {
	
	private StartUtil() {
		
	}
	
	public static void startMovieChoose(MainFragmentActivity context) {
		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		ft.replace(context.getContainerId(), new MovieChooseFragment(), MovieChooseFragment.TAG);
		// Adding to the back stack without a name lets Back undo this replace and return to the
		// previous screen.
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public static void startEpisodeChoose(MainFragmentActivity context, Movie movieInfo) {
		EpisodeChooseFragment episodeFragment = new EpisodeChooseFragment();
		
		Bundle args = new Bundle();
		// Movie is Serializable, which putSerializable requires.
		args.putSerializable(InternalMsg.MOVIE_PARAM, movieInfo);
		episodeFragment.setArguments(args);
		
		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		ft.replace(context.getContainerId(), episodeFragment, EpisodeChooseFragment.TAG);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public static void startMovieSourceChoose(MainFragmentActivity context, Movie movie,
										   Episode episode) {
		MovieSourceChooseFragment movieSourceFragment = new MovieSourceChooseFragment();
		Bundle args = new Bundle();
		args.putSerializable(InternalMsg.MOVIE_PARAM, movie);
		// Both objects travel in one Bundle, under separate keys.
		args.putSerializable(InternalMsg.EPISODE_PARAM, episode);
		movieSourceFragment.setArguments(args);
		
		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		ft.replace(context.getContainerId(), movieSourceFragment, MovieSourceChooseFragment.TAG);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public static void startVideoPlayer(Context context, String movieUrl, boolean isStreaming) {
		SharedPreferences prefs = MangaPlayerApplication.getInstance().getSharedPreferences();
		boolean useExtStreaming = prefs.getBoolean(SharedPreferencesKeys.USE_EXT_PLAYER_FOR_STREAMING, false);
		boolean useExtLibrary = prefs.getBoolean(SharedPreferencesKeys.USE_EXT_PLAYER_FOR_LIBRARY, false);
		
		// Streaming and local playback each have their own preference, and both default to the
		// built-in player. Example: with isStreaming true and the streaming preference on,
		// playback goes to an external app even if the library preference is off.
		if ((isStreaming && useExtStreaming) || (!isStreaming && useExtLibrary)) {
			if (!movieUrl.contains("://")) {
				movieUrl = "file://" + movieUrl;
			}
			Intent playerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(movieUrl));
			// setDataAndType replaces the data set by the constructor and adds a MIME type taken
			// from the file extension, for example "video/mp4", which external players match on.
			playerIntent.setDataAndType(Uri.parse(movieUrl), UrlUtil.getVideoMimeType(movieUrl));
			// This is checked first because startActivity throws ActivityNotFoundException when no
			// activity matches an implicit intent.
			if (hasSuitableExternalPlayer(context, playerIntent)) {
				context.startActivity(playerIntent);
			} else {
				AlertDialog alert = DialogUtil.makeErrorDialog(context, R.string.alertErrorExtPlayerMissingError);
				alert.show();
			}
		} else {
			Intent playerIntent = new Intent(context, VideoPlayerActivity.class);
			playerIntent.putExtra(InternalMsg.VIDEO_URL_PARAM, movieUrl);
			// The ad flag is true only for local playback, never for streaming.
			playerIntent.putExtra(InternalMsg.VIDEO_SHOW_AD_PARAM, !isStreaming);
			context.startActivity(playerIntent);
		}
	}
	
	public static void startLibrary(MainFragmentActivity context, String libraryRootDirPath) {
		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		LibraryFragment fragment = new LibraryFragment();
		Bundle args = new Bundle();
		args.putString(InternalMsg.LIBRARY_PATH_PARAM, libraryRootDirPath);
		fragment.setArguments(args);
		ft.replace(context.getContainerId(), fragment, LibraryFragment.TAG);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public static void startDownloadManager(MainFragmentActivity context) {
    	FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		ft.replace(context.getContainerId(), new DownloadManagerFragment(), DownloadManagerFragment.TAG);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public static void startSendContactUsEmail(Context context) {
		Intent sendEmail = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that handle email.
		sendEmail.setType("message/rfc822");
		sendEmail.putExtra(Intent.EXTRA_EMAIL,
						   new String[] { context.getResources().getString(R.string.contactEmail) });
		context.startActivity(Intent.createChooser(sendEmail,"Send Email"));
	}
	
	public static void startPreferencesActivity(Context context) {
		Intent intent = new Intent(context, PreferencesActivity.class);
		context.startActivity(intent);
	}
	
	
	private static boolean hasSuitableExternalPlayer(Context ctx, Intent intent) {
		List<ResolveInfo> players = ctx.getPackageManager()
									   .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return players.size() > 0;
	}

}
