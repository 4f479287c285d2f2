/*
 * Binds a list of ItemRef entries to rows of the list_app_item layout, showing each item's image,
 * name and description. Recycled rows are reused through a ViewHolder stored as the view's tag. As
 * a result, findViewById runs only when a row is first inflated.
 */
package com.gardefen.voicechange.testlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardefen.voicechange.R;

import java.util.List;

public class SinglePageAdapter extends ArrayAdapter<ItemRef> {

    /**
     * This is the same list handed to the superclass, so the row count ArrayAdapter reports
     * matches the indices used in getView.
     */
    List<ItemRef> itemRefs;
    Context context;


    public SinglePageAdapter(Context context, List<ItemRef> itemRefs) {
        super(context, R.layout.list_app_item, itemRefs);
        this.itemRefs = itemRefs;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // With a null parent, the inflated root's layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.list_app_item, null, false);

            vh = new ViewHolder();

            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
            vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
            vh.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);

            // The tag carries the holder so that later calls with this recycled view skip the
            // lookups.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        ItemRef item = itemRefs.get(position);
        // A null entry leaves the row as it was: whatever a reused row last showed, or the layout
        // defaults on a fresh row.
        if (item != null) {
            vh.ivAvatar.setImageResource(item.getAvatar());
            vh.tvName.setText(item.getName());
            vh.tvDescription.setText(item.getDescription());
        }

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it caches the three child views of one row.
     */
    private static class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvDescription;
    }
}
