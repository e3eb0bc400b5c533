/*
 * Lists district models in the shared item_city row, writing each district's name into the row's
 * name text view; ModelListAdapter handles inflating and recycling.
 */
package com.app.childspring.adapte;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.model.AreaModel;

import java.util.ArrayList;

public class AreaAdapter extends ModelListAdapter<AreaModel> {

	public AreaAdapter(Context context, ArrayList<AreaModel> list) {
		super(context, list, R.layout.item_city);
	}

	@Override
	protected void bindView(View row, AreaModel item) {
		((TextView) row.findViewById(R.id.textView_name)).setText(item.getDistrictName());
	}
}
