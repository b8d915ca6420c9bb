/*
 * Queues episode video downloads with the Android system DownloadManager and reads back this app's
 * unfinished ones. startDownload builds a cleaned-up file name and a per-movie folder under the
 * app's movie root. It then enqueues a request whose description is the app name, " - ", and the
 * movie title. getDownloads and restartDownload both depend on that description format: the
 * app-name prefix marks a download as this app's, and the text after " - " gives back the movie
 * title when a download is queued again.
 */
package megabyte.mangaplayer.manager;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import megabyte.mangaplayer.MangaPlayerApplication;
import megabyte.mangaplayer.manager.pojo.Download;
import megabyte.mangaplayer.pojo.Episode;
import megabyte.mangaplayer.pojo.Movie;
import megabyte.mangaplayer.pojo.MovieSource;
import megabyte.mangaplayer.util.StringUtil;
import megabyte.mangaplayer.util.UrlUtil;

public class MovieDownloadManager {
	
	private static final String TAG = MovieDownloadManager.class.getSimpleName();
	private static final Pattern episodeRemovePattern = Pattern.compile("_*Episode_*", Pattern.CASE_INSENSITIVE);
	private static final Pattern movieTitleGetPattern = Pattern.compile("\\s-\\s(.*)$", Pattern.DOTALL);
	/**
	 * Wi-Fi and mobile data are both allowed; makeRequest also forbids roaming.
	 */
	private static final int allowedNetworkTypes = DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE;
	
	private DownloadManager downloadManager;
	private String appName;
	
	public MovieDownloadManager(Context ctx) {
		// The app name becomes the description prefix that isOurDownload later matches, so it must
		// stay the same between enqueueing and querying.
		appName = MangaPlayerApplication.getInstance().getAppName();
		downloadManager = (DownloadManager)ctx.getSystemService(Context.DOWNLOAD_SERVICE);
	}
	
	public void startDownload(Movie movieInfo, Episode episodeInfo, MovieSource movieSource) {
		String filename = getMovieFilename(episodeInfo, movieSource);
		String fileUri = makeMovieLocalUri(movieInfo.getTitle(), filename);
		
		downloadManager.enqueue(makeRequest(filename, movieInfo.getTitle(), fileUri, movieSource.getUrl()));
	}
	
	public void restartDownload(Download downloadInfo) {
		// The query is filtered by the stored system download id; if that id no longer exists the
		// cursor is empty and nothing is restarted.
		Cursor cur = downloadManager.query(new Query().setFilterById(downloadInfo.getId()));
		if (cur.moveToFirst()) {
			String movieTitle = getMovieTitleFromDownloadDescribtion(cur);
			String fileUri = makeMovieLocalUri(movieTitle, downloadInfo.getFilename());
			String downloadUri = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_URI));
			
			// The old entry is removed before the new request is enqueued, so only the new entry,
			// under a new id, remains.
			stopDownload(downloadInfo);
			
			downloadManager.enqueue(makeRequest(downloadInfo.getFilename(), movieTitle, fileUri, downloadUri));
		}
		cur.close();
	}
	
	public List<Download> getDownloads() {
		List<Download> catchedDownloads = new ArrayList<Download>();
		// An unfiltered query returns every entry visible to this app; on an empty result the loop
		// body never runs.
		Cursor cur = downloadManager.query(new Query());
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			int status = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// Completed downloads are skipped, so the list holds only pending, running, paused and
			// failed entries.
			if (isDownloadStatusInteresting(status)) {
				if (isOurDownload(cur)) {
					long id = cur.getLong(cur.getColumnIndex(DownloadManager.COLUMN_ID));
					// makeRequest set the request title to the file name, so the title column is
					// read back as the file name.
					String filename = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_TITLE));
					long bytesDownloaded = cur.getLong(cur.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					long fileSize = cur.getLong(cur.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					// The reason column is stored for every status, but DownloadManagerUtil only
					// turns it into text on its failure branch.
					int errorReason = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_REASON));
					catchedDownloads.add(new Download(id, status, errorReason, filename, bytesDownloaded, fileSize));
				}
			}
			cur.moveToNext();
		}
		cur.close();
		return catchedDownloads;
	}
	
	public void stopDownload(Download downloadInfo) {
		downloadManager.remove(downloadInfo.getId());
	}
	
	private Request makeRequest(String filename, String movieTitle, String fileUri, String downloadUri) {
		Request request = new Request(Uri.parse(downloadUri));
		request.setAllowedNetworkTypes(allowedNetworkTypes);
		request.setAllowedOverRoaming(false);
		request.setTitle(filename);
		// isOurDownload and getMovieTitleFromDownloadDescribtion parse this "appName - title"
		// format back.
		request.setDescription(appName + " - " + movieTitle);
		request.setDestinationUri(Uri.parse(fileUri));
		return request;
	}
	
	/**
	 * Example: a title of "  #Episode 12: Start", part 2, and a URL ending in "v.mp4" become
	 * "Episode_12_Start", then "_12_Start", then "_12_Start_part_2.mp4". A part number of 0 or
	 * less adds no suffix, and a URL without an extension adds no dot.
	 */
	private String getMovieFilename(Episode episodeInfo, MovieSource movieSource) {
		String filename = removeBadChars(episodeInfo.getTitle());
		filename = removeEpisodeSubstrings(filename);
		String fileExt = UrlUtil.getFileExt(movieSource.getUrl());
		
		if (movieSource.isMovieParted()) {
			filename += "_part_" + movieSource.getPartNum();
		}
		if (fileExt.length() > 0) {
			filename += "." + fileExt;
		}
		
		return filename;
	}
	
	private String makeMovieLocalUri(String movieTitle, String filename) {
		String dirPath = MangaPlayerApplication.getInstance().getMovieDirRootPath() + "/" + removeBadChars(movieTitle);
		// The movie's folder is created before enqueueing so that the destination path exists; an
		// existing folder is left as it is.
		File f = new File(dirPath); f.mkdirs();
		return "file://" + dirPath + "/" + filename;
	}
	
	private String removeBadChars(String str) {
		str = str.trim();
		// Leading characters before the first letter or digit are dropped. A string with no letter
		// or digit becomes empty, because the returned index equals its length.
		str = str.substring(StringUtil.getFirstLetterOrDigitIdx(str));
		// Java's \W without Unicode flags also counts non-ASCII letters as non-word, so runs of
		// them collapse into a single underscore too.
		str = str.replaceAll("\\W+", "_");
		return str;
	}
	
	private String removeEpisodeSubstrings(String str) {
		// The match ignores case, so "EPISODE" and "episode" are removed too, together with any
		// underscores around them.
		return episodeRemovePattern.matcher(str).replaceAll("_");
	}
	
	private boolean isDownloadStatusInteresting(int status) {
		return status != DownloadManager.STATUS_SUCCESSFUL;
	}
	
	private boolean isOurDownload(Cursor cur) {
		String downloadDescription = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
		return downloadDescription.startsWith(appName);
	}
	
	private String getMovieTitleFromDownloadDescribtion(Cursor cur) {
		String downloadDescription = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
		Matcher matcher = movieTitleGetPattern.matcher(downloadDescription);
		// find() takes the first " - " with whitespace on both sides, and group 1 is the rest of
		// the description, with line breaks included because of DOTALL. Example: "App - My Movie"
		// yields "My Movie".
		if (matcher.find()) {
			return matcher.group(1);
		} else {
			// A description without that separator ends the restart with an unchecked exception
			// before the old download is removed.
			throw new RuntimeException("Can't extract movie title from: " + downloadDescription); //NON-NLS
		}
	}

}
