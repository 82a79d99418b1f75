/*
 * Shows each string of the given list in the platform's one-line list row; ArrayAdapter keeps that
 * list, so later changes show after notifyDataSetChanged.
 */
package com.peltaren.android.hs4hf;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * List adapter showing the alert lines (InputHandler.alertListItems) one text row each.
 */
public class AlertListElementAdapter extends ArrayAdapter<String> {

	public AlertListElementAdapter(Context context, ArrayList<String> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
