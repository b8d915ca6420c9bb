/*
 * Lists the entries of one directory, sorted by name, with an icon marking folders versus files
 * and a delete button on each row. Tapping a row opens a directory in a new library screen, or
 * starts the video player on a file with false as the last argument. Delete removes the entry
 * through FileUtil and reads the directory again. Entries are names relative to startPath, joined
 * with a slash whenever a full path is needed.
 */
package megabyte.mangaplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import megabyte.mangaplayer.R;
import megabyte.mangaplayer.activity.MainFragmentActivity;
import megabyte.mangaplayer.util.FileUtil;
import megabyte.mangaplayer.util.StartUtil;

public class LibraryAdapter extends BaseAdapter {
  private static final String TAG = LibraryAdapter.class.getSimpleName();

  private List<String> files;
  private String startPath;
  private MainFragmentActivity activity;
  
  private OnDeleteClickListener onDeleteClickListener = new OnDeleteClickListener();
  private OnFileClickListener onFileClickListener = new OnFileClickListener();

  // -------------------------------------------------------------------------------------------- Public methods

  public LibraryAdapter(MainFragmentActivity activity, String startPath) {
    // This cleanup runs before getFileList, so the initial list reflects it.
    FileUtil.deleteEmptyDirs(new File(startPath));
    this.activity = activity;
    this.startPath = startPath;
    this.files = getFileList();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      view = inflateRowView();
    }

    // Bind data
    String filename = getItem(position);
    LibraryElemHolder holder = (LibraryElemHolder) view.getTag();
    holder.dirOrFileImage.setImageResource(getDirOrFileImage(filename));
    holder.fileName.setText(filename);
    // The delete button carries the bare file name; OnDeleteClickListener rebuilds the path from
    // startPath.
    holder.deleteButton.setTag(filename);

    return view;
  }

  private View inflateRowView() {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.library_file_list_row, null);

    // Configure the view holder
    LibraryElemHolder holder = new LibraryElemHolder();
    holder.dirOrFileImage = (ImageView) rowView.findViewById(R.id.libraryDirOrFileImage);
    holder.fileName = (TextView) rowView.findViewById(R.id.libraryFileName);
    holder.deleteButton = (ImageButton) rowView.findViewById(R.id.libraryDeleteButton);
    holder.deleteButton.setOnClickListener(onDeleteClickListener);
    
    rowView.setOnClickListener(onFileClickListener);
    rowView.setTag(holder);

    return rowView;
  }

  private int getDirOrFileImage(String filename) {
    // Checks the disk on every bind, so an entry removed since the last listing shows the file
    // icon, because isDirectory is false for a missing path.
    File file = new File(startPath + "/" + filename);
    return file.isDirectory() ? R.drawable.ic_menu_archive : R.drawable.ic_menu_play_clip;
  }

  @Override
  public int getCount() {
    return files.size();
  }

  @Override
  public String getItem(int index) {
    return files.get(index);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }
  
  private void reloadFileList() {
    files = getFileList();
    notifyDataSetChanged();
  }

  // -------------------------------------------------------------------------------------------- Private methods

  private List<String> getFileList() {
    // File.list returns null when startPath cannot be listed; that case yields an empty list
    // instead of a crash.
    String[] files = new File(startPath).list();
    if (files == null) {
      return new ArrayList<String>();
    }
    // Copied into an ArrayList because Arrays.asList is fixed-size. The sort uses case-sensitive
    // natural String order, so "B" comes before "a".
    List<String> fileList = new ArrayList<String>(Arrays.asList(files));
    Collections.sort(fileList);
    return fileList;
  }

  // -------------------------------------------------------------------------------------------- Inner classes

  private static class LibraryElemHolder {
    ImageView dirOrFileImage;
    TextView fileName;
    ImageButton deleteButton;
  }
  
  private class OnDeleteClickListener implements OnClickListener {

    @Override
    public void onClick(View view) {
      String fileName = (String) view.getTag();
      String filepath = startPath + "/" + fileName;
      Log.d(TAG, "Deleting: " + filepath);
      
      FileUtil.delete(new File(filepath));
      // Reads the directory again rather than removing one item, so the list matches whatever
      // FileUtil.delete left on disk.
      reloadFileList();
    }
    
  }
  
  private class OnFileClickListener implements OnClickListener {

    @Override
    public void onClick(View view) {
      LibraryElemHolder holder = (LibraryElemHolder) view.getTag();
      // The path comes from the row's displayed text, which getView keeps equal to the bound file
      // name.
      File file = new File(startPath + "/" + holder.fileName.getText());

      if (file.isDirectory()) {
        Log.d(TAG, "Entering directory: " + file.getName());
        // Directories go to StartUtil.startLibrary with their absolute path instead of reloading
        // this adapter.
        StartUtil.startLibrary(activity, file.getAbsolutePath());
      } else {
        Log.d(TAG, "Playing: " + file.getAbsolutePath());
        StartUtil.startVideoPlayer(activity, file.getAbsolutePath(), false);
      }
    }
  }

}
