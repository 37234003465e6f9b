package com.pririrex.piptec.fragment.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pririrex.piptec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of the icon request list: icon and name each.
 */
public class IconRequestAdapter extends RecyclerView.Adapter<IconRequestAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Owned by the adapter: updateList copies into it, so later changes to the caller's list do
     * not show.
     */
    private final List<IconRequestListItems> mList = new ArrayList<>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageIcon;
        final TextView textName;

        ViewHolder(View itemView) {
            super(itemView);
            imageIcon = itemView.findViewById(R.id.image__app_icon);
            textName = itemView.findViewById(R.id.text__app_name);
        }
    }

    public IconRequestAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
    }

    /** Shows these apps instead of the current ones. */
    public void updateList(List<IconRequestListItems> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        // Positions out of range are ignored rather than throwing.
        if (position < 0 || position >= mList.size()) return;
        mList.remove(position);
        // Notifies only that row, so the list can animate the removal instead of redrawing
        // everything.
        notifyItemRemoved(position);
    }

    /** The apps shown. */
    public List<IconRequestListItems> getList() {
        // The adapter's own list: changing it without a notify call leaves the shown rows out of
        // date.
        return mList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the recycler view adds the row itself.
        return new ViewHolder(mInflater.inflate(R.layout.fragment_icon_request_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final IconRequestListItems item = mList.get(position);
        holder.imageIcon.setImageDrawable(item.getImage());
        holder.textName.setText(item.getName());
    }
}
