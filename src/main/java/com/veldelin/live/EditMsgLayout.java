/*
 * Runs a chat input bar with a text field, a send button, a flower button, an emoticon toggle and
 * an emoticon panel below them that pages through grids of emoticons. After inflation,
 * onFinishInflate loads the emoji lists, looks up the child views, builds one grid page per list
 * between two blank pages, adds the page dots and restores the last stored keyboard height. A
 * global layout listener on the text field spots the soft keyboard by comparing the screen height
 * with the bottom of the visible frame, records its height and sizes the panel to match, so the
 * panel and the keyboard can swap places without the layout changing height. Below Lollipop,
 * switching pins the height of the view passed to bindContent and frees it 200 ms later; on
 * Lollipop and later the panel stays shown under the keyboard with its contents invisible. Button
 * clicks go through onClick by view id, and the host hears about sends and panel or keyboard
 * appearance through the two listener interfaces.
 */
package com.veldelin.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.Constants;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.TintButton;
import com.im.adapter.ViewPagerAdapter;
import com.im.bean.ChatEmoji;
import com.im.utils.FaceConversionUtil;
import com.im.utils.SpUtils;
import com.im.view.EmojiFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the click listener for the buttons and delete keys, the item listener for
 * every emoticon grid and the touch listener for the text field.
 */
public class EditMsgLayout extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, Constants {
    /**
     * Also used by the adapter to find the first grid row: position / 8 == 0 for positions 0 to 7.
     */
    public static final int emoticonNumColumns = 8;
    public static final int emoticonNumRows = 4;
    /**
     * Enforced twice: by the LengthFilter on the field and by the length check in onItemClick
     * before an emoticon is inserted.
     */
    private static final int EDIT_TEXT_MAX_LENGTH = 300;
    /**
     * The only message code the handler acts on; it toggles the panel.
     */
    private static final int SHOW_EMOTICON = 200;
    public ImageButton btn_emoticon;
    public ImageButton btn_flower;
    public TintButton btn_sendMsg;
    public RelativeLayout rl_chooseEmoticon;
    public EditText et_message;
    public TextView shade;
    private LinearLayout ll_dots;
    private ViewPager vp_emoticons;
    private InputMethodManager mInputManager;//软键盘管理类
    private int screenHeight;//屏幕高度
    /**
     * Global layout fires on many layout passes, so keyboard handling runs only when this gap
     * changes.
     */
    private int lastHeightDifference;// 上次记录的屏幕高度与可见区域底部的差值
    /**
     * Index into emoticonAdapters for the page on screen; it is the pager position minus 1 because
     * of the leading blank page.
     */
    private int current = 0;
    /**
     * Keyboard height in pixels, used as the panel height and stored under "KEYBOARD_HEIGHT".
     */
    private int keyboardHeight = 0;
    private boolean isKeyboardShow;
    /**
     * Set by visibleEmoticon and cleared by invisibleEmoticon; on Lollipop and later it decides
     * whether the panel stays up when the keyboard closes.
     */
    private boolean needShowEmoticonLayout;
    /**
     * Holds a blank view, then one grid page per emoji list, then another blank view; pointViews
     * has one dot per entry.
     */
    private ArrayList<View> pageViews;
    private ArrayList<ImageView> pointViews;
    private List<List<ChatEmoji>> emojis;
    private List<EmoticonAdapter> emoticonAdapters;
    private OnSendMessageListener onSendMessageListener;
    private OnShowKeyBoardOrEmoticonListener onShowKeyBoardOrEmoticonListener;
    private EditMsgLayoutHandler editMsgLayoutHandler;
    private Context context;
    private View contentView;

