package com.app.childspring.adapte;

import android.content.Context;

import com.app.childspring.model.AreaModel;

import java.util.ArrayList;

public class AreaAdapter extends NameListAdapter<AreaModel> {

	public AreaAdapter(Context context, ArrayList<AreaModel> list) {
		super(context, list);
	}

	@Override
	protected String getName(AreaModel item) {
		return item.getDistrictName();
	}
}
