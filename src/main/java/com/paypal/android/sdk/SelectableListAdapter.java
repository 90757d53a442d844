/*
 * Renders each list entry as a row with its string on the left and a check image on the right,
 * visible only on the row whose position equals the stored selected position. getView builds a new
 * view tree on every call, so a changed selection shows once the list redraws its rows.
 * setSelectedPosition only stores the new index and starts no redraw itself. Items are cast to
 * String, so the list must hold strings.
 */
package com.paypal.android.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.List;

public final class SelectableListAdapter extends ArrayAdapter
{
	/**
	 * Image data for the check mark, handed unchanged to ViewUtils.createImageView in getView.
	 */
	private static final String CHECKED_CHECKBOX = "iVBORw0KGgoAAAANSUhEUgAAAGQAAABZCAYAAADIBoEnAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABb9JREFUeNrsnE1oXFUUx+8MgyD9YHDRLrow1S6LJgsV3JgsgnSXLtwJTTcqcWGL4La2SyHEjZKupkI2rpp9F2YVIQunJAGjNIkRgqRCLUwkUCLjOcz/kuc4mfdxP96d+86BwxtC5r157zfnf865H1NXYkFZXR5BMet2X4zh+LIAKRdEk7xFL3fp+BEd36Xjq/JkyoExSf4XeRd+SD5H/j75JYkQvzAW6PADeTPx5zPkX5G/Tn7VBhQBkk2iGMStU/7FKhQBMhzGOKJiMuVfrUERIOkwxjO+RUN5wwSKABkOo5nzrRrKNKBcESDlwUja5+QfsoTR+a7meWNDEFiHoY2BXCS/T+c9T8e1Wu2lY4mQcmBom4aEXUEDeU6AlAdD22vk35K/Q/52WrKvCQynMPptCb5PvjVIwmoVh9HMWdrasHXyefIn5BsEpSNAToC0PcPQ9jegrCJS9iqfQzBiO17S5RnEIfkR+XHly16C8SUdZku49CPkkJ/JtykynlW+DyEYM3S44/myOm/8BhD70hieVFQtj5c84MYQErXNQNKaw0aFYDQBo+npksuQp9/JNwnEkQyd/NcWPCXxA8jTen8FJUBOomPWUxJ/BIn6Y1CPIUD85Q3uKxYB5NQuvPJAEnnDtUTdI/8FIPZNThZ7hLjOGz8iX/xJ3i4iUZUBgn7DZd5YhkwxhLWiElUJIFhV6FKq5nW+IBCbNk8ca4S46jc4ed9FSbtHMLZsX6ARYXTw+qlJRzC+QMe9aZq8T7NaZDBYqtoOomMHMuUURowR0nIEgyPjOZJ3x+UN1COKDhdS5RVGNJLlSKq8w4gpQloxwIgCiAOpKg3GyEsWxqp2LUZHqTBiiJBWTDCMy97EN5THdb5XvZHPvUGT9w6ig2VqxtLpDgCDV4JslAXDWLKwsyip33raUg9FHzuC0URVNTYqHbhzycKeu/5kyt/Y78g/IH/P4e7UWzHCKBwhmBJNG03V05k8yd+2FS3oOXYt3T/DcDZQ6CWH5JgS5aX4vOeOx4DO87JNS7nF1rC6XoiwHwqM3JKVWCme1XgpPu+PuEb+lqmEYdLJRs9xHxH8zPZ8hrcIMVjXxPvueIvXWfKHvGmlyEPA9Rcs3DODeKh6M33t0Or4eo6HYbps/2OAuUTnmyDPK5c2Erle0nlsM6+VIVm2VopPA8oF1dtN1Mj4hWAQn1lo/O7h9VrWlYTBAcGy/RmL19RQzuWAcsewI9f7MQ5R3nZUoFbPAGPWwXUzQ0FHbvoZ7qLX2Auh1ygExMPyyySUiZToMK2o1lFRbanArW7Q+NmCcp38lUEb7C2UubqiOgqxosoExCOMZPU1jeqr/6coTMrcHURHsBVV1gh5U/V2+vi0T9DV809RXMAXw6TMTSbxrZCTeL/VUrryG6iwxjx8Fh4C/1T15iN+he4Xray4vF1VAY1RGSd1upHH5LfJL0PnVxx/lotI8g080KIwlgGjM2owhkbIkBL0huPqawlfgDMF88Yc8sZqqM2fNSB9nXNLuVmyadL8zUH6OIk/VSNohSao6GZ5N+kUvWR/HMi9zKuTKeSRhFEYSALMCjk3dbeRjMuykc4b1oAkwHxNh8t4ML6N88ai7jfUiJu1ZUAE5Tn5dSRkX9Gi92so9BtHAuT/YJYRLSsePv8i8sbT0AcNSwOSiJYp5BZXxhsueayKo2JDRWJOVy4it0w4kDA9NMK2OSrjVKUD0R0/JMxmecx5g8eptn2skowKSELCOFIeWCpx11HiPlGRmdfF1vQAbxrmFU7gS3i9oSI076vfkVduGnTjWqo6AsQelAcFkv1SzFJVKpBEsp/KCGUndqkqHUhOKLrEjVaqggCSEQpXVduxS1UwQFKgRF9VBQlkCJToq6pggQyA8g35T1WRKm3B/dYJQ+l2X/AQPsP5R4mJiWSJCRABIiZABIiZABEgYgJEgIgJEDEBIkDE0u1fAQYA3p2Buu6CTa4AAAAASUVORK5CYII=";
	
