/*
 * Lists city models in the shared item_city row, writing each city's name into the name text view;
 * a recycled row's old text is simply overwritten.
 */
package com.app.childspring.adapte;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.model.CityModel;

import java.util.ArrayList;

public class CityAdapter extends ModelListAdapter<CityModel> {

	public CityAdapter(Context context, ArrayList<CityModel> list) {
		super(context, list, R.layout.item_city);
	}

	@Override
	protected void bindView(View row, CityModel item) {
		((TextView) row.findViewById(R.id.textView_name)).setText(item.getCityName());
	}
}
