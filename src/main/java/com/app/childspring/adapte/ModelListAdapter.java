/*
 * Generic BaseAdapter over an ArrayList whose rows are all inflated from the one layout id given
 * at construction. getView reuses the recycled row when the list view offers one and otherwise
 * inflates a new one, then always calls bindView. Because rows are reused, bindView must set every
 * field it shows.
 */
package com.app.childspring.adapte;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list of models shown one row layout per item; subclasses fill a row from its model.
 */
public abstract class ModelListAdapter<T> extends BaseAdapter {

	private LayoutInflater mInflater;
	private int mLayout;
	protected ArrayList<T> mList;

	public ModelListAdapter(Context context, ArrayList<T> list, int layout) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mLayout = layout;
	}

	protected abstract void bindView(View row, T item);

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id no longer matches its item once the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
		}
		bindView(convertView, mList.get(position));
		return convertView;
	}
}
