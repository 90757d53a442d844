/*
 * Shows a drop-down list of country entries below an anchor view, writes the picked name into a
 * text view and records the picked position in CountryCodes.currentIndex. The PopupWindow, its
 * list and its adapter are built on the first show() and reused afterwards. Each show() sizes the
 * window to the width of one view and three quarters of the height of another before dropping it
 * below the anchor. hide() only dismisses the window so it can be shown again, while dismiss()
 * also drops it so the next show() builds a new one.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obratix.android.widget.AreaAutoViewAdapter;

public class AreaSelectPopup {

	private PopupWindow popupWindow;
	private Context context;
	private TextView areaTextView;
	private View anchorView;
	private View heightView;
	private View widthView;
	private ImageView arrowImage;
	private AreaAutoViewAdapter adapter;

	/**
	 * 
	 * @param context
	 * @param tv
	 *            显示area的view
	 * @param areaLayout
	 *            popwindow锚点view
	 * @param findView
	 *            popwindow height view
	 * @param leftView
	 *            popwindow width view
	 * @param imageView
	 *            popwindow 消失时用来改变箭头
	 */
	public AreaSelectPopup(final Context context, TextView tv,
			View areaLayout, View findView, View leftView, ImageView imageView) {
		this.context = context;
		this.areaTextView = tv;
		this.anchorView = areaLayout;
		this.heightView = findView;
		this.widthView = leftView;
		this.arrowImage = imageView;
	}

	public AreaSelectPopup(Context context, TextView tv, View areaLayout,
			View findView, View leftView) {
		this.context = context;
		this.areaTextView = tv;
		this.anchorView = areaLayout;
		this.heightView = findView;
		this.widthView = leftView;
	}

	public void show() {
		// Returning early keeps a second call from resizing or re-showing a window that is already
		// on screen.
		if (popupWindow != null && popupWindow.isShowing()) {
			return;
		}
		if (popupWindow == null) {

			View v = LayoutInflater.from(context).inflate(
					ResourceIds.LayoutIds.areaListPopup, null);
			ListView lv = (ListView) v
					.findViewById(ResourceIds.IdRes.areaListView);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// adapter is assigned further down, but a click can only arrive after the list
					// is shown, by which time it is set.
					String area = adapter.mList.get(position).getName();
					areaTextView.setText(area + "");

					// The stored index lines up with CountryCodes.countryList only because the
					// adapter list is filled from that list in the same order.
					CountryCodes.currentIndex = position;
					hide();
				}
			});
			adapter = new AreaAutoViewAdapter(context);
			lv.setAdapter(adapter);
			adapter.mList.addAll(CountryCodes.countryList);
			adapter.notifyDataSetChanged();
			popupWindow = new PopupWindow(v, widthView.getWidth(),
					(int) (heightView.getHeight() * 0.75));
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// A non-null background lets the window react to outside touches and be dismissed by
			// them.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// A failure while looking up or setting the arrow drawable is swallowed, so
					// dismissal never throws. A missing drawable name resolves to id 0.
					try {
						if (null != arrowImage) {
							arrowImage
									.setImageResource(ResourceUtils
											.getDrawableId(
													context,
													"obratix_arrow_down"));
						}
					} catch (Throwable t) {
					}
				}
			});
		}
		// Sizing is repeated on every show so the popup follows the views' current measured sizes.
		// For example, a height view 600 px tall gives a popup (int)(600 * 0.75) = 450 px tall.
		popupWindow.setWidth(widthView.getWidth());
		popupWindow.setHeight((int) (heightView.getHeight() * 0.75));
		popupWindow.update();
		popupWindow.showAsDropDown(anchorView);
	}

	public void hide() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Clearing the field makes the next show() inflate a fresh layout and adapter.
			popupWindow = null;
		}
	}
}
