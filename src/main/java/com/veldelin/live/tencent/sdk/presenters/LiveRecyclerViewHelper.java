/*
 * Loads the room list off the main thread with an AsyncTask and, back on the main thread, hands
 * the server reply together with UserServerHelper's room list to the listener.
 */
package com.veldelin.live.tencent.sdk.presenters;

import android.os.AsyncTask;

import com.veldelin.live.tencent.sdk.presenters.viewinface.OnShowRoomListListener;

/**
 * 功能：获取直播室列表数据
 */

public class LiveRecyclerViewHelper extends Presenter {
    private OnShowRoomListListener mOnShowRoomListListener;

    public LiveRecyclerViewHelper(OnShowRoomListListener onShowRoomListListener) {
        this.mOnShowRoomListListener = onShowRoomListListener;
    }

    @Override
    public void onDestroy() {
        mOnShowRoomListListener = null;
    }

    /**
     * 获取数据
     */
    public void getPageData() {
        new GetRoomListTask().execute(0, 20);
    }

    private class GetRoomListTask extends AsyncTask<Integer, Integer, UserServerHelper.RequestBackInfo> {
        @Override
        protected UserServerHelper.RequestBackInfo doInBackground(Integer... params) {
            // Runs on a background thread, so the blocking server request stays off the main
            // thread.
            return UserServerHelper.getInstance().getRoomList();
        }

        @Override
        protected void onPostExecute(UserServerHelper.RequestBackInfo back) {
            // A null reply is dropped, and so is any reply arriving after onDestroy has cleared
            // the listener.
            if (back != null) {
                if (mOnShowRoomListListener != null)
                    mOnShowRoomListListener.showRoomList(back, UserServerHelper.getInstance().getRoomListData());
            }
        }
    }
}
