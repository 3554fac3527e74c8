/*
 * Keeps a list of Box items for a picker list view. Alongside the adapter's own storage, it keeps
 * a map from each item's identifier to its index, so that items can be removed by identifier. add,
 * addAll and remove keep that map in step with the list, and removal shifts later indexes down.
 * getView inflates a fresh row for each position, colours it by theme, records its holder by
 * position and passes it to bindItem. bindItem picks the icon and label from the item's type and
 * name.
 */
package com.pridenix;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.crop.AppDataHelper;

import com.appxy.tinyfax.R;
import com.box.boxandroidlibv2.viewdata.BoxListItem;
import com.box.boxjavalibv2.dao.BoxItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BoxListAdapter extends ArrayAdapter<BoxListItem> {

  /**
   * A view holder, holds views of the cell
   */
  public static final class ViewHolder {
    /**
     * Item last bound to this row, set in getView just before bindItem runs.
     */
    public BoxListItem item;
    public TextView nameText;
    public ImageView icon;
    public LinearLayout container;
    public LinearLayout divider;
  }

  // map of positions of each item.
  public final HashMap<String, Integer> positionById;

  //map of view holders by position;
  public final ConcurrentHashMap viewHolders;
/**
 * Supplies colour resources in getView and the context for the font helper in bindItem.
 */
public Activity activity;
  public BoxListAdapter(Activity activity, int theme) {
    // Passes resource id 0 because getView inflates its own layout, so the base class's row
    // resource is never used for list rows.
    super(activity, 0);
    positionById = new HashMap<String, Integer>();
    viewHolders = new ConcurrentHashMap<Integer, ViewHolder>();
    this.activity = activity;
    this.themeMode = theme;
  }

  /**
   * A value of 1 selects night text and divider colours in getView; any other value selects the
   * normal ones.
   */
  public int themeMode;
  /**
   * The new item's index is the map's size before insertion, which matches its list index while
   * the map and the list hold the same items. For example, with two items stored, the third gets
   * index 2. A repeated identifier replaces its earlier entry instead of growing the map.
   */
  @Override
  public synchronized void add(BoxListItem object) {
    // add in position
    positionById.put(object.getIdentifier(), positionById.size());
    super.add(object);
  }

  /**
   * Routes each element through add so that every item gets an index entry, which bulk insertion
   * in the base class would skip.
   */
  @Override
  public void addAll(Collection<? extends BoxListItem> collections) {
    for (BoxListItem boxListItem : collections) {
      add(boxListItem);
    }
  }

  @Override
  public void addAll(BoxListItem... items) {
    for (BoxListItem boxListItem : items) {
      add(boxListItem);
    }
  }

  /**
   * After the entry is dropped, only indexes above the removed one move down by one. For example,
   * with a=0, b=1 and c=2, removing b leaves c=1. Removing c fails the size test (2 is not below
   * 2), since no later entries exist to shift.
   */
  @Override
  public synchronized void remove(BoxListItem object) {

    Integer position = positionById.remove(object.getIdentifier());
    if (position != null && position < positionById.size()) {
      // updating position of elements after this on was removed
      for (String key : positionById.keySet()) {
        Integer pos = positionById.get(key);
        if (pos > position) {
          positionById.put(key, pos - 1);
        }
      }
    }

    super.remove(object);
  }

  /**
   * Both stores are emptied together; otherwise the next add would take its index from the
   * leftover map size rather than from zero.
   */
  @Override
  public void clear() {
    // clear positions
      positionById.clear();
    // clear real adapter
    super.clear();
  }

  /**
   * Does nothing for an unknown identifier. Otherwise it resolves the item by its stored index and
   * lets remove update the map.
   */
  public void removeByIdentifier(String identifier) {
    Integer position = positionById.get(identifier);
    if (position != null) {
      remove(getItem(position));
    }
  }



  /**
   * A type 2 row whose task is still running has its container, icon and label hidden, and the
   * wait text goes into the hidden label. A finished task leaves the row as inflated.
   */
  public void bindItem(ViewHolder holder, BoxListItem item) {
    // type 2 holds a pending task
    if (item.getType() == 2) {
      if (!item.getTask().isDone()) {
        holder.container.setVisibility(View.GONE);
          holder.icon.setVisibility(View.GONE);
        holder.nameText.setVisibility(View.GONE);
          holder.nameText.setText(getContext().getResources().getString(R.string.boxandroidlibv2_Please_wait));
      }
    } else if (item.getType() == 1 || item.getType() == 0) {
      holder.icon.setVisibility(View.VISIBLE);
      BoxItem boxItem = item.getBoxItem();
       // A type string containing "folder" wins over any extension. The extension tests are
       // case-sensitive, so "A.PDF" falls through to the generic file icon. Only PDF, HTML and
       // text names get the app font.
       if (item.getBoxItem().getType().contains("folder")) {
        holder.icon.setImageResource(R.drawable.sf_folder);
           holder.nameText.setText(boxItem.getName());
       }else
       if (item.getBoxItem().getName().endsWith(".pdf")) {
          holder.icon.setImageResource(R.drawable.sf_application_pdf);
           AppDataHelper.applyAppFont(activity,holder.nameText);
           holder.nameText.setText(boxItem.getName());
      } else if (item.getBoxItem().getName().endsWith(".html")) {
          holder.icon.setImageResource(R.drawable.icon_html);
           AppDataHelper.applyAppFont(activity,holder.nameText);
           holder.nameText.setText(boxItem.getName());
       } else if (item.getBoxItem().getName().endsWith(".txt")) {
          holder.icon.setImageResource(R.drawable.sf_text_file);
           AppDataHelper.applyAppFont(activity,holder.nameText);
           holder.nameText.setText(boxItem.getName());
      }else {
           holder.nameText.setText(boxItem.getName());
           holder.icon.setImageResource(R.drawable.sf_file);
       }
    }
  }

  /**
   * convertView is ignored and a new row is inflated on every call, so every call also creates a
   * new holder. The holder stored earlier for this position is dropped first and replaced at the
   * end.
   */
  @Override
  public synchronized View getView(int position, View convertView, ViewGroup parent) {
      viewHolders.remove(position);

    BoxListItem item = getItem(position);
    ViewHolder holder = new ViewHolder();
    // a new row view is inflated on every call
    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
    convertView = layoutInflater.inflate(R.layout.skydrive_list_item, null, false);

    convertView.setTag(holder);
    holder.container = (LinearLayout)convertView.findViewById(R.id.skyallyout);
    holder.icon = (ImageView) convertView.findViewById(R.id.skyDriveItemIcon);
    holder.nameText = (TextView) convertView.findViewById(R.id.nameTextView);
    holder.divider = (LinearLayout) convertView.findViewById(R.id.line);
if (themeMode == 1){
    holder.nameText.setTextColor(activity.getResources().getColor(R.color.text_color_night));
    holder.divider.setBackgroundColor(activity.getResources().getColor(R.color.line_night));
}else {
    holder.nameText.setTextColor(activity.getResources().getColor(R.color.text_color));
    holder.divider.setBackgroundColor(activity.getResources().getColor(R.color.line));
}
    holder.item = item;
    bindItem(holder, item);
      viewHolders.put(position,holder);

    return convertView;
  }



  /**
   * The item's own type doubles as its view type, so the count of 3 covers types 0, 1 and 2.
   */
  @Override
  public int getItemViewType(int position) {
    BoxListItem item = getItem(position);
    return item.getType();
  }

  @Override
  public int getViewTypeCount() {
    return 3;
  }

}
