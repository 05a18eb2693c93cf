/*
 * Lets the user pick one age or degree value from a list loaded from the server. The flag extra
 * picks both the URL and the parse mode. The incoming position is sent back untouched with the
 * chosen text, so the caller can tell which field the answer belongs to. Choosing a row returns
 * RESULT_OK and closes the page; leaving by the back arrow sets no result.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.ArrayList;

/**
 * 完善资料中的年龄(flag为false)或学历(flag为true)选择，选中后把结果(position、selectinfo)返回
 */
public class NeedPerfectInfoActivity extends BaseActivity {

	private ListView list;
	private RelativeLayout rel_no_data;
	private ArrayAdapter<String> adapter;
	/**
	 * Backs the ArrayAdapter directly, so changes made here show after notifyDataSetChanged.
	 */
	private ArrayList<String> data = new ArrayList<String>();
	private int position;
	/** true学历，false年龄 */
	private boolean isDegree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_perfect_info);
		// -1 when the caller passed no position; the value is only echoed back.
		position = getIntent().getIntExtra("position", -1);
		isDegree = getIntent().getBooleanExtra("flag", false);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(isDegree ? "选择学历" : "选择年龄");
		TextView drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		list = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("selectinfo", data.get(index));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		requestData();
	}

	private void requestData() {
		// Offline, no request is made and the list stays empty.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
			return;
		}
		DialogUtils.loading(this, "正在加载");
		final String url = isDegree ? UrlHelper.getDegreeUrl : UrlHelper.getAgeUrl;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return HttpHelper.doCookieGet(NeedPerfectInfoActivity.this, url);
			}

			@Override
			protected void onPostExecute(String result) {
				// Dismisses only if the loading dialog is still up.
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				data.clear();
				// A null response is treated as no data, so the no-data panel appears instead of
				// an error toast.
				if (result != null) {
					data.addAll(JsonParse.getDegreeOrAge(result, isDegree));
				}
				adapter.notifyDataSetChanged();
				if (data.size() == 0) {
					list.setVisibility(View.GONE);
					rel_no_data.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}
}
