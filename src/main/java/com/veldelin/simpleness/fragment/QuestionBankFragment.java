/*
 * Lists question banks in a paged, auto-loading list and opens a bank's detail screen on tap.
 * lazyLoad is gated by the base class's visibility flag and by isPrepared; it checks the network,
 * then calls requestNet and initListener. requestNet fetches limit items from offset start on a
 * background thread, and onPostExecute routes the result to parseList, the no-network view or the
 * empty view. parseList either builds a new adapter over a fresh list or, when loadMore is set,
 * appends to the current one. onActivityResult writes the counts returned by the detail screen
 * back into the tapped entry.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BankDetailActivity;
import com.veldelin.simpleness.activity.ExercisesActivity;
import com.veldelin.simpleness.adapter.QuestionBankAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.BankInfoEntity;
import com.veldelin.simpleness.entity.QuestionBankEntry;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.util.ArrayList;

public class QuestionBankFragment extends BaseExercisesFragment {

	private SingleLayoutListView mSingleLayoutListView;
	/**
	 * Raw list position of the last opened bank; onActivityResult uses index - 1 to find its entry
	 * in mList.
	 */
	private int index;
	/**
	 * Offset of the next page: 0 for the first page, raised by limit for each load-more and
	 * lowered again when that request fails.
	 */
	private int start;
	/**
	 * parseList treats a page shorter than this as the last.
	 */
	private int limit = 12;
	private LinearLayout noNet;
	private RelativeLayout noData;
	/**
	 * True while a load-more request is pending; it decides whether results append or replace, and
	 * whether a failure shows a toast or the no-network view.
	 */
	private boolean loadMore;
	
	private ExercisesActivity mActivity;
	
	private AppContext appContext;
	/**
	 * Set once the views exist, so lazyLoad does nothing before onCreateView has run.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	/**
	 * True after a successful response and false after a request throws; together with
	 * mHasLoadedOnce it lets lazyLoad retry after a failure.
	 */
	private boolean mHasNet;
	
	private ArrayList<BankInfoEntity> mList;
	private QuestionBankAdapter mAdapter;
	
	public static QuestionBankFragment getInstance() {
		return new QuestionBankFragment();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_customized_course, container, false);
		mSingleLayoutListView = (SingleLayoutListView) view.findViewById(R.id.custom_course_class_list);
		noNet = (LinearLayout) view.findViewById(R.id.lne_no_network);
		noData = (RelativeLayout) view.findViewById(R.id.rel_no_data);
		mActivity = (ExercisesActivity) getActivity();
		appContext = (AppContext) mActivity.getApplication();
		isPrepared = true;
		return view;
	}
	
	@Override
	protected void lazyLoad() {
		// Loads when the page is visible and its view is ready, unless a load already succeeded.
		if ((isVisible && isPrepared && (!mHasLoadedOnce || !mHasNet))) {
			// When offline the no-network view is shown, and tapping it runs lazyLoad again.
			if(!UIUtils.isNetworkAvailable()){
				mSingleLayoutListView.setVisibility(View.GONE);
				noNet.setVisibility(View.VISIBLE);
				noNet.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						lazyLoad();
					}
				});
			}else{
				mSingleLayoutListView.setVisibility(View.VISIBLE);
				noNet.setVisibility(View.GONE);
				requestNet();
				// The paging and item-click listeners are installed only once a load has started
				// while online.
				initListener();
			}
			
		}
	}
	
	private void initListener() {
		mSingleLayoutListView.setAutoLoadMore(true);
		mSingleLayoutListView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(!UIUtils.isNetworkAvailable()){
					ToastUtils.makeText(mActivity, getString(R.string.network_not_connected), 1);
				}else{
					// Moves the offset forward one page before requesting, for example from 0 to
					// 12; onPostExecute reverses this if the request fails.
					start += limit;
					loadMore = true;
					requestNet();
				}
			}
		});
		
		mSingleLayoutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!UIUtils.isNetworkAvailable()){
					ToastUtils.makeText(mActivity, getString(R.string.network_not_connected), 1);
				}else{
					// List positions run one ahead of mList indices, so position 1 maps to entry
					// 0.
					BankInfoEntity bankEntity = mList.get(position - 1);
					// The checks run in order: no questions, then overdue, then not started. Only
					// a bank that passes all three opens the detail screen.
					if (bankEntity.getTotalQuestionCount() == 0) {
						ToastUtils.makeText(mActivity, getString(R.string.zero_count), 1);
					} else if (bankEntity.isOverdue()) {
						ToastUtils.makeText(mActivity, getString(R.string.question_bank_overdue),
									1);
					} else if (bankEntity.isNotStart()) {
						ToastUtils.makeText(mActivity, getString(R.string.question_bank_no_begin),
									1);
					}
					else {
						Intent intent = new Intent(mActivity, BankDetailActivity.class);
						intent.putExtra("bankEntity", bankEntity);
						index = position;
						intent.putExtra(ConstantUtils.examItemPosition, position - 1);
						intent.putExtra(ConstantUtils.examPaperType, 3);
						// onActivityResult matches on request code 1, and index keeps the raw
						// position for that lookup.
						startActivityForResult(intent, 1);
					}
				}
			}
		});
		
	}

	private void requestNet() {
		new AsyncTask<Void, Void, ArrayList<BankInfoEntity>>(){
			String netschoolId = SpUtils.getInstance(mActivity).get("netschoolId",null);
			private boolean failed;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				DialogUtils.loading(mActivity);
			}

			@Override
			protected ArrayList<BankInfoEntity> doInBackground(Void... params) {
				try {
					String json = HttpHelper.doCookieGet(mActivity, UrlHelper.getQuestionBankListUrl(start, limit, appContext.userInfo.accountId));
					QuestionBankEntry questionBankBean = new Gson().fromJson(json, QuestionBankEntry.class);
					// An unsuccessful response or a missing result returns null without setting
					// failed, so onPostExecute treats it as an empty page, not a network error.
					if(questionBankBean.isSuccess() && questionBankBean.getResult() != null){
						mHasNet = true;
						return questionBankBean.getResult().getList();
					}
				} catch (Exception e) {
					mHasNet = false;
					failed = true;
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<BankInfoEntity> mList) {
				super.onPostExecute(mList);
				// A failed request steps a load-more back or shows the no-network view. A null or
				// empty page ends paging during load-more, but on the first page it shows the
				// empty view.
				if(failed){
					if(loadMore){
						// Reverses the offset step from onLoadMore, for example from 12 back to 0,
						// so a retry asks for the same page.
						start -= limit;
						loadMore = false;
						mSingleLayoutListView.onLoadMoreComplete();
						ToastUtils.makeText(mActivity, getString(R.string.network_not_connected), 1);
					}else{
						mSingleLayoutListView.setVisibility(View.GONE);
						noNet.setVisibility(View.VISIBLE);
						noNet.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								lazyLoad();
							}
						});
					}
				}else if(mList != null && !mList.isEmpty()){
					// mHasLoadedOnce is set only if parseList completes, so an exception there
					// leaves lazyLoad free to load again.
					try {
						parseList(mList);
						mHasLoadedOnce = true;
					} catch (Exception e) {
						mHasLoadedOnce = false;
					}
					
				}else{
					// An empty page during load-more means nothing is left, so auto-load and the
					// footer are turned off.
					if(loadMore){
						mSingleLayoutListView.setAutoLoadMore(false);
						mSingleLayoutListView.removeFooter();
						mSingleLayoutListView.onLoadMoreComplete();
					}else{
						noData.setVisibility(View.VISIBLE);
						mSingleLayoutListView.setVisibility(View.GONE);
					}
				}
				DialogUtils.dismissLoading();
			}
			
		}.execute();
	}
	
	private void parseList(ArrayList<BankInfoEntity> mList){
		// A page shorter than limit, such as 5 of 12, is the last one: auto-load stops and the
		// footer is removed before the page is added.
		if(mList.size() < limit){
			mSingleLayoutListView.setAutoLoadMore(false);
			mSingleLayoutListView.removeFooter();
			mSingleLayoutListView.onLoadMoreComplete();
		}
		// Load-more appends to the existing list and adapter; a first load replaces both with a
		// new list copied from the page.
		if(loadMore){
			this.mList.addAll(mList);
			mAdapter.notifyDataSetChanged();
			mSingleLayoutListView.onLoadMoreComplete();
			loadMore = false;
		}else{
			this.mList = new ArrayList<>();
			this.mList.addAll(mList);
			mAdapter = new QuestionBankAdapter(this.mList);
			mSingleLayoutListView.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 2) {
				// Only resultCode 2 with updateData true changes anything: the returned entity's
				// total error and finish counts are copied into its error and done counts before
				// it replaces the tapped entry.
				boolean updateData = data.getBooleanExtra("updateData", false);
				if (updateData) {
					BankInfoEntity bankEntity = (BankInfoEntity) data.getParcelableExtra("bankEntity");
					bankEntity.setErrorQuestionCount(bankEntity.getTotalErrorCount());
					bankEntity.setDoneQuestionCount(bankEntity.getTotalFinishCount());
					mList.set(index - 1, bankEntity);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
