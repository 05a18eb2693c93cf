/*
 * Shows a paged gift picker. The GiftUtil singleton's gift list is split into pages of
 * giftsNumRows × giftsNumColumns (8) cells, and each page is a GridView inside a ViewPager, with a
 * row of dots marking the current page. If no list is cached at inflation, it asks GiftUtil to
 * request one and waits for updateGiftUI, which posts a message so the inner handler rebuilds
 * pages, pager and dots in that order. Picking a gift enables the add, reduce and send buttons
 * through refreshGiftNumView, and the count stays between a lower bound and 999. Send and recharge
 * clicks go to listeners that the host sets.
 */
package com.veldelin.live;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.GiftGridViewAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.utils.ApiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GiftLayout extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, GiftUtil.UpdateGiftUIListener {

    private LinearLayout ll_dots;
    private ViewPager vp;
    /**
     * One prebuilt GridView per page, filled by initGift and handed out unchanged by the pager
     * adapter.
     */
    private ArrayList<View> pageViews;

    /**
     * One dot per page, stored at the same index as its page so that draw_Point can match them.
     */
    private ArrayList<ImageView> pointViews;

    // 礼物
    public static final int giftsNumRows = 2; // 行数
    /**
     * Together with giftsNumRows this gives 8 cells per page; initGift uses the product both to
     * count pages and as each page adapter's page size.
     */
    public static final int giftsNumColumns = 4; // 列数

    /**
     * Looked up by id in initView; updateGiftNum reads only its visibility.
     */
    private GiftLayout giftLayout;
    private TextView recharge, send_gift;
    public TextView balance;// 账户金额
    private Context context;
    // gifts
    private ImageButton gift_add, gift_reduce;// 增加礼物数量、减少礼物数量
    private TextView txtGiftNum;// 礼物数量
    /**
     * Count shown in txtGiftNum and placed in the sent gift; it is reset to 1 on each selection
     * and bounded by GIFT_MIN_NUM and GIFT_MAX_NUM.
     */
    private int selectGiftNum = 0;
    /**
     * GIFT_MIN_NUM is 0 while nothing is selected and 1 once a gift is chosen, as set by
     * refreshGiftNumView.
     */
    private int GIFT_MIN_NUM = 1, GIFT_MAX_NUM = 999;// 礼物最小数量和最大数量
    private boolean calculating; // 是否正在计算礼物数量
    private Gift selectedGift;
    private ArrayList<Gift> gifts;

    private LayoutInflater layoutInflater;
    private int pageCount;

    private static final int UPDATE_UI = 200;
    private GiftLayoutHandler giftLayoutHandler;

    public GiftLayout(Context context) {
        this(context, null);
    }

    public GiftLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The handler binds to the looper of the thread running this constructor, and the rebuilds
        // posted by updateGiftUI run there.
        giftLayoutHandler = new GiftLayoutHandler(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registration comes before the list is read, so a list that arrives later still reaches
        // updateGiftUI.
        GiftUtil.getInstance().setUpdateGiftUIListener(this);
        gifts = GiftUtil.getInstance().getGiftListData();
        initView();
        // Pages, pager and dots are built only when a non-empty list is cached; otherwise they
        // first appear when updateGiftUI posts UPDATE_UI.
        if (gifts != null && gifts.size() > 0) {
            initGift();
            initViewPager();
            initDots();
        } else {
            // 若无礼物数据，向服务器端请求
            AppContext appContext = (AppContext) this.getContext().getApplicationContext();
            GiftUtil.getInstance().requestGifts(appContext);
        }
    }

    private void initView() {
        giftLayout = (GiftLayout) findViewById(R.id.giftLayout);
        gift_add = (ImageButton) findViewById(R.id.gift_add);
        gift_reduce = (ImageButton) findViewById(R.id.gift_reduce);
        txtGiftNum = (TextView) findViewById(R.id.txtGiftNum);
        ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
        recharge = (TextView) findViewById(R.id.recharge);
        send_gift = (TextView) findViewById(R.id.send_gift);

        recharge.setOnClickListener(this);
        balance = (TextView) findViewById(R.id.balance);
        layoutInflater = LayoutInflater.from(context);
        vp = (ViewPager) findViewById(R.id.vp_gift);
        // With no selection yet, this unwires add, reduce and send, shows the pale send colour and
        // displays 0.
        refreshGiftNumView();
    }

    /**
     * Rebuilds every page from the current gifts field, discarding the old pages; each page gets
     * its own adapter and selection listener.
     */
    public void initGift() {

        pageViews = new ArrayList<View>();

        // Ceiling division: 17 gifts give 17 / 8 = 2 with remainder 1, so 3 pages; 16 gifts give
        // exactly 2; an empty list gives 0 pages.
        if (gifts.size() % (giftsNumColumns * giftsNumRows) > 0) {
            pageCount = gifts.size() / (giftsNumColumns * giftsNumRows) + 1;
        } else {
            pageCount = gifts.size() / (giftsNumColumns * giftsNumRows);
        }
        for (int i = 0; i < pageCount; i++) {
            // 每个页面都是inflate出一个新实例
            GridView gridView = (GridView) layoutInflater.inflate(R.layout.live_gift_gridview, this, false);
            // Each page adapter gets its page index and the page size, then the full list through
            // setGifts.
            final GiftGridViewAdapter giftGridViewAdapter = new GiftGridViewAdapter(context, i, giftsNumColumns * giftsNumRows);
            gridView.setAdapter(giftGridViewAdapter);
            giftGridViewAdapter.setGifts(gifts);

            giftGridViewAdapter.setOnGridViewClickListener(new GiftGridViewAdapter.OnGridViewClickListener() {

                @Override
                public void click(Gift gift, int checkedPosition) {
                    // A click on any page makes that gift current, resets the count to 1 and
                    // enables the buttons; refreshView is called only on the clicked page's
                    // adapter.
                    selectedGift = null;
                    selectedGift = gift;
                    selectGiftNum = 1;
                    refreshGiftNumView();
                    giftGridViewAdapter.refreshView(checkedPosition);

                }
            });

            pageViews.add(gridView);
        }
    }

    /**
     * Pages are the stored views in pageViews, so instantiateItem adds the stored view and returns
     * it as its key, and isViewFromObject compares by identity.
     */
    private void initViewPager() {
        vp.setAdapter(new PagerAdapter() {
            // GridView作为一个View对象添加到ViewPager集合中
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes only the page from the container; it stays in pageViews and is re-added
                // when the pager instantiates that position again.
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }
        });

        // initViewPager runs again on every UPDATE_UI, so clearing first keeps a single page
        // listener instead of one per rebuild.
        vp.clearOnPageChangeListeners();
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                draw_Point(arg0); // 小点显示
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 发送礼物点击监听
     */
    public interface OnSendGiftClickListener {
        public void click(Gift giftToSend);
    }

    public OnSendGiftClickListener onSendGiftClickListener;

    public void setOnSendGiftClickListener(OnSendGiftClickListener onSendGiftClickListener) {
        this.onSendGiftClickListener = onSendGiftClickListener;
    }

    @Override
    public void updateGiftUI(ArrayList<Gift> giftList) {
        gifts = giftList;
        // Stores the list and posts UPDATE_UI instead of touching views, so the rebuild runs on
        // the handler's looper.
        giftLayoutHandler.sendEmptyMessage(UPDATE_UI);

    }

    private void refreshGiftNumView() {
        if (selectedGift == null) {// 未选中礼物(即：未选中礼物时，不能增加或减少礼物数量，也不能发送礼物)
            gift_add.setOnClickListener(null);
            gift_reduce.setOnClickListener(null);
            send_gift.setOnClickListener(null);

            send_gift.setBackgroundColor(ApiUtils.getColor(context, R.color.blue_b6d4fd));
            // A minimum of 0 lets calculateGiftNum step down to 0, but the add and reduce buttons
            // are unwired in this state anyway.
            GIFT_MIN_NUM = 0;
            txtGiftNum.setText("0");
        } else {// 选中的礼物
            GIFT_MIN_NUM = 1;
            txtGiftNum.setText("" + selectGiftNum);

            gift_add.setOnClickListener(this);
            gift_reduce.setOnClickListener(this);
            send_gift.setOnClickListener(this);
            send_gift.setBackgroundColor(ApiUtils.getColor(context, R.color.veldelin_blue));
        }
    }

    /**
     * Left empty; selection arrives through each page adapter's OnGridViewClickListener instead.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.recharge:// 充值
            if (onRechargeClickListener != null) {
                onRechargeClickListener.click();
            }
            break;

        case R.id.gift_reduce:// 减少礼物
            calculateGiftNum(false);
            break;

        case R.id.gift_add:// 增加礼物
            calculateGiftNum(true);
            break;

        case R.id.send_gift:// 发送礼物
            // The listener receives a new Gift that copies the selected gift's fields, with num
            // set to the chosen count, so selectedGift is never changed.
            if (onSendGiftClickListener != null && selectedGift != null) {
                Gift giftToSend = new Gift();
                giftToSend.id = selectedGift.id;
                giftToSend.type = selectedGift.type;
                giftToSend.num = selectGiftNum;
                giftToSend.title = selectedGift.title;
                giftToSend.price = selectedGift.price;
                giftToSend.url = selectedGift.url;
                giftToSend.gifUrl = selectedGift.gifUrl;
                onSendGiftClickListener.click(giftToSend);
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
        // return unchanged, while add at 3 shows 4.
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
     * 初始化页间的小点
     */
    private void initDots() {
        // Builds one dot per page, with d2 on the first dot to match page 0. Width, height and
        // margins are raw pixel values.
        pointViews = new ArrayList<ImageView>();
        // Removing the old dots first keeps the row matched to the new page count on each rebuild.
        ll_dots.removeAllViews();
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView pointView = new ImageView(context);
            pointView.setBackgroundResource(R.drawable.d1);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;

            ll_dots.addView(pointView, layoutParams);

            if (i == 0) {
                pointView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(pointView);

        }
        // With zero or one page, the indicator row is hidden.
        if (pointViews.size() <= 1) {
            ll_dots.setVisibility(View.GONE);
        }
    }

    /**
     * 修改小点的背景
     *
     * @param index
     */
    public void draw_Point(int index) {
        // Called from onPageSelected with the new page index; the dot at that index gets d2 and
        // all others get d1, and an index outside the list leaves every dot as d1.
        for (int i = 0; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public interface OnRechargeClickListener {
        public void click();
    }

    private OnRechargeClickListener onRechargeClickListener;

    public void setOnRechargeClickListener(OnRechargeClickListener onRechargeClickListener) {
        this.onRechargeClickListener = onRechargeClickListener;
    }

    public void updateGiftNum() {
        if (selectedGift != null) {
            // Sets the count back to 1 for the current selection, refreshing the text only while
            // giftLayout is visible; with no selection, nothing changes.
            selectGiftNum = 1;

            if (giftLayout.getVisibility() == View.VISIBLE)
                txtGiftNum.setText("" + selectGiftNum);
        }
    }
    
    /**
     * Reads the layout from a field filled from a WeakReference at construction; handleMessage
     * skips the rebuild once destory has cleared that field.
     */
    private static class GiftLayoutHandler extends Handler{
        private WeakReference<GiftLayout> mOuter;
        private GiftLayout giftLayout;
        
        GiftLayoutHandler(GiftLayout giftLayout){
            mOuter = new WeakReference<GiftLayout>(giftLayout);
            this.giftLayout = mOuter.get();
        }
        
        @Override
        public void handleMessage(android.os.Message msg) {
            if(giftLayout != null){
                switch (msg.what) {
                    // The order matters: initViewPager's adapter and initDots both read the
                    // pageViews list that initGift has just rebuilt.
                    case UPDATE_UI:
                        giftLayout.initGift();
                        giftLayout.initViewPager();
                        giftLayout.initDots();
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
        // After this, any UPDATE_UI message still queued is ignored.
        giftLayoutHandler.giftLayout = null;
    }
    
}
