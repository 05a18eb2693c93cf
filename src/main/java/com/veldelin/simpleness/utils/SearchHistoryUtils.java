/*
 * Keeps three per-account search histories (general, class and VIP) in SharedPreferences files
 * named accountId + "history", "class_history" or "vip_history". Each is stored under key
 * "search_history" as one string joined by "-_-". The save methods put a new query at the front,
 * skip it if ArrayUtils.contains finds it, and once at the cap (10, 15 and 10) drop the oldest.
 * The get methods split the string back, and the clear methods empty the whole file.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SearchHistoryUtils {	
	/**
	 * @param context
	 * @param text 搜索历史的查询字符串
	 */
	public static void saveSearchHistoryToSP(Context context,String text,String accountId){
		int maxSearchHistorySize = 10;
		SharedPreferences mysp = context.getSharedPreferences(accountId+"history",Context.MODE_PRIVATE);
		String search_history_text = mysp.getString("search_history", null);
		SharedPreferences.Editor myEditor = mysp.edit();
		if(search_history_text != null){
			String search_history_arr[] = search_history_text.split("-_-");
			// An existing query is not moved to the front; the stored order stays as it was.
			if(ArrayUtils.contains(search_history_arr, text)){
				//如果搜索历史中原来存在这个值的话则不再保存这个值，直接返回
				return;
			}else if(search_history_arr.length < maxSearchHistorySize){
				//若历史长度小于10则将最新的值添加到数组头 
				String search_history_arr_new[] = new String[search_history_arr.length+1];
				// The old entries shift one slot right and the new text takes slot 0, for example
				// ["b","a"] plus "c" gives ["c","b","a"].
				System.arraycopy(search_history_arr, 0, search_history_arr_new, 1, search_history_arr.length);
				search_history_arr_new[0] = text;
				myEditor.putString("search_history", StringUtils.stringArrayToStringForSearchHistory(search_history_arr_new));
				myEditor.commit();
				return;
			}else{
				//若搜索历史长度已达10，则将旧条目依次后移一位，头一个值是新值，最后一个旧条目被剔除
				for (int i = search_history_arr.length - 1; i >= 0; i--) {
					if (i>=1) {
						search_history_arr[i] = search_history_arr[i-1];
					}
				}
				search_history_arr[0] = text;
				myEditor.putString("search_history", StringUtils.stringArrayToStringForSearchHistory(search_history_arr));
				myEditor.commit();
				return;
			}
		}else{
			//如果搜索历史为空，则直接将值添加作为首值存到搜索历史shardpreference里面,不用转换成字符串存储
			myEditor.putString("search_history", text);
			myEditor.commit();
		}
	}
	
	/**
	 * @param context
	 * @param text 搜索历史的查询字符串
	 */
	public static void saveClassSearchHistoryToSP(Context context,String text,String accountId){
		// Same algorithm as saveSearchHistoryToSP, but with a separate file and a cap of 15
		// entries.
		int maxSearchHistorySize = 15;
		SharedPreferences mysp = context.getSharedPreferences(accountId+"class_history",Context.MODE_PRIVATE);
		String search_history_text = mysp.getString("search_history", null);
		SharedPreferences.Editor myEditor = mysp.edit();
		if(search_history_text != null){
			String search_history_arr[] = search_history_text.split("-_-");
			if(ArrayUtils.contains(search_history_arr, text)){
				//如果搜索历史中原来存在这个值的话则不再保存这个值，直接返回
				return;
			}else if(search_history_arr.length < maxSearchHistorySize){
				//若历史长度小于15则将最新的值添加到数组头 
				String search_history_arr_new[] = new String[search_history_arr.length+1];
				System.arraycopy(search_history_arr, 0, search_history_arr_new, 1, search_history_arr.length);
				search_history_arr_new[0] = text;
				myEditor.putString("search_history", StringUtils.stringArrayToStringForSearchHistory(search_history_arr_new));
				myEditor.commit();
				return;
			}else{
				//若搜索历史长度已达15，则将旧条目依次后移一位，头一个值是新值，最后一个旧条目被剔除
				for (int i = search_history_arr.length - 1; i >= 0; i--) {
					if (i>=1) {
						search_history_arr[i] = search_history_arr[i-1];
					}
				}
				search_history_arr[0] = text;
				myEditor.putString("search_history", StringUtils.stringArrayToStringForSearchHistory(search_history_arr));
				myEditor.commit();
				return;
			}
		}else{
			//如果搜索历史为空，则直接将值添加作为首值存到搜索历史shardpreference里面,不用转换成字符串存储
			myEditor.putString("search_history", text);
			myEditor.commit();
		}
	}

	/**
	 * @param context
	 * @param text 搜索历史的查询字符串
	 */
	public static void saveVipSearchHistoryToSP(Context context,String text,String accountId){
		// Same algorithm again, with the VIP file and a cap of 10.
		int maxSearchHistorySizeForVip = 10;
		SharedPreferences mysp = context.getSharedPreferences(accountId+"vip_history",Context.MODE_PRIVATE);
		String search_history_text = mysp.getString("search_history", null);
		SharedPreferences.Editor myEditor = mysp.edit();
		if(search_history_text != null){
			String search_history_arr[] = search_history_text.split("-_-");
			if(ArrayUtils.contains(search_history_arr, text)){
				//如果搜索历史中原来存在这个值的话则不再保存这个值，直接返回
				return;
			}else if(search_history_arr.length < maxSearchHistorySizeForVip ){
				//若历史长度小于10则将最新的值添加到数组头
				String search_history_arr_new[] = new String[search_history_arr.length+1];
				System.arraycopy(search_history_arr, 0, search_history_arr_new, 1, search_history_arr.length);
				search_history_arr_new[0] = text;
				myEditor.putString("search_history", StringUtils.stringArrayToStringForSearchHistory(search_history_arr_new));
				myEditor.commit();
				return;
			}else{
				//若搜索历史长度已达10，则将旧条目依次后移一位，头一个值是新值，最后一个旧条目被剔除
				for (int i = search_history_arr.length - 1; i >= 0; i--) {
					if (i>=1) {
						search_history_arr[i] = search_history_arr[i-1];
					}
				}
				search_history_arr[0] = text;
				myEditor.putString("search_history", StringUtils.stringArrayToStringForSearchHistory(search_history_arr));
				myEditor.commit();
				return;
			}
		}else{
			//如果搜索历史为空，则直接将值添加作为首值存到搜索历史shardpreference里面,不用转换成字符串存储
			myEditor.putString("search_history", text);
			myEditor.commit();
		}
	}
	
	/**
	 * @param context
	 * @return 从sp返回所有搜索历史
	 */
	public static String[]  getSearchHistoryFromSP(Context context,String accountId){
		// Returns null rather than an empty array when nothing has been saved, so callers must
		// check for null.
		SharedPreferences mysp = context.getSharedPreferences(accountId+"history",Context.MODE_PRIVATE);
		String search_history_text = mysp.getString("search_history", null);
		String[] searchHistoryList = null;
		if(search_history_text !=null){
			searchHistoryList = search_history_text.split("-_-");
			return searchHistoryList;
		}
		return null;
	}
	
	/**
	 * @param context
	 * @return 从sp返回所有搜索历史
	 */
	public static String[]  getSearchClassHistoryFromSP(Context context,String accountId){
		SharedPreferences mysp = context.getSharedPreferences(accountId+"class_history",Context.MODE_PRIVATE);
		String search_history_text = mysp.getString("search_history", null);
		String[] searchHistoryList = null;
		if(search_history_text !=null){
			searchHistoryList = search_history_text.split("-_-");
			return searchHistoryList;
		}
		return null;
	}

	public static String[]  getSearchVipHistoryFromSP(Context context,String accountId){
		SharedPreferences mysp = context.getSharedPreferences(accountId+"vip_history",Context.MODE_PRIVATE);
		String search_history_text = mysp.getString("search_history", null);
		String[] searchHistoryList = null;
		if(search_history_text !=null){
			searchHistoryList = search_history_text.split("-_-");
			return searchHistoryList;
		}
		return null;
	}
	
	/**
	 * clear() removes every key in this account's general history file, not only "search_history".
	 */
	public static void clearSearchHistoryFromSP(Context context,String accountId){
		SharedPreferences mysp = context.getSharedPreferences(accountId+"history", Context.MODE_PRIVATE);
		SharedPreferences.Editor myEditor = mysp.edit();
		myEditor.clear();
		myEditor.commit();
	}
	
	public static void clearSearchClassHistoryFromSP(Context context,String accountId){
		SharedPreferences mysp = context.getSharedPreferences(accountId+"class_history", Context.MODE_PRIVATE);
		SharedPreferences.Editor myEditor = mysp.edit();
		myEditor.clear();
		myEditor.commit();
	}

	public static void clearSearchVipHistoryFromSP(Context context,String accountId){
		SharedPreferences mysp = context.getSharedPreferences(accountId+"vip_history", Context.MODE_PRIVATE);
		SharedPreferences.Editor myEditor = mysp.edit();
		myEditor.clear();
		myEditor.commit();
	}

}
