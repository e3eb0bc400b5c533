/*
 * Lists class models in the shared item_city row, showing each class name in the name text view;
 * ModelListAdapter handles inflating, recycling and positions.
 */
package com.app.childspring.adapte;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.model.ClassModel;

import java.util.ArrayList;

public class ClassAdapter extends ModelListAdapter<ClassModel> {

	public ClassAdapter(Context context, ArrayList<ClassModel> list) {
		super(context, list, R.layout.item_city);
	}

	@Override
	protected void bindView(View row, ClassModel item) {
		((TextView) row.findViewById(R.id.textView_name)).setText(item.getClassName());
	}
}