    @SuppressWarnings("ResourceType")
    public EditMsgLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay().getMetrics(dm);
        mInputManager = (InputMethodManager) context.getSystemService(getContext().INPUT_METHOD_SERVICE);
        editMsgLayoutHandler = new EditMsgLayoutHandler(this);
        screenHeight = dm.heightPixels;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && rl_chooseEmoticon.isShown()) {
                lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                hideView(rl_chooseEmoticon);//隐藏表情选择面板
                unlockContentHeightDelayed();//软件盘显示后，释放内容高度
            }
        }
        return false;
    }

    /**
     * Required before any height pinning below Lollipop runs. The view must sit in a LinearLayout,
     * because lockContentHeight casts its params to LinearLayout.LayoutParams.
     */
    public void bindContent(View view) {
        this.contentView = view;
    }

    public EditMsgLayout(Context context) {
        this(context, null);
    }

    public EditMsgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnSendMessageListener(OnSendMessageListener onSendMessageListener) {
        this.onSendMessageListener = onSendMessageListener;
    }

    public OnSendMessageListener getOnSendMessageListener() {
        return onSendMessageListener;
    }

    public void setOnShowKeyBoardOrEmoticonListener(OnShowKeyBoardOrEmoticonListener onShowKeyBoardOrEmoticonListener) {
        this.onShowKeyBoardOrEmoticonListener = onShowKeyBoardOrEmoticonListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (emojis == null) {
            EmoticonUtil.getInstance().getFileText();
            emojis = EmoticonUtil.getInstance().emojiLists;
        }
        init();
    }

    /**
     * The order matters: initView finds the children, initEmoticon fills pageViews, initDots makes
     * one dot per page, and initData hands pageViews to the pager and wires up the dots.
     */
    private void init() {
        initView();
        initEmoticon();
        initDots();
        initData();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_sendMsg:
                String content = et_message.getText().toString();
                // An empty field shows a toast and sends nothing. The field is not cleared here,
                // and the listener gets the EditText so it can do that itself.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.makeTip(context, "消息不能为空", 0);
                    return;
                }
                if (onSendMessageListener != null)
                    onSendMessageListener.onSendMessage(et_message, content);
                break;
            case R.id.btn_emoticon:
                // Below Lollipop the panel is only ever shown or hidden outright. The content
                // height is pinned around each swap so the keyboard and the panel can trade places
                // without a jump.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (isKeyboardShow) {//显示软件盘显示时,单击表情选择按钮
                        lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                        unlockContentHeightDelayed();//软件盘显示后，释放内容高度
                        UIUtils.hideSoftInput(context, et_message);//隐藏软件盘
                        // Gives the panel the last measured keyboard height so it fills the space
                        // the keyboard leaves.
                        rl_chooseEmoticon.getLayoutParams().height = keyboardHeight;
                        showEmoticonLayout(true);
                    } else {//软件盘显示没显示
                        if (rl_chooseEmoticon.getVisibility() == View.VISIBLE) {//当前如果显示了表情选择面板则隐藏表情选择面板 并显示软件盘
                            lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                            hideView(rl_chooseEmoticon);//隐藏表情选择面板
                            showSoftInput();//显示软件盘
                            unlockContentHeightDelayed();//软件盘显示后，释放内容高度
                        } else {
                            //当前如果没有显示表情选择面板则显示表情选择面板
                            rl_chooseEmoticon.getLayoutParams().height = keyboardHeight;
                            showEmoticonLayout(true);
                        }
                    }
                } else {
                    // On Lollipop and later, the layout listener may have left the panel VISIBLE
                    // with its contents hidden behind the keyboard. If the panel is GONE, its
                    // contents are shown and the panel opens.
                    if (rl_chooseEmoticon.getVisibility() != View.VISIBLE) {//当前如果没有显示表情选择面板
                        visibleEmoticon();
                        showEmoticonLayout(true);
                    } else {//当前如果显示了表情选择面板
                        // With the keyboard up, this makes the contents visible, which sets
                        // needShowEmoticonLayout, and then hides the keyboard; the flag stops the
                        // layout listener from closing the panel when the keyboard goes. With no
                        // keyboard, the keyboard is opened and the listener hides the contents
                        // again.
                        if (isKeyboardShow) {//当前显示了软件盘
                            btn_emoticon.setImageResource(R.drawable.selector_keyboard_live);
                            visibleEmoticon();
                            UIUtils.hideSoftInput(context, et_message);//隐藏软件盘
                        } else {
                            showSoftInput();
                        }
                    }
                }
                break;
            case R.id.btn_flower:
                if (onSendMessageListener != null)
                    onSendMessageListener.onSendMessage(et_message, context.getString(R.string.msg_flower));
                break;
            // Deletes the character before the cursor, or a whole bracketed token. For example,
            // with "ab[xy]" and the cursor at 6, the character at 5 is "]", lastIndexOf finds "["
            // at 2 and delete(2, 6) leaves "ab". A "]" with no "[" before it loses one character.
            // A cursor at 0, or -1 when there is no selection, does nothing.
            case R.id.delete_emoticon:
                int selection = et_message.getSelectionStart();
                String text = et_message.getText().toString();
                if (selection > 0) {
                    // 光标前一个字符
                    String text2 = text.substring(selection - 1, selection);
                    if ("]".equals(text2)) {
                        int start = text.lastIndexOf("[", selection - 1);
                        if (start >= 0) {
                            et_message.getText().delete(start, selection);
                            return;
                        }
                    }
                    et_message.getText().delete(selection - 1, selection);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示软件盘
     */
    private void showSoftInput() {
        // Focus is requested first, and the show call is posted so it runs after the focus change
        // has been processed.
        et_message.requestFocus();
        et_message.post(new Runnable() {
            public void run() {
                mInputManager.showSoftInput(et_message, 0);
            }
        });
    }

    /**
     * 隐藏view
     */
    public void hideView(View view) {
        // Only VISIBLE is changed to GONE; an INVISIBLE view is left as it is.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏花
     */
    public void hideFlower() {
        if (btn_flower != null)
            btn_flower.setVisibility(View.GONE);
    }

    /**
     * 禁言
     */
    public void keepSilence(String tips) {
        //隐藏软件盘、表情选择面板、清除焦点、显示shade
        UIUtils.hideSoftInput(context, et_message);
        // Closes the keyboard and the panel, then covers the input with the shade showing the
        // given tips.
        hideEmoticonLayout();
        shade.setVisibility(View.VISIBLE);
        et_message.clearFocus();
        shade.setText(tips);
        // This listener returns true, so it uses up every touch on the shade and taps never reach
        // the field below while chatting is disabled.
        shade.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 取消禁言
     */
    public void cancelKeepSilence() {
        // Focus is not restored, so the user has to tap the field again to type.
        UIUtils.hideSoftInput(context, et_message);
        shade.setVisibility(View.GONE);
        shade.setOnTouchListener(null);
    }

    /**
     * 锁定内容高度，防止跳闪
     */
    private void lockContentHeight() {
        // Pins the content view to its current pixel height and drops its weight so it stops
        // stretching as the window resizes. The params object is changed in place and takes effect
        // at the next layout pass.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.height = contentView.getHeight();
        params.weight = 0.0F;
    }

    /**
     * 释放被锁定的内容高度
     */
    private void unlockContentHeightDelayed() {
        // After 200 ms, so the keyboard or panel change has settled, the weight goes back to 1.
        // The pinned height is not reset.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) contentView.getLayoutParams()).weight = 1.0F;
            }
        }, 200L);
    }

    private void initView() {
        shade = (TextView) findViewById(R.id.shade);
        vp_emoticons = (ViewPager) findViewById(R.id.vp_emoticons);
        et_message = (EditText) findViewById(R.id.et_message);
        ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
        // EmojiFilter runs first, then the 300-character length cap.
        et_message.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(EDIT_TEXT_MAX_LENGTH)});
        et_message.setOnTouchListener(this);
        rl_chooseEmoticon = (RelativeLayout) findViewById(R.id.rl_chooseEmoticon);
        btn_sendMsg = (TintButton) findViewById(R.id.btn_sendMsg);
        btn_sendMsg.setOnClickListener(this);
        btn_emoticon = (ImageButton) findViewById(R.id.btn_emoticon);
        btn_emoticon.setOnClickListener(this);
        btn_flower = (ImageButton) findViewById(R.id.btn_flower);
        btn_flower.setOnClickListener(this);
        // Keyboard detection. The gap between the screen height and the bottom of the visible
        // frame is taken as the keyboard height.
        et_message.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("ResourceType")
            public void onGlobalLayout() {
                Rect r = new Rect();
                getRootView().getWindowVisibleDisplayFrame(r);
                // For example, a screen height of 1920 and a visible bottom of 1200 give 720,
                // which is treated as an open keyboard 720 px high.
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference != lastHeightDifference) {
                    AppLog.d("Keyboard Size", "Size: " + heightDifference);
                    lastHeightDifference = heightDifference;
                    if (heightDifference > 0) {//显示软件盘
                        if (onShowKeyBoardOrEmoticonListener != null) {
                            onShowKeyBoardOrEmoticonListener.onShowKeyBoardOrEmoticon();
                        }
                        btn_emoticon.setImageResource(R.drawable.selector_emoticon_live);
                        isKeyboardShow = true;
                        keyboardHeight = heightDifference;
                        // Stored so the next instance can size the panel before the keyboard first
                        // appears.
                        SpUtils.getInstance(context).put("KEYBOARD_HEIGHT", keyboardHeight);
                        // The panel is opened under the keyboard at the keyboard's height with its
                        // contents invisible, so it can take the keyboard's place without a
                        // resize. Passing false keeps the emoticon icon set just above, and
                        // showEmoticonLayout notifies the listener a second time.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            //动态初始化表情选择面板的高度
                            initEmoticonLayoutHeight();
                            invisibleEmoticon();//把表情选择面板里面的控件设置为不可见
                            showEmoticonLayout(false);//显示表情选择面板，但不更改切换表情选择面板按钮的图标
                        }
                    } else {//隐藏软件盘
                        isKeyboardShow = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // If the user did not ask for emoticons, the panel closes along with
                            // the keyboard. Otherwise it stays open with its contents showing.
                            if (!needShowEmoticonLayout) {//不需要显示表情选择面板
                                hideEmoticonLayout();
                                btn_emoticon.setImageResource(R.drawable.selector_emoticon_live);
                            }
                        }
                    }
                }
            }
        });
    }

    // 动态初始化表情选择面板的高度
    private void initEmoticonLayoutHeight() {
        // Calling setLayoutParams again makes the new height request a layout.
        ViewGroup.LayoutParams chooseEmoticonLayoutParams = rl_chooseEmoticon.getLayoutParams();
        chooseEmoticonLayoutParams.height = keyboardHeight;
        rl_chooseEmoticon.setLayoutParams(chooseEmoticonLayoutParams);
    }

    /**
     * 隐藏表情选择面板
     */
    public boolean hideEmoticonLayout() {
        // On Lollipop and later this also clears needShowEmoticonLayout through invisibleEmoticon.
        // Returns true only if the panel was VISIBLE and has now been hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            invisibleEmoticon();//把表情选择面板里面的控件设置为不可见
        }
        boolean result = false;
        if (rl_chooseEmoticon.getVisibility() == View.VISIBLE) {
            rl_chooseEmoticon.setVisibility(View.GONE);
            btn_emoticon.setImageResource(R.drawable.selector_emoticon_live);
            result = true;
        }
        return result;
    }

    /**
     * 显示表情选择面板，并根据isChange更新表情选择面板的切换按钮的图标
     *
     * @param isChange 是否更新表情选择面板的切换按钮的图标
     */
    public void showEmoticonLayout(boolean isChange) {
        // Only GONE is changed to VISIBLE. The listener is notified even if the panel was already
        // visible.
        if (isChange)
            btn_emoticon.setImageResource(R.drawable.selector_keyboard_live);
        if (rl_chooseEmoticon.getVisibility() == View.GONE) {
            rl_chooseEmoticon.setVisibility(View.VISIBLE);
        }
        if (onShowKeyBoardOrEmoticonListener != null) {
            onShowKeyBoardOrEmoticonListener.onShowKeyBoardOrEmoticon();
        }
    }

    // 把表情选择面板里面的控件设置为不可见
    private void invisibleEmoticon() {
        // Clearing the flag lets the next keyboard close also close the panel.
        needShowEmoticonLayout = false;
        vp_emoticons.setVisibility(INVISIBLE);
        ll_dots.setVisibility(INVISIBLE);
    }

    // 把表情选择面板里面的控件设置为可见
    private void visibleEmoticon() {
        needShowEmoticonLayout = true;
        vp_emoticons.setVisibility(VISIBLE);
        ll_dots.setVisibility(VISIBLE);
    }

    public EditText getEt_message() {
        return et_message;
    }

    /**
     * 初始化表情
     */
    private void initEmoticon() {
        // With 3 emoji lists this gives 5 pages, and the grids sit at pager positions 1 to 3.
        // Adapter i serves pager position i + 1, which is why current is the position minus 1.
        pageViews = new ArrayList<>();
        View nullView1 = new View(context);
        // 设置透明背景
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        emoticonAdapters = new ArrayList<>();

        for (int i = 0; i < emojis.size(); i++) {
            // Inflated against this layout with attachToRoot false, so its layout params are
            // resolved but the page is not added here; the pager adds it.
            RelativeLayout emoticonLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_emoticon_viewpager, this, false);
            GridView gridView = ((GridView) emoticonLayout.findViewById(R.id.grid_emoticon));
            gridView.setNumColumns(emoticonNumColumns);
            ImageButton delete_emoticon = (ImageButton) emoticonLayout.findViewById(R.id.delete_emoticon);
            // Each page has its own delete key, and all of them share the delete case in onClick.
            delete_emoticon.setOnClickListener(this);
            EmoticonAdapter emoticonAdapter = new EmoticonAdapter(emojis.get(i));
            emoticonAdapters.add(emoticonAdapter);
            gridView.setAdapter(emoticonAdapter);
            gridView.setOnItemClickListener(this);
            pageViews.add(emoticonLayout);
        }
        View nullview2 = new View(context);
        // 设置透明背景
        nullview2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullview2);
    }

    /**
     * 初始化小点
     */
    private void initDots() {
        pointViews = new ArrayList<>();
        ImageView imageView;
        // The dots for the two blank pages are GONE, and dot 1 starts selected to match
        // setCurrentItem(1) in initData. The sizes and margins are raw pixels, not dp.
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            ll_dots.addView(imageView, layoutParams);
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(imageView);

        }

    }

    private void initData() {
        vp_emoticons.setAdapter(new ViewPagerAdapter(pageViews));
        // Until a keyboard has been measured, the panel uses the dp388 dimension as its height.
        keyboardHeight = SpUtils.getInstance(context).get("KEYBOARD_HEIGHT", context.getResources().getDimensionPixelOffset(R.dimen.dp388));
        initEmoticonLayoutHeight();
        // Opens on the first grid page, matching current = 0.
        vp_emoticons.setCurrentItem(1);
        current = 0;
        vp_emoticons.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int arg0) {

                // For example, page 2 maps to adapter 1. On blank page 0 this briefly becomes -1
                // until the redirect below.
                current = arg0 - 1;
                // 描绘分页点
                draw_Point(arg0);
                // 如果是第一屏或者是最后一屏禁止滑动。其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        vp_emoticons.setCurrentItem(arg0 + 1);// 第二屏
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        vp_emoticons.setCurrentItem(arg0 - 1);// 倒数第二屏
                        pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.d2);
                    }
                }

            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 绘制小点
     */
    public void draw_Point(int index) {
        // Starts at 1 because dot 0 belongs to a blank page and is always hidden.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }

    /**
     * 表情选择监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is taken from current, not from the parent grid, so it depends on current
        // matching the page on screen. An emoji with an empty character is ignored. For example,
        // with 295 characters and a 6-character span, 301 is over 300 and nothing is inserted.
        ChatEmoji emoji = ((ChatEmoji) emoticonAdapters.get(current).getItem(position));
        if (!TextUtils.isEmpty(emoji.getCharacter())) {
            SpannableString spannableString = FaceConversionUtil.getInstance().addFace(getContext(), et_message.getTextSize(), emoji.getId(), emoji.getCharacter());
            if (et_message.getText().toString().length() + spannableString.length() <= EDIT_TEXT_MAX_LENGTH) {
                et_message.getText().insert(et_message.getSelectionStart(), spannableString);
            }
        }
    }

    public void destroy() {
        // Clears the handler's reference so that handleMessage does nothing from then on.
        editMsgLayoutHandler.editMsgLayout = null;
    }

    // 使用ViewHolder优化
    private class EmoticonAdapter extends BaseAdapter {
        private List<ChatEmoji> emoticons;

        private EmoticonAdapter(List<ChatEmoji> emoticons) {
            this.emoticons = emoticons;
        }

        public int getCount() {
            return emoticons.size();
        }

        public Object getItem(int position) {
            return emoticons.get(position);
        }

        public long getItemId(int position) {
            return emoticons.get(position).getId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            EmoticonHolder emoticonHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_emoticon, parent, false);
                emoticonHolder = new EmoticonHolder();
                emoticonHolder.emoji = (ImageView) convertView.findViewById(R.id.emoji);
                emoticonHolder.parent = convertView;
                convertView.setTag(emoticonHolder);
            } else {
                emoticonHolder = (EmoticonHolder) convertView.getTag();
            }
            emoticonHolder.emoji.setImageResource(emoticons.get(position).getId());
            // Every row after the first gets dp30 of top padding. For example, position 9 is in
            // row 9 / 8 = 1, so it is padded.
            emoticonHolder.parent.setPadding(0, (position / emoticonNumColumns) == 0 ? 0 : getResources().getDimensionPixelOffset(R.dimen.dp30), 0, 0);
            return convertView;
        }

        class EmoticonHolder {
            View parent;
            ImageView emoji;
        }
    }

    /**
     * Package-private, so only classes in the same package can implement it.
     */
    interface OnSendMessageListener {

        void onSendMessage(EditText editText, String content);
    }

    interface OnShowKeyBoardOrEmoticonListener {
        void onShowKeyBoardOrEmoticon();
    }

    private static class EditMsgLayoutHandler extends Handler {
        private WeakReference<EditMsgLayout> mOuter;
        private EditMsgLayout editMsgLayout;

        EditMsgLayoutHandler(EditMsgLayout editMsgLayout) {
            mOuter = new WeakReference<>(editMsgLayout);
            this.editMsgLayout = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // Null after destroy, which makes every message a no-op.
            if (editMsgLayout != null) {
                switch (msg.what) {
                    // Toggles the panel. When showing, it notifies the listener before the panel
                    // becomes visible.
                    case SHOW_EMOTICON:
                        if (editMsgLayout.rl_chooseEmoticon.getVisibility() == View.VISIBLE) {
                            editMsgLayout.rl_chooseEmoticon.setVisibility(View.GONE);
                        } else {
                            if (editMsgLayout.onShowKeyBoardOrEmoticonListener != null) {
                                editMsgLayout.onShowKeyBoardOrEmoticonListener.onShowKeyBoardOrEmoticon();
                            }
                            editMsgLayout.rl_chooseEmoticon.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    }
}
