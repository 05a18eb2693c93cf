/*
 * Hosts a GroupFragment in the fl_layout container, reusing an instance the fragment manager
 * already holds there, and drops its reference when destroyed.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.veldelin.cus.zcjy01.R;
import com.im.fragment.GroupFragment;

public class GroupFragmentActivity extends BaseActivity{
	
	private GroupFragment groupFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_groupfragment);
		// After recreation the fragment manager may already hold the fragment in this container,
		// so it is looked up before a new one is made.
		groupFragment = (GroupFragment) getSupportFragmentManager().findFragmentById(R.id.fl_layout);
		if(groupFragment==null){
			groupFragment = new GroupFragment();
		}
		FragmentTransaction psTransaction = getSupportFragmentManager().beginTransaction();
        // Adding a fragment that is already added would throw, so an existing one is only shown.
        if (!groupFragment.isAdded()) {   
        	psTransaction.add(R.id.fl_layout, groupFragment).commit();
        } else {  
        	psTransaction.show(groupFragment).commit();
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(groupFragment!=null){
			getSupportFragmentManager().beginTransaction().remove(groupFragment);
			groupFragment=null;
		}
	}
	

}
