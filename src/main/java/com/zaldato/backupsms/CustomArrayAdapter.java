/*
 * Supplies rows for a ListView from parallel arrays, one entry per row at the same index. The
 * count comes from toptext, passed to ArrayAdapter, so every other array must be at least that
 * long. getView reads each array at the row position to fill the two texts, the icon and the
 * checkbox.
 */
package com.zaldato.backupsms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Custom Array Adapter used in ListView objects.
 * Function arguments:
 * Top text, Bottom text, Image, Checkbox visibility, Checkbox state.
 * Checkbox state is FALSE for unchecked and TRUE for checked checkbox.
 */

public class CustomArrayAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] toptext;
    private String[] bottomtext;
	private final Integer[] imageId;
	private Boolean[] visible;
	private Boolean[] checked;
	
	public CustomArrayAdapter(Activity context, String[] toptext, String[] bottomtext, Integer[] imageId, Boolean[] visible, Boolean[] checked) {
		super(context, R.layout.row, toptext);
		this.context = context;
		this.toptext = toptext;
		this.bottomtext = bottomtext;
		this.imageId = imageId;
		this.visible = visible;
		this.checked = checked;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A fresh row is inflated on every call and the recycled view argument is ignored, so no
		// state carries over between rows.
		View rowView = inflater.inflate(R.layout.row, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.toptext);
		TextView txtBody = (TextView) rowView.findViewById(R.id.bottomtext);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
		txtTitle.setText(toptext[position]);
		txtBody.setText(bottomtext[position]);
		
		CheckBox cb = (CheckBox)rowView.findViewById(R.id.check);
		// Only ever turns the checkbox on; when false it keeps whatever visibility the row layout
		// gives it.
		if (visible[position])
			cb.setVisibility(View.VISIBLE);
		
		// The checked state and its drawable are set together, so the image shown agrees with the
		// state.
		if (checked[position]){
			cb.setChecked(true);
			cb.setButtonDrawable(R.drawable.cb_checked);
		}else if (checked[position] == false){
			cb.setChecked(false);
			cb.setButtonDrawable(R.drawable.cb_unchecked);
		}
		imageView.setImageResource(imageId[position]);
		return rowView;
	}
}
