/*
 * Base fragment that keeps the layout's progress bar and shows or hides it. initView must run on
 * the fragment's view first, or both toggles do nothing.
 */
package com.app.childspring.activity.fregment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.app.childspring.R;

public class BaseFragment extends Fragment {

	private ProgressBar mProgressBar;

	public void initView(View view) {
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
	}

	public void showProgressBar() {
		if (mProgressBar != null && mProgressBar.getVisibility() != View.VISIBLE) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void dissmissProgressBar() {
		if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
