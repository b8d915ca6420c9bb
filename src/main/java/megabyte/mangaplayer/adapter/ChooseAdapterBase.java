/*
 * Generic list adapter for rows that show one title and respond to taps on the whole row.
 * Subclasses supply the title text and the row click listener, and feed new data through
 * updateElements. Each row's view holder keeps the bound element, so OnElementClickListener can
 * turn a row click into a typed onClick call. The filter it returns does no filtering.
 */
package megabyte.mangaplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import megabyte.mangaplayer.R;
import megabyte.mangaplayer.activity.MainFragmentActivity;

public abstract class ChooseAdapterBase<ElemType> extends BaseAdapter implements Filterable {
  private static final String TAG = ChooseAdapterBase.class.getSimpleName();

  /**
   * Used to reach the layout inflater; subclasses also use it to start other screens.
   */
  protected MainFragmentActivity activity = null;

  private List<ElemType> elements = new ArrayList<ElemType>();
  private Filter dummyFilter = new DummyFilter();

  // -------------------------------------------------------------------------------------------- Public methods

  public ChooseAdapterBase(MainFragmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Recycled rows already carry a holder and a click listener; only new rows are inflated.
    View view = convertView;
    if (view == null) {
      view = inflateRowView();
    }

    // Bind data
    ElemType elem = getItem(position);
    ViewHolder holder = (ViewHolder) view.getTag();
    holder.nameView.setText(getTitle(elem));
    // The element is stored on the holder so the click listener reads the item bound most
    // recently, not the one from the row's first use.
    holder.elem = elem;

    return view;
  }

  private View inflateRowView() {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.choose_list_row, null);

    // Configure the view holder
    ViewHolder holder = new ViewHolder();
    holder.nameView = (TextView) rowView.findViewById(R.id.movieName);

    // The listener is attached only at inflation; recycled rows keep the listener they were
    // created with.
    rowView.setOnClickListener(getOnClickListener());
    rowView.setTag(holder);

    return rowView;
  }

  @Override
  public int getCount() {
    return elements.size();
  }

  @Override
  public ElemType getItem(int index) {
    return elements.get(index);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public Filter getFilter() {
    return dummyFilter;
  }

  // -------------------------------------------------------------------------------------------- Protected methods

  protected void updateElements(List<ElemType> elements) {
    // The list is kept by reference, not copied, so later changes by the caller show up after the
    // next notify.
    this.elements = elements;
    notifyDataSetChanged();
  }

  // -------------------------------------------------------------------------------------------- Abstract methods

  public abstract OnClickListener getOnClickListener();

  public abstract String getTitle(ElemType elem);

  // -------------------------------------------------------------------------------------------- Inner classes

  protected abstract class OnElementClickListener implements OnClickListener {

    public abstract void onClick(ElemType elem);

    @Override
    public void onClick(View view) {
      @SuppressWarnings("unchecked")
      ViewHolder holder = (ViewHolder) view.getTag();
      // The row tag is the ViewHolder set in inflateRowView; its elem is whatever getView bound
      // last.
      onClick(holder.elem);
    }
  }

  private static class DummyFilter extends Filter {

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      // Null results leave the data untouched, because publishResults ignores them.
      return null;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
    }
  }

  private class ViewHolder {
    public TextView nameView;
    public ElemType elem;
  }

}
