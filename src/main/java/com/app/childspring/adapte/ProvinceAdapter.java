package com.app.childspring.adapte;

import android.content.Context;

import com.app.childspring.model.ProvinceModel;

import java.util.ArrayList;

public class ProvinceAdapter extends NameListAdapter<ProvinceModel> {

	public ProvinceAdapter(Context context, ArrayList<ProvinceModel> list) {
		super(context, list);
	}

	@Override
	protected String getName(ProvinceModel item) {
		return item.getProvinceName();
	}
}
