/*
 * Shows each Item as a row with its image on the left and its name beside it, sized from
 * MainActivity.heightInPixels. A row's children are built in code once and kept in a ViewHolder
 * stored as the row's tag. A recycled row gets only new text and a new image.
 */
package com.gardefen.voicechange.activity;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardefen.voicechange.R;

import java.util.List;

public class ListArrayAdapter extends ArrayAdapter<Item> {
	
	private final Activity context;
	/**
	 * The same list passed to the base class; getView reads names and images from it by position.
	 */
	private final List<Item> list;

	public ListArrayAdapter(Activity context, List<Item> list) {
		super(context, R.layout.listrowlayout, list);
		this.context = context;
		this.list = list;
	}

	// View lookup cache
	static class ViewHolder {
		protected ImageView image;
		protected TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RelativeLayout rowView;
		
		int height;
		int margin;
		int micAdj;
		int text;
		// reuse views
		if (convertView == null) {
			rowView = new RelativeLayout(context);
			
			// For example, heightInPixels 1600 gives height 200, a 100 px square image, margin 13
			// and text 53 px.
			height = MainActivity.heightInPixels/8;
			micAdj  = (height*1/2);
			margin = height/15;
			text = (height*8/30);
			
			ImageView image = new ImageView(context);
			image.setId(201);
			image.setImageResource(R.drawable.save);
			
			TextView name = new TextView(context);
			name.setId(202);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX,text);
			name.setTextColor(context.getResources().getColor(R.color.grey));
			name.setTypeface(MainActivity.tf);
			name.setGravity(Gravity.LEFT);
			
			RelativeLayout.LayoutParams leftRelaPar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
			leftRelaPar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams micPar = new RelativeLayout.LayoutParams(micAdj, micAdj);
			micPar.setMargins(margin, margin, margin, margin);
			micPar.addRule(RelativeLayout.CENTER_VERTICAL);
			micPar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams textRelaPar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			textRelaPar.addRule(RelativeLayout.CENTER_VERTICAL);
			// The name fills the rest of the row to the right of the image.
			textRelaPar.addRule(RelativeLayout.RIGHT_OF, image.getId());
			
			image.setLayoutParams(micPar);
			name.setLayoutParams(textRelaPar);
			
			rowView.addView(image);
			rowView.addView(name);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.image = image;
			viewHolder.name = name;
			rowView.setTag(viewHolder);

		} else {
			rowView = (RelativeLayout) convertView;
		}

		// Both paths read the holder from the tag, so every row passed in must have been built by
		// this method.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.name.setText(list.get(position).getName());
		// The Item's drawable replaces the placeholder image set when the row was built.
		holder.image.setImageDrawable(list.get(position).get());

		return rowView;
		
	}
}
