package com.app.childspring.adapte;

import android.content.Context;

import com.app.childspring.model.ClassModel;

import java.util.ArrayList;

public class ClassAdapter extends NameListAdapter<ClassModel> {

	public ClassAdapter(Context context, ArrayList<ClassModel> list) {
		super(context, list);
	}

	@Override
	protected String getName(ClassModel item) {
		return item.getClassName();
	}
}
