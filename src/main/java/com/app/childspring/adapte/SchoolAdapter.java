package com.app.childspring.adapte;

import android.content.Context;

import com.app.childspring.model.SchoolModel;

import java.util.ArrayList;

public class SchoolAdapter extends NameListAdapter<SchoolModel> {

	public SchoolAdapter(Context context, ArrayList<SchoolModel> list) {
		super(context, list);
	}

	@Override
	protected String getName(SchoolModel item) {
		return item.getSchoolname();
	}
}
