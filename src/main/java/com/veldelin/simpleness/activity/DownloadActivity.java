/*
 * Hosts DownloadFragment in the shared base layout.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.fragment.DownloadFragment;

/**
 * 我的下载：显示下载管理(DownloadFragment)
 */
public class DownloadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_groupfragment);
		// On recreation the fragment manager restores the fragment itself; adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_layout, new DownloadFragment()).commit();
		}
	}
}
