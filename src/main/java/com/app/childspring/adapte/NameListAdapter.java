package com.app.childspring.adapte;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.childspring.R;

import java.util.ArrayList;

/**
 * The rows of the place, school and class pickers: one name per item_city row.
 */
public abstract class NameListAdapter<T> extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<T> mList;

	public NameListAdapter(Context context, ArrayList<T> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	protected abstract String getName(T item);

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_city, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textView_name)).setText(getName(mList.get(position)));
		return convertView;
	}
}
