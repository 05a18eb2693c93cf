/*
 * Builds the study group page: a title bar whose left control goes back through the host activity,
 * the page title, and a child GroupListFragment placed in the list container.
 */
package com.im.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;

/**
 * 学习群页：标题栏加群列表(GroupListFragment)
 */
public class GroupFragment extends Fragment {
	private View mRootView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_group, container, false);
		TextView back = (TextView) mRootView.findViewById(R.id.drawable_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the tap to the host activity's back handling, so the fragment has no back
				// behaviour of its own.
				getActivity().onBackPressed();
			}
		});
		TextView title = (TextView) mRootView.findViewById(R.id.title);
		title.setText("学习群");
		// 群列表放在 group_list_container 中，只添加一次
		if (getChildFragmentManager().findFragmentById(R.id.group_list_container) == null) {
			// commit only schedules the transaction, so the child fragment is attached after
			// onCreateView returns.
			getChildFragmentManager().beginTransaction()
					.add(R.id.group_list_container, new GroupListFragment()).commit();
		}
		return mRootView;
	}
}
