/*
 * Shows the downloads held by the app-wide MovieDownloadManager and refreshes them once a second
 * while the fragment is resumed. onResume posts a task that reschedules itself on a Handler, and
 * onPause removes it. Polling therefore stops whenever the screen leaves the foreground.
 */
package megabyte.mangaplayer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import megabyte.mangaplayer.MangaPlayerApplication;
import megabyte.mangaplayer.R;
import megabyte.mangaplayer.adapter.DownloadListAdapter;
import megabyte.mangaplayer.manager.MovieDownloadManager;
import megabyte.mangaplayer.manager.pojo.Download;

public class DownloadManagerFragment extends FragmentBase {
    public static final String TAG = DownloadManagerFragment.class.getSimpleName();

    private ListView downloadList;
    private DownloadListAdapter downloadListAdapter;
    private MovieDownloadManager movieDownloadManager;
    private Handler listUpdateHandler;
    private Runnable listUpdateTimedTask;
    /**
     * Delay between refreshes in milliseconds, as postDelayed expects.
     */
    private final long listUpdateInterval = 1000;

    public DownloadManagerFragment() {
        super();
        movieDownloadManager = MangaPlayerApplication.getInstance().getMovieDownloadManager();
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment,
        // and every refresh runs on that thread.
        listUpdateHandler = new Handler();
        listUpdateTimedTask = new DownloadListUpdateTimedTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadListAdapter = new DownloadListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_manager, container, false);
        setupViews(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        startDownloadListUpdateTask();
        moveBannerAdView(Gravity.BOTTOM);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopDownloadListUpdateTask();
    }

    private void setupViews(View view) {
        downloadList = (ListView) view.findViewById(R.id.downloadList);
        downloadList.setAdapter(downloadListAdapter);
        // The noActiveDownloadsMsg view is shown in place of the list whenever the adapter has no
        // items.
        downloadList.setEmptyView(view.findViewById(R.id.noActiveDownloadsMsg));
    }


    private void showData() {
        List<Download> downloads = movieDownloadManager.getDownloads();
        downloadListAdapter.updateDownloadList(downloads);
    }

    private void startDownloadListUpdateTask() {
        // post runs the task on the next loop pass, so the first refresh is immediate rather than
        // one interval later.
        listUpdateHandler.post(listUpdateTimedTask);
    }

    private void stopDownloadListUpdateTask() {
        // Removing the callbacks also drops the pending delayed repost, which ends the refresh
        // cycle.
        listUpdateHandler.removeCallbacks(listUpdateTimedTask);
    }

    private class DownloadListUpdateTimedTask implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "DownloadListUpdateTimedTask - updating download list");
            // Rescheduling before showData measures the interval from the start of each run rather
            // than from its end.
            listUpdateHandler.postDelayed(listUpdateTimedTask, listUpdateInterval);
            listUpdateHandler.obtainMessage();
            showData();
            System.gc();
        }
    }



}