	/**
	 * Compared with each row's position in getView; an index outside the list range, such as -1,
	 * leaves every check hidden.
	 */
	private int selectedPosition;
	
	/**
	 * @param selectedPosition position of the item shown as checked
	 */
	public SelectableListAdapter( Context context, List items, int selectedPosition ) {
		// Layout resource 0 is passed because getView builds its own views in code and never
		// inflates one.
		super( context, 0, items );
		
		this.selectedPosition=selectedPosition;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// Throws ClassCastException if the item at this position is not a String.
		final String item=(String) getItem(position);
		
		// convertView is never reused, so no state from an earlier row is carried over, at the
		// cost of new views on every call.
		final LinearLayout outerLayout = new LinearLayout( parent.getContext() );
		
		RelativeLayout layout=new RelativeLayout(parent.getContext());
		outerLayout.addView(layout);
		
		ViewUtils.setMargins(layout, null, "6dip", null, "6dip");
		
		//Checkbox indicating if this item has been selected
		final ImageView checkImage=ViewUtils.createImageView(parent.getContext(), CHECKED_CHECKBOX, "checked");
		// Fixed id so the description text can be placed LEFT_OF this image.
		checkImage.setId(2303);
		LayoutParams imageLayoutParams = ViewUtils.createRelativeLayoutParams(parent.getContext(), "20dip", "20dip", RelativeLayout.ALIGN_PARENT_RIGHT );
		// Combined with ALIGN_PARENT_RIGHT, this pins the check image to the top-right corner of
		// the row.
		imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(checkImage, imageLayoutParams);
        checkImage.setColorFilter(ColorPalette.SELECTION_COLOR);
        
        // The visibility check below uses INVISIBLE rather than GONE, so the image keeps its space
        // and the text gets the same width on selected and unselected rows.
        ViewUtils.setMargins(checkImage, null, null, "8dip", null);
        
        //Hide the check mark unless this item is selected
		if( position != selectedPosition )
			checkImage.setVisibility(View.INVISIBLE);
		
		//Description text
		TextView descriptionTextView=new TextView(parent.getContext());
		descriptionTextView.setId(2302);
		ViewUtils.styleTextView(descriptionTextView, 83);
		LayoutParams layoutParams = ViewUtils.createRelativeLayoutParams(parent.getContext(), "20dip", "20dip", RelativeLayout.ALIGN_PARENT_LEFT );
		// Bounds the text to the left of the check image, so long text wraps instead of running
		// under it.
		layoutParams.addRule(RelativeLayout.LEFT_OF, 2303);
		layout.addView(descriptionTextView, layoutParams);
		ViewUtils.setPadding(descriptionTextView, "6dip", "6dip", "6dip", "6dip");
		descriptionTextView.setText(item);
		
		// The relative layout is returned wrapped in the outer linear layout.
		return outerLayout;
	}
	
	/**
	 * Sets the selected position
	 */
	public void setSelectedPosition( int selectedPosition)
	{
		// Does not call notifyDataSetChanged, so the check moves only after the caller makes the
		// list redraw.
		this.selectedPosition=selectedPosition;
	}
}
