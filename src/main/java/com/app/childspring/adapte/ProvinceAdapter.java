/*
 * Lists province models in the shared item_city row, putting each province's name in the row's
 * name text view; recycling and counts come from ModelListAdapter.
 */
package com.app.childspring.adapte;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.model.ProvinceModel;

import java.util.ArrayList;

public class ProvinceAdapter extends ModelListAdapter<ProvinceModel> {

	public ProvinceAdapter(Context context, ArrayList<ProvinceModel> list) {
		super(context, list, R.layout.item_city);
	}

	@Override
	protected void bindView(View row, ProvinceModel item) {
		((TextView) row.findViewById(R.id.textView_name)).setText(item.getProvinceName());
	}
}
