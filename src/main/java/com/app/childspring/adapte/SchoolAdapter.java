/*
 * Lists school models in the shared item_city row, writing each school's name into the name text
 * view; ModelListAdapter inflates and recycles the rows.
 */
package com.app.childspring.adapte;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.model.SchoolModel;

import java.util.ArrayList;

public class SchoolAdapter extends ModelListAdapter<SchoolModel> {

	public SchoolAdapter(Context context, ArrayList<SchoolModel> list) {
		super(context, list, R.layout.item_city);
	}

	@Override
	protected void bindView(View row, SchoolModel item) {
		((TextView) row.findViewById(R.id.textView_name)).setText(item.getSchoolname());
	}
}
