/*
 * Stores per-account message drafts for each conversation in the private CustomerService
 * preferences file. getInstance opens that file on its first call and must run before the other
 * methods, which all use the static sp.
 */
package com.veldelin.simpleness.customerservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldelin.simpleness.app.AppContext;

public class CustomerServiceSPUtils {

	private static SharedPreferences sp;
	private static CustomerServiceSPUtils instance = new CustomerServiceSPUtils();

	private CustomerServiceSPUtils() {

	}

	public static CustomerServiceSPUtils getInstance(Context context) {
		if (sp == null) {
			sp = context.getApplicationContext().getSharedPreferences(
					"CustomerService", Context.MODE_PRIVATE);
		}
		return instance;
	}

	public String getDraftByOtherPartyId(AppContext context, long otherPartyId) {
		if (!context.isLogin()) {
			return "";
		}
		// Keys combine account and conversation, so account 7 and party 42 give draft_7_42. When
		// logged out, or when no draft is stored, this returns an empty string.
		return sp.getString("draft_" + context.userInfo.accountId + "_" + otherPartyId, "");
	}

	public void putDraft(AppContext context, long otherPartyId, String draft) {
		if (!context.isLogin()) {
			return;
		}
		// apply writes asynchronously. Calls made while logged out change nothing.
		sp.edit().putString("draft_" + context.userInfo.accountId + "_" + otherPartyId, draft).apply();
	}
	
	public void removeDraftById(AppContext context, long otherPartyId) {
		if (!context.isLogin()) {
			return;
		}
		sp.edit().remove("draft_" + context.userInfo.accountId + "_" + otherPartyId).apply();
	}
}
