/*
 * Shows a full-screen gift picker. After inflation it registers with the GiftUtil singleton for
 * list updates and fills a horizontal RecyclerView with the current gift list. The user picks one
 * gift, adjusts a count up to 999, and sends it. Picking a gift calls refreshGiftNumView, which
 * wires or unwires the add, reduce and send buttons, so counting and sending respond only while a
 * gift is selected. When GiftUtil pushes a new list, updateGiftUI stores it and posts a message,
 * and the inner handler rebuilds the adapter and its click listener. Send and recharge clicks go
 * out through two listener interfaces that the host sets.
 */
package com.veldelin.live;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.GiftRecyclerviewAdapter;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.utils.ApiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GiftFullScreenLayout extends RelativeLayout implements View.OnClickListener, GiftUtil.UpdateGiftUIListener {

    private RecyclerView recyclerView_gift_fullScreen;

    private View rootView;
    private TextView recharge, send_gift;
    public TextView fullScreen_balance;// 账户金额
    private Context context;
    // gifts
    private ImageButton gift_add, gift_reduce;// 增加礼物数量、减少礼物数量
    private TextView txtGiftNum;// 礼物数量
    /**
     * Count shown in txtGiftNum and placed in the sent gift; it is reset to 1 on each selection
     * and kept within GIFT_MIN_NUM and GIFT_MAX_NUM by calculateGiftNum.
     */
    private int selectGiftNum = 0;
    /**
     * GIFT_MIN_NUM is not fixed: refreshGiftNumView sets it to 0 while nothing is selected and to
     * 1 once a gift is chosen.
     */
    private int GIFT_MIN_NUM = 1, GIFT_MAX_NUM = 999;// 礼物最小数量和最大数量
    /**
     * Set for the length of calculateGiftNum, so a call made while another is running returns
     * without changing the count.
     */
    private boolean calculating; // 是否正在计算礼物数量
    private Gift selectedGift;
    private ArrayList<Gift> gifts;
    private GiftRecyclerviewAdapter giftRecyclerviewAdapter;
    
    /**
     * Message code that the inner handler turns into a call to initData followed by initGift.
     */
    private static final int UPDATE_UI = 200;
    private GiftFullScreenLayoutHandler giftLayoutHandler;

    public GiftFullScreenLayout(Context context) {
        this(context, null);
    }

    public GiftFullScreenLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftFullScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // A Handler built with no Looper argument binds to the looper of the thread running this
        // constructor, and rebuilds posted by updateGiftUI run there.
        giftLayoutHandler = new GiftFullScreenLayoutHandler(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById calls in initView find them; the returned rootView is this view itself.
        rootView = View.inflate(context, R.layout.layout_live_gift_full_screen, this);
        // Registration comes before the list is read, so a list that GiftUtil delivers later still
        // reaches updateGiftUI.
        GiftUtil.getInstance().setUpdateGiftFullScreenUIListener(this);
        gifts = GiftUtil.getInstance().getGiftListData();
        initView();
        // With no cached list, no adapter or selection listener is created here, and the
        // RecyclerView stays empty until updateGiftUI posts UPDATE_UI.
        if (gifts != null && gifts.size() > 0) {
            initData();
            initGift();
        }
    }

    /**
     * Only recharge gets a click listener here; add, reduce and send are wired later by
     * refreshGiftNumView, depending on whether a gift is selected.
     */
    private void initView() {
        fullScreen_balance = (TextView) findViewById(R.id.fullScreen_balance);
        gift_add = (ImageButton) findViewById(R.id.fullScreen_gift_add);
        gift_reduce = (ImageButton) findViewById(R.id.fullScreen_gift_reduce);
        txtGiftNum = (TextView) findViewById(R.id.fullScreen_txtGiftNum);
        recharge = (TextView) findViewById(R.id.fullScreen_recharge);
        send_gift = (TextView) findViewById(R.id.fullScreen_send_gift);
        
        recharge.setOnClickListener(this);
        
        recyclerView_gift_fullScreen = (RecyclerView) findViewById(R.id.recyclerView_gift_fullScreen);
        LinearLayoutManager giftMannager = new LinearLayoutManager(context);
        giftMannager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView_gift_fullScreen.setLayoutManager(giftMannager);
    }

    /**
     * Builds a new adapter on each call, so a refreshed list replaces the previous adapter;
     * refreshGiftNumView then matches the buttons to whatever selectedGift still holds.
     */
    private void initData() {
        giftRecyclerviewAdapter = new GiftRecyclerviewAdapter(context, gifts);
        giftRecyclerviewAdapter.setHasStableIds(true);// 不刷新RecyclerView的Item
        recyclerView_gift_fullScreen.setAdapter(giftRecyclerviewAdapter);

        refreshGiftNumView();
    }

    /**
     * Must run after initData, because it attaches the selection listener to the adapter that
     * initData just created and would fail on a null adapter. A click makes the gift current,
     * resets the count to 1, enables the buttons and tells the adapter which position is checked.
     */
    public void initGift() {

        giftRecyclerviewAdapter.setRecyclerViewClickListener(new GiftRecyclerviewAdapter.OnRecyclerViewClickListener() {

            @Override
            public void click(Gift gift, int checkedPosition) {
                selectedGift = null;
                selectedGift = gift;
                selectGiftNum = 1;
                refreshGiftNumView();
                giftRecyclerviewAdapter.refreshView(checkedPosition);

            }
        });
    }

    private void refreshGiftNumView() {
        if (selectedGift == null) {// 未选中礼物(即：未选中礼物时，不能增加或减少礼物数量，也不能发送礼物)
            gift_add.setOnClickListener(null);
            gift_reduce.setOnClickListener(null);
            send_gift.setOnClickListener(null);

            send_gift.setBackgroundColor(ApiUtils.getColor(context, R.color.blue_b6d4fd));
            GIFT_MIN_NUM = 0;
            txtGiftNum.setText("0");
        } else {//选中的礼物
            GIFT_MIN_NUM = 1;
            txtGiftNum.setText("" + selectGiftNum);

            gift_add.setOnClickListener(this);
            gift_reduce.setOnClickListener(this);
            send_gift.setOnClickListener(this);
            send_gift.setBackgroundColor(ApiUtils.getColor(context, R.color.veldelin_blue));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.fullScreen_send_gift:// 发送礼物
            // The listener receives a new Gift that copies the selected gift's fields, with num
            // set to the chosen count, so selectedGift itself is never modified.
            if (onSendGiftFullScreenClickListener != null && selectedGift != null) {
                Gift giftToSend = new Gift();
                giftToSend.id = selectedGift.id;
                giftToSend.type = selectedGift.type;
                giftToSend.num = selectGiftNum;
                giftToSend.title = selectedGift.title;
                giftToSend.price = selectedGift.price;
                giftToSend.url = selectedGift.url;
                giftToSend.gifUrl = selectedGift.gifUrl;
                onSendGiftFullScreenClickListener.click(giftToSend);
            }
            break;

        case R.id.fullScreen_gift_reduce:// 减少礼物
            calculateGiftNum(false);
            break;

        case R.id.fullScreen_gift_add:// 增加礼物
            calculateGiftNum(true);
            break;

        case R.id.fullScreen_recharge:// 充值
            if (onRechargeFullScreenClickListener != null) {
                onRechargeFullScreenClickListener.click();
            }
            break;

        default:
            break;
        }

    }

    /**
     * 计算礼物数量
     *
     * @param isAdd
     */
    private void calculateGiftNum(boolean isAdd) {

        // Example: with a gift selected the range is 1 to 999, so add at 999 and reduce at 1 both
        // return unchanged, while reduce at 5 shows 4.
        if (calculating) {
            return;
        }

        calculating = true;
        if (isAdd) {
            if (selectGiftNum >= GIFT_MAX_NUM) {
                calculating = false;
                return;
            }

            selectGiftNum++;
        } else {

            if (GIFT_MIN_NUM >= selectGiftNum) {
                calculating = false;
                return;
            }

            selectGiftNum--;
        }
        txtGiftNum.setText("" + selectGiftNum);
        calculating = false;
    }

    /**
     * 发送礼物监听器
     */
    public interface OnSendGiftFullScreenClickListener {
        public void click(Gift giftToSend);
    }

    private OnSendGiftFullScreenClickListener onSendGiftFullScreenClickListener;

    public void setOnSendGiftFullScreenClickListener(OnSendGiftFullScreenClickListener onSendGiftFullScreenClickListener) {
        this.onSendGiftFullScreenClickListener = onSendGiftFullScreenClickListener;
    }

    /**
     * Stores the list and posts UPDATE_UI instead of touching views, so initData and initGift run
     * later on the handler's looper.
     */
    @Override
    public void updateGiftUI(ArrayList<Gift> giftList) {
        gifts = giftList;
        giftLayoutHandler.sendEmptyMessage(UPDATE_UI);
    }

    public interface OnRechargeFullScreenClickListener {
        public void click();
    }

    private OnRechargeFullScreenClickListener onRechargeFullScreenClickListener;

    public void setOnRechargeFullScreenClickListener(OnRechargeFullScreenClickListener onRechargeFullScreenClickListener) {
        this.onRechargeFullScreenClickListener = onRechargeFullScreenClickListener;
    }

    /**
     * Sets the count back to 1 for the current selection, but refreshes the text only while this
     * view is visible; with no selection, nothing changes.
     */
    public void updateGiftNum() {
        if (selectedGift != null) {
            selectGiftNum = 1;
            if (rootView.getVisibility() == View.VISIBLE)
                txtGiftNum.setText("" + selectGiftNum);
        }
    }

    /**
     * Returning true consumes every touch, so touches on empty parts of the panel do not reach
     * views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
    
    /**
     * Reads the layout from a field filled from a WeakReference at construction; handleMessage
     * does nothing once destory has cleared that field.
     */
    private static class GiftFullScreenLayoutHandler extends Handler{
        private WeakReference<GiftFullScreenLayout> mOuter;
        private GiftFullScreenLayout giftFullScreenLayout;
        
        GiftFullScreenLayoutHandler(GiftFullScreenLayout giftFullScreenLayout){
            mOuter = new WeakReference<GiftFullScreenLayout>(giftFullScreenLayout);
            this.giftFullScreenLayout = mOuter.get();
        }
        
        @Override
        public void handleMessage(android.os.Message msg) {
            if(giftFullScreenLayout != null){
                switch (msg.what) {
                case UPDATE_UI:
                    giftFullScreenLayout.initData();
                    giftFullScreenLayout.initGift();
                    break;
        
                default:
                    break;
                }
            }
        }
        
    }
    
    /**
     * 注意内部类产生的内存泄露！！！
     */
    public void destory(){
        // After this, any UPDATE_UI message still in the queue is ignored by handleMessage.
        giftLayoutHandler.giftFullScreenLayout = null;
    }
    
    
}
