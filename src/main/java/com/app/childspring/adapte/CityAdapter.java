package com.app.childspring.adapte;

import android.content.Context;

import com.app.childspring.model.CityModel;

import java.util.ArrayList;

public class CityAdapter extends NameListAdapter<CityModel> {

	public CityAdapter(Context context, ArrayList<CityModel> list) {
		super(context, list);
	}

	@Override
	protected String getName(CityModel item) {
		return item.getCityName();
	}
}
