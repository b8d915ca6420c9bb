/*
 * Backs a list of downloads from the shared MovieDownloadManager, one row per Download with its
 * file name, a status line, a progress bar, and restart and cancel buttons. The owner pushes fresh
 * lists through updateDownloadList. The buttons also refresh the list themselves after asking the
 * manager to restart or stop the Download stored in their tag. Rows are recycled through a holder
 * that keeps the widgets, so binding only sets text, progress and tags.
 */
package megabyte.mangaplayer.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import megabyte.mangaplayer.MangaPlayerApplication;
import megabyte.mangaplayer.R;
import megabyte.mangaplayer.manager.MovieDownloadManager;
import megabyte.mangaplayer.manager.pojo.Download;
import megabyte.mangaplayer.util.DownloadManagerUtil;

public class DownloadListAdapter extends BaseAdapter {

  private List<Download> activeDownloads = new ArrayList<Download>();
  private Context context;
  /**
   * Taken from the application when the adapter is constructed, so the application's onCreate must
   * already have run or this field stays null.
   */
  private MovieDownloadManager movieDownloadManager = MangaPlayerApplication.getInstance().getMovieDownloadManager();

  /**
   * Every row shares these single listener instances; each click finds its Download through the
   * button's tag.
   */
  private OnClickListener onDownloadRestartClickListener = new OnDownloadRestartClickListener();
  private OnClickListener onDownloadCancelClickListener = new OnDownloadCancelClickListener();

  // --------------------------------------------------------------------------------------------
  // Public methods
  // --------------------------------------------------------------------------------------------

  public DownloadListAdapter(Context context) {
    this.context = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      view = inflateRowView();
    }

    // Bind data
    Download download = getItem(position);
    DownloadHolder downloadHolder = (DownloadHolder) view.getTag();
    downloadHolder.downloadName.setText(download.getFilename());
    downloadHolder.downloadStatus.setText(getDownloadStatusText(download));
    // The progress max is the file size and the progress is the bytes downloaded; for example,
    // 2000 of 8000 bytes fills a quarter of the bar.
    downloadHolder.downloadProgressBar.setMax((int) download.getFileSize());
    downloadHolder.downloadProgressBar.setProgress((int) download.getBytesDownloaded());
    // Tags are reset on each bind, so recycled buttons act on the Download currently shown, not
    // the one first bound.
    downloadHolder.downloadRestartButton.setTag(download);
    downloadHolder.downloadCancelButton.setTag(download);
    updateDownloadButtonsVisibility(downloadHolder, download);

    return view;
  }

  private View inflateRowView() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.download_list_row, null);

    // Configure the view holder
    DownloadHolder downloadHolder = new DownloadHolder();
    downloadHolder.downloadName = (TextView) rowView.findViewById(R.id.downloadName);
    downloadHolder.downloadStatus = (TextView) rowView.findViewById(R.id.downloadStatus);
    downloadHolder.downloadProgressBar = (ProgressBar) rowView.findViewById(R.id.downloadProgressBar);
    downloadHolder.downloadRestartButton = (ImageButton) rowView.findViewById(R.id.downloadRestartButton);
    downloadHolder.downloadRestartButton.setOnClickListener(onDownloadRestartClickListener);
    downloadHolder.downloadCancelButton = (ImageButton) rowView.findViewById(R.id.downloadCancelButton);
    downloadHolder.downloadCancelButton.setOnClickListener(onDownloadCancelClickListener);

    rowView.setTag(downloadHolder);

    return rowView;
  }
  
  private void updateDownloadButtonsVisibility(DownloadHolder holder, Download download) {
    // Only failed downloads show the restart button; this method never changes the cancel button's
    // visibility.
    int restartButtonVisibility = download.getStatus() == DownloadManager.STATUS_FAILED ? View.VISIBLE : View.GONE;
    
    holder.downloadRestartButton.setVisibility(restartButtonVisibility);
  }

  private String getDownloadStatusText(Download download) {
    // Shows raw byte counts, for example "2048 / 8192", only while the download is running with a
    // positive size. Otherwise, including a running download whose size is still 0, it falls back
    // to DownloadManagerUtil's status text.
    return download.getStatus() == DownloadManager.STATUS_RUNNING && download.getFileSize() > 0 ? String.format("%d / %d", download.getBytesDownloaded(), download.getFileSize())
        : DownloadManagerUtil.downloadStatusToString(download);
  }

  @Override
  public int getCount() {
    return activeDownloads.size();
  }

  @Override
  public Download getItem(int index) {
    return activeDownloads.get(index);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public void updateDownloadList(List<Download> activeDownloads) {
    // Kept by reference, not copied; the rows update on notifyDataSetChanged.
    this.activeDownloads = activeDownloads;
    notifyDataSetChanged();
  }

  // --------------------------------------------------------------------------------------------
  // Inner classes
  // --------------------------------------------------------------------------------------------

  private class DownloadHolder {
    TextView downloadName;
    TextView downloadStatus;
    ProgressBar downloadProgressBar;
    ImageButton downloadRestartButton;
    ImageButton downloadCancelButton;
  }

  private class OnDownloadRestartClickListener implements OnClickListener {

    @Override
    public void onClick(View view) {
      Download download = (Download) view.getTag();
      // After the manager acts, the whole list is read again from it rather than patching the
      // single row.
      movieDownloadManager.restartDownload(download);
      updateDownloadList(movieDownloadManager.getDownloads());
    }
  }

  private class OnDownloadCancelClickListener implements OnClickListener {

    @Override
    public void onClick(View view) {
      Download download = (Download) view.getTag();
      // Same refresh pattern as restart, after stopping the Download.
      movieDownloadManager.stopDownload(download);
      updateDownloadList(movieDownloadManager.getDownloads());
    }
  }

}
