/*
 * Implements a three-tab bar (search, sort, filter) whose tabs each open a panel in one shared
 * content frame below the bar, with a dimming overlay behind it. onClick toggles a panel. Each
 * panel view is built lazily by initSearch, initSort or initFilter on first use, then reused and
 * swapped into mMenuContent. Filter choices are first staged in the temp* fields by the radio
 * listener and copied to the committed fields only on confirm; search and sort choices are
 * reported at once. Results go out through OnMenuItemClickListener, and resetState closes whatever
 * is open. mType, set through init or setType, chooses the sort options, the search hint and which
 * filter rows are shown, and init must run after onFinishInflate because setSortList writes to
 * mSortText.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.SortAdapter;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.ArrayList;

public class CourseMenuView extends LinearLayout implements View.OnClickListener {

    /**
     * Values for mType; they pick the sort entries, search hint and filter rows, and mType
     * defaults to DEMAND_PLAY (0).
     */
    public static final int DEMAND_PLAY = 0;
    public static final int LIVE_PLAY = 1;

    public static final int EXAM_PRACTICE = 2;
    public static final int FACE_CLASS = 3;

    /**
     * Kept from the constructor and used to inflate the bar and every panel.
     */
    private Context mContext;

    /**
     * The three tab containers; each holds an icon at child 0 and a label at child 1, which
     * onFinishInflate reads by index.
     */
    private RelativeLayout mMenuSearch;
    private RelativeLayout mMenuSort;
    private RelativeLayout mMenuFilter;

    /**
     * Holds at most one panel at a time, because each init method calls removeAllViews before
     * adding its own panel.
     */
    private FrameLayout mMenuContent;
    /**
     * Overlay shown while a panel is open; tapping it closes the panel through onClick.
     */
    private View mMenuBlack;

    private ImageView mSearchImage;
    private ImageView mSortImage;
    private ImageView mFilterImage;

    private TextView mSearchText;
    /**
     * mSortText also shows the label of the currently chosen sort entry, written by setSortList
     * and by the sort item click.
     */
    private TextView mSortText;
    private TextView mFilterText;
    /**
     * Stays null until the search panel is first opened, so resetState and updateMenuState check
     * it before hiding the keyboard.
     */
    private NoEmojiEditText mEditText;
    /**
     * Last submitted or preset search text. resetState clears the edit box but not this field, so
     * initSearch can put the text back when the panel reopens.
     */
    private String search_key;
    private View mSearchView;

    /**
     * The same list instance is handed to SortAdapter. setSortList clears and refills it in place
     * instead of replacing it, so a later notifyDataSetChanged shows the new entries.
     */
    private ArrayList<String> mSortList = new ArrayList<>();
    /**
     * Zero-based index into mSortList of the selected sort entry.
     */
    private int sortPosition;
    private View mSortView;

    /**
     * Filter panel and its widgets stay null until initFilter first runs, so setFilterType and
     * initCheckedBox can only be used after that.
     */
    private View mFilterView;
    private TextView filter_study_term;
    private TextView filter_study_progress;
    private TextView filter_source;
    private TextView filter_type;

    private RadioGroup filter_price_title;
    private RadioGroup filter_term_title;
    private RadioGroup filter_progress_title;
    /**
     * filter_source_title and filter_source_title2 together offer one choice among seven source
     * options. Whenever one group is checked, the other is cleared with check(0), an id that
     * matches no button.
     */
    private RadioGroup filter_source_title;
    private RadioGroup filter_source_title2;
    private RadioGroup filter_type_title;

    private RadioButton filter_term_in;
    private RadioButton filter_term_expire;
    private RadioButton filter_source_buy;
    private RadioButton filter_source_open;
    private RadioButton filter_source_free;
    private RadioButton filter_source_lesson;
    private RadioButton filter_source_audition;
    private RadioButton filter_source_makeup;
    private RadioButton filter_type_demand;
    private RadioButton filter_type_presell;
    private RadioButton filter_type_network;

    /**
     * Tracks which panel is open; each init method and resetState sets all three together, so at
     * most one is true.
     */
    private boolean showSearchView;
    private boolean showSortView;
    private boolean showFilterView;

    /**
     * Staged filter choices for the open panel, set by mOnRadioButtonClick and the clear button.
     * They are 1-based, with 1 meaning the first ("all") button of a group.
     */
    private int tempPricePosition;
    private int tempTermPosition;
    private int tempProgressPosition;
    private int tempSourcePosition;
    private int tempTypePosition;

    /**
     * Committed filter choices, changed only by setFilterPosition, by confirm, or by
     * initCheckedBox when it normalizes an out-of-range value to 1.
     */
    private int pricePosition;
    private int termPosition;
    private int progressPosition;
    private int sourcePosition;
    private int typePosition;

    /**
     * Created on the first opening of the sort panel and reused afterwards.
     */
    private SortAdapter sortAdapter;
    private RecyclerView sortRecyclerView;

    private String mSearchHint;
    private int mType = 0;

    /**
     * Shown only while the filter panel is open; hidden when search or sort opens and in
     * resetState.
     */
    private ImageView img_drop;

    /**
     * When true, onClick ignores every click it handles (tabs, overlay, filter clear and confirm).
     * Radio buttons use mOnRadioButtonClick, so they are not affected.
     */
    private boolean clickCancel;
    /**
     * Button that empties the search box; its visibility follows whether the box holds any text.
     */
    private RelativeLayout mClearWord;

    /**
     * Keeps the context for the inflation done later in onFinishInflate and the panel builders.
     */
    public CourseMenuView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Constructor used when the view is declared in a layout, which leads to onFinishInflate after
     * inflation.
     */
    public CourseMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * True while any of the three panels is open.
     */
    public boolean isShowView() {
        return showSortView || showSearchView || showFilterView;
    }

    /**
     * Turns off or back on all handling in onClick; see clickCancel.
     */
    public void setClickCancel(boolean clickCancel) {
        this.clickCancel = clickCancel;
    }

    /**
     * Inflates the bar into this view, finds the tabs, frame, overlay and drop image, and
     * registers this view as their click listener. It must finish before any init call, because
     * setSortList writes into mSortText, which is assigned here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View.inflate(mContext, R.layout.mycourse_menu, this);

        mMenuSearch = (RelativeLayout) findViewById(R.id.search_view);
        mMenuSort = (RelativeLayout) findViewById(R.id.sort_view);
        mMenuFilter = (RelativeLayout) findViewById(R.id.screen_view);

        mMenuContent = (FrameLayout) findViewById(R.id.menu_content);
        mMenuBlack = findViewById(R.id.menu_black);

        // Depends on the layout order inside each tab: the icon comes first and the label second,
        // or these casts fail.
        mSearchImage = (ImageView) mMenuSearch.getChildAt(0);
        mSortImage = (ImageView) mMenuSort.getChildAt(0);
        mFilterImage = (ImageView) mMenuFilter.getChildAt(0);

        mSearchText = (TextView) mMenuSearch.getChildAt(1);
        mSortText = (TextView) mMenuSort.getChildAt(1);
        mFilterText = (TextView) mMenuFilter.getChildAt(1);

        img_drop = (ImageView) findViewById(R.id.img_drop);


        mMenuSearch.setOnClickListener(this);
        mMenuSort.setOnClickListener(this);
        mMenuFilter.setOnClickListener(this);
        mMenuBlack.setOnClickListener(this);
        mMenuContent.setOnClickListener(this);
        img_drop.setOnClickListener(this);

    }

    /**
     * Defaults: no search text, first sort entry, and 1 ("all") for every filter row. setType runs
     * before setSortPosition because setSortList picks its entries by mType.
     */
    public void init(int type){
        setSearchKey("");
        setType(type);
        setSortPosition(0);
        setFilterPosition(1, 1, 1, 1, 1);
    }

    /**
     * Same defaults as init(type), but with a chosen sort index, which must be valid for the sort
     * list of that type.
     */
    public void init(int type, int sortPosition){
        setSearchKey("");
        setType(type);
        setSortPosition(sortPosition);
        setFilterPosition(1, 1, 1, 1, 1);
    }

    /**
     * Restores a full saved state. Filter values outside a row's range are later turned into 1 by
     * initCheckedBox.
     */
    public void init(int type, String search_key, int sortPosition, int pricePosition, int termPosition, int progressPosition, int sourcePosition, int typePosition) {
        setSearchKey(search_key);
        setType(type);
        setSortPosition(sortPosition);
        setFilterPosition(pricePosition, termPosition, progressPosition, sourcePosition, typePosition);
    }

    /**
     * Only stores the type. The sort list and label are rebuilt by the next setSortPosition, and
     * the hint and filter rows are recomputed when their panels open.
     */
    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Central handler for the tabs, the overlay, the content frame, the drop image and the filter
     * panel's clear and confirm buttons. It makes the overlay visible on every click it accepts,
     * before choosing a case. Cases that then call resetState hide it again, and ids with no case
     * leave it showing. When offline it shows a toast instead and changes nothing.
     */
    @Override
    public void onClick(View v) {
        if (!clickCancel) {
            if(UIUtils.isNetworkAvailable()){
                mMenuBlack.setVisibility(VISIBLE);
                switch (v.getId()) {
                    case R.id.search_view:
                        // Tapping the tab of the panel that is already open closes it instead of
                        // rebuilding it.
                        if(showSearchView){
                            resetState();
                        }
                        else {
                            // updateMenuState comes first so the tab is highlighted and the
                            // keyboard hidden before initSearch shows the keyboard again and swaps
                            // in the search panel.
                            updateMenuState(1);
                            initSearch();
                            img_drop.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.sort_view:
                        if(showSortView){
                            resetState();
                        }
                        else {
                            // Highlights the sort tab, then initSort swaps its list into the
                            // frame; the drop image is hidden as for search.
                            updateMenuState(2);
                            initSort();
                            img_drop.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.screen_view:
                        if(showFilterView){
                            resetState();
                        }
                        else {
                            // Only the filter panel shows the drop image.
                            updateMenuState(3);
                            initFilter();
                            img_drop.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.menu_black:
                        resetState();
                        break;
                    // Resets the widgets and the staged values to "all" but leaves the committed
                    // positions alone, so the change only takes effect if confirm follows. The
                    // panel stays open.
                    case R.id.filter_clear:
                        filter_price_title.check(R.id.filter_price_all);
                        filter_term_title.check(R.id.filter_term_all);
                        filter_progress_title.check(R.id.filter_progress_all);
                        filter_source_title.check(R.id.filter_source_all);
                        filter_source_title2.check(0);
                        filter_type_title.check(R.id.filter_type_all);

                        tempPricePosition = 1;
                        tempTermPosition = 1;
                        tempProgressPosition = 1;
                        tempSourcePosition = 1;
                        tempTypePosition = 1;

                        break;
                    // Commits the staged values, reports them, then closes. resetState sets the
                    // temp values back to 1, but the committed ones are kept, and initCheckedBox
                    // reloads them next time.
                    case R.id.filter_confirm:
                        pricePosition = tempPricePosition;
                        termPosition = tempTermPosition;
                        progressPosition = tempProgressPosition;
                        sourcePosition = tempSourcePosition;
                        typePosition = tempTypePosition;
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onFilterItem(pricePosition, termPosition, progressPosition, sourcePosition, typePosition);
                        }
                        resetState();
                        break;
                }
            }else{
                ToastUtils.makeText(getContext(), "网络异常，请检查网络设置",Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * Maps each radio button to its 1-based position in its row and stores it in the matching temp
     * field. A button whose position is already staged is skipped. Example: tapping the audition
     * button sets tempSourcePosition to 6, checks it in the second source group and clears the
     * first, so only one of the seven source buttons appears checked.
     */
    private View.OnClickListener mOnRadioButtonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Price row: all = 1, charge = 2, free = 3.
                case R.id.filter_price_all:
                    if (tempPricePosition != 1) {
                        tempPricePosition = 1;
                        filter_price_title.check(R.id.filter_price_all);
                    }
                    break;
                case R.id.filter_price_charge:
                    if (tempPricePosition != 2) {
                        tempPricePosition = 2;
                        filter_price_title.check(R.id.filter_price_charge);
                    }
                    break;
                case R.id.filter_price_free:
                    if (tempPricePosition != 3) {
                        tempPricePosition = 3;
                        filter_price_title.check(R.id.filter_price_free);
                    }
                    break;

                // Term row: all = 1, in = 2, expire = 3.
                case R.id.filter_term_all:
                    if (tempTermPosition != 1) {
                        tempTermPosition = 1;
                        filter_term_title.check(R.id.filter_term_all);
                    }
                    break;
                case R.id.filter_term_in:
                    if (tempTermPosition != 2) {
                        tempTermPosition = 2;
                        filter_term_title.check(R.id.filter_term_in);
                    }
                    break;
                case R.id.filter_term_expire:
                    if (tempTermPosition != 3) {
                        tempTermPosition = 3;
                        filter_term_title.check(R.id.filter_term_expire);
                    }
                    break;

                // Progress row: all = 1, not = 2, already = 3.
                case R.id.filter_progress_all:
                    if (tempProgressPosition != 1) {
                        tempProgressPosition = 1;
                        filter_progress_title.check(R.id.filter_progress_all);
                    }
                    break;
                case R.id.filter_progress_not:
                    if (tempProgressPosition != 2) {
                        tempProgressPosition = 2;
                        filter_progress_title.check(R.id.filter_progress_not);
                    }
                    break;
                case R.id.filter_progress_already:
                    if (tempProgressPosition != 3) {
                        tempProgressPosition = 3;
                        filter_progress_title.check(R.id.filter_progress_already);
                    }
                    break;

                // Source positions 1 to 4 live in filter_source_title, so each of these cases
                // clears filter_source_title2.
                case R.id.filter_source_all:
                    if (tempSourcePosition != 1) {
                        tempSourcePosition = 1;
                        filter_source_title.check(R.id.filter_source_all);
                        filter_source_title2.check(0);
                    }
                    break;
                case R.id.filter_source_buy:
                    if (tempSourcePosition != 2) {
                        tempSourcePosition = 2;
                        filter_source_title.check(R.id.filter_source_buy);
                        filter_source_title2.check(0);

                    }
                    break;
                case R.id.filter_source_open:
                    if (tempSourcePosition != 3) {
                        tempSourcePosition = 3;
                        filter_source_title.check(R.id.filter_source_open);
                        filter_source_title2.check(0);

                    }
                    break;
                case R.id.filter_source_free:
                    if (tempSourcePosition != 4) {
                        tempSourcePosition = 4;
                        filter_source_title.check(R.id.filter_source_free);
                        filter_source_title2.check(0);

                    }
                    break;
                // Source positions 5 to 7 live in filter_source_title2, so each of these cases
                // clears filter_source_title.
                case R.id.filter_source_lesson:
                    if (tempSourcePosition != 5) {
                        tempSourcePosition = 5;
                        filter_source_title2.check(R.id.filter_source_lesson);
                        filter_source_title.check(0);

                    }
                    break;
                case R.id.filter_source_audition:
                    if (tempSourcePosition != 6) {
                        tempSourcePosition = 6;
                        filter_source_title2.check(R.id.filter_source_audition);
                        filter_source_title.check(0);

                    }
                    break;
                case R.id.filter_source_makeup:
                    if (tempSourcePosition != 7) {
                        tempSourcePosition = 7;
                        filter_source_title2.check(R.id.filter_source_makeup);
                        filter_source_title.check(0);

                    }
                    break;

                // Type row: all = 1, then demand, presell and network as 2 to 4.
                case R.id.filter_type_all:
                    if (tempTypePosition != 1) {
                        tempTypePosition = 1;
                        filter_type_title.check(R.id.filter_type_all);
                    }
                    break;
                case R.id.filter_type_demand:
                    if (tempTypePosition != 2) {
                        tempTypePosition = 2;
                        filter_type_title.check(R.id.filter_type_demand);
                    }
                    break;
                case R.id.filter_type_presell:
                    if (tempTypePosition != 3) {
                        tempTypePosition = 3;
                        filter_type_title.check(R.id.filter_type_presell);
                    }
                    break;
                case R.id.filter_type_network:
                    if (tempTypePosition != 4) {
                        tempTypePosition = 4;
                        filter_type_title.check(R.id.filter_type_network);
                    }
                    break;
            }
        }
    };

    /**
     * Options 1, 2 and 3 colour the search, sort or filter tab blue and the other two gray; any
     * other value, such as the 0 from resetState, grays all three. In every case it also hides the
     * soft keyboard once the search box exists, so switching from search to another tab drops the
     * keyboard.
     */
    private void updateMenuState(int option) {
        switch (option) {
            case 1:
                mSearchText.setTextColor(getResources().getColor(R.color.veldelin_blue));
                mSearchImage.setBackgroundResource(R.drawable.screenbar_search_blue);
                mSortText.setTextColor(getResources().getColor(R.color.gray_717171));
                mSortImage.setBackgroundResource(R.drawable.screenbar_sort);
                mFilterText.setTextColor(getResources().getColor(R.color.gray_717171));
                mFilterImage.setBackgroundResource(R.drawable.screenbar_screen);
                break;
            case 2:
                mSearchText.setTextColor(getResources().getColor(R.color.gray_717171));
                mSearchImage.setBackgroundResource(R.drawable.screenbar_search);
                mSortText.setTextColor(getResources().getColor(R.color.veldelin_blue));
                mSortImage.setBackgroundResource(R.drawable.screenbar_sort_blue);
                mFilterText.setTextColor(getResources().getColor(R.color.gray_717171));
                mFilterImage.setBackgroundResource(R.drawable.screenbar_screen);
                break;
            case 3:
                mSearchText.setTextColor(getResources().getColor(R.color.gray_717171));
                mSearchImage.setBackgroundResource(R.drawable.screenbar_search);
                mSortText.setTextColor(getResources().getColor(R.color.gray_717171));
                mSortImage.setBackgroundResource(R.drawable.screenbar_sort);
                mFilterText.setTextColor(getResources().getColor(R.color.veldelin_blue));
                mFilterImage.setBackgroundResource(R.drawable.screenbar_screen_blue);
                break;
            default:
                mSearchText.setTextColor(getResources().getColor(R.color.gray_717171));
                mSearchImage.setBackgroundResource(R.drawable.screenbar_search);
                mSortText.setTextColor(getResources().getColor(R.color.gray_717171));
                mSortImage.setBackgroundResource(R.drawable.screenbar_sort);
                mFilterText.setTextColor(getResources().getColor(R.color.gray_717171));
                mFilterImage.setBackgroundResource(R.drawable.screenbar_screen);
                break;
        }
        if (mEditText != null) {
            UIUtils.hideSoftInput(getContext(), mEditText);
        }
    }

    /**
     * Only stores the text; it shows up when the search panel is next opened.
     */
    public void setSearchKey(String search_key) {
        this.search_key = search_key;
    }

    /**
     * Picks the hint by mType, with one text for the three course types and another for
     * EXAM_PRACTICE. For any other type the previous mSearchHint is kept. It writes to mEditText,
     * so it needs the search panel to exist; initSearch calls it after building the panel.
     */
    public void setSearchHint(){
        switch (mType){
            case DEMAND_PLAY:
            case LIVE_PLAY:
            case FACE_CLASS:
                mSearchHint = "请输入课程、网校名称";
                break;
            case EXAM_PRACTICE:
                mSearchHint = "请输入试题、网校名称";
                break;
        }
        mEditText.setHint(mSearchHint);
    }

    /**
     * Builds the search panel and its listeners once. On every opening it shows the keyboard, puts
     * back search_key, sets the hint, swaps the panel into the frame and marks search as the open
     * panel.
     */
    private void initSearch() {
        if (mSearchView == null) {
            // attachToRoot is false because the panel is added to mMenuContent further down, not
            // to this bar.
            mSearchView = LayoutInflater.from(mContext).inflate(R.layout.layout_menu_search, this, false);
            mEditText = (NoEmojiEditText) mSearchView.findViewById(R.id.course_search);

            mClearWord = (RelativeLayout) mSearchView.findViewById(R.id.clear_word);
            RelativeLayout mCancel = (RelativeLayout) mSearchView.findViewById(R.id.course_cancel);

            // On the keyboard's search action: when offline it shows a toast and returns false,
            // leaving the panel open. Otherwise it stores the trimmed text (for example "  math "
            // becomes "math"), reports it with isCancel false and closes. Other editor actions are
            // not consumed.
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (!UIUtils.isNetworkAvailable()) {
                            ToastUtils.makeText(getContext(), "请连接网络后，再重试!",Toast.LENGTH_SHORT);
                            return false;
                        }
                        search_key = mEditText.getText().toString().trim();
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onSearchItem(search_key, false);
                        }
                        resetState();
                        return true;
                    }
                    return false;
                }
            });

            // Only afterTextChanged is used; it shows the clear button for non-empty text and
            // hides it for empty text.
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        mClearWord.setVisibility(View.VISIBLE);
                    } else {
                        mClearWord.setVisibility(View.GONE);
                    }
                }
            });

            // Empties both search_key and the box; the text watcher then hides this button. The
            // listener is not notified.
            mClearWord.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    search_key = "";
                    mEditText.setText(search_key);
                }
            });

            // After clearing any text, the box is always empty, so onSearchItem receives an empty
            // string with isCancel true. Then the panel closes.
            mCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(mEditText.getText().toString())){
                        search_key = "";
                        mEditText.setText(search_key);
                    }
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onSearchItem(mEditText.getText().toString(), true);
                    }
                    resetState();
                }
            });
        }

        UIUtils.showSoftInput(getContext());
        mEditText.requestFocus();
        // resetState emptied the box when the panel last closed, so the text is put back from
        // search_key with the cursor at the end (for "abc", at index 3). The clear button is set
        // by hand as well as by the watcher so it also matches when the text is empty.
        if (!TextUtils.isEmpty(search_key)) {
            mEditText.setText(search_key);
            mEditText.setSelection(search_key.length());
            mClearWord.setVisibility(View.VISIBLE);
        } else {
            mClearWord.setVisibility(View.GONE);
        }

        setSearchHint();
        // Replaces whatever panel was showing, so only the search panel is in the frame.
        mMenuContent.removeAllViews();
        mMenuContent.addView(mSearchView);
        showSearchView = true;
        showSortView = false;
        showFilterView = false;
    }

    /**
     * Stores the index and rebuilds the sort list and label for the current mType.
     */
    public void setSortPosition(int sortPosition) {
        this.sortPosition = sortPosition;
        setSortList(sortPosition);
    }

    /**
     * Refills mSortList for mType: two entries for DEMAND_PLAY, three for LIVE_PLAY, one for
     * FACE_CLASS and EXAM_PRACTICE, none for other values. The label then shows the entry at
     * sortPosition, so the index must be inside that list, for example 0 to 2 for LIVE_PLAY but
     * only 0 for FACE_CLASS.
     */
    public void setSortList(int sortPosition){
        mSortList.clear();
        switch (mType) {
            case DEMAND_PLAY:
                mSortList.add("最近学习排序");
                mSortList.add("最近添加排序");
                break;
            case LIVE_PLAY:
                mSortList.add("即将开始排序");
                mSortList.add("最近学习排序");
                mSortList.add("最近添加排序");
                break;
            case FACE_CLASS:
                mSortList.add("最近添加排序");
                break;
            case EXAM_PRACTICE:
                mSortList.add("最近添加排序");
                break;
        }
        mSortText.setText(mSortList.get(sortPosition));
    }

    /**
     * Builds the panel and its layout manager once and the adapter once. Later openings call
     * notifyDataSetChanged so the adapter shows the list that setSortList refilled, then highlight
     * sortPosition and swap the panel into the frame.
     */
    private void initSort() {
        if (mSortView == null) {
            mSortView = LayoutInflater.from(mContext).inflate(R.layout.layout_menu_sort, this, false);
            sortRecyclerView = (RecyclerView) mSortView.findViewById(R.id.sort_recyclerview);

            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            sortRecyclerView.setLayoutManager(manager);

        }

        if (sortAdapter == null) {
            sortAdapter = new SortAdapter(mSortList);
            sortRecyclerView.setAdapter(sortAdapter);

            // Picking an entry updates sortPosition, reports it, updates the tab label and the
            // highlight, then closes the panel.
            sortAdapter.setOnItemClickListener(new SortAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    sortPosition = position;
                    if(mOnMenuItemClickListener != null){
                        mOnMenuItemClickListener.onSortItem(position);
                    }
                    mSortText.setText(mSortList.get(position));
                    sortAdapter.setSelectItem(position);
                    resetState();
                }
            });
        } else {
            sortAdapter.notifyDataSetChanged();
        }

        // Runs on every opening, so a sortPosition changed through setSortPosition while the panel
        // was closed is highlighted too.
        sortAdapter.setSelectItem(sortPosition);

        mMenuContent.removeAllViews();
        mMenuContent.addView(mSortView);
        showSearchView = false;
        showSortView = true;
        showFilterView = false;
    }

    /**
     * Only stores the committed values; the widgets follow them the next time initFilter runs
     * initCheckedBox.
     */
    public void setFilterPosition(int pricePosition, int termPosition, int progressPosition, int sourcePosition, int typePosition) {
        this.pricePosition = pricePosition;
        this.termPosition = termPosition;
        this.progressPosition = progressPosition;
        this.sourcePosition = sourcePosition;
        this.typePosition = typePosition;
    }

    /**
     * Shows or hides rows and relabels buttons for mType. The same views are reused across types,
     * so each case sets every row it depends on; for example, DEMAND_PLAY shows the free-source
     * button again after LIVE_PLAY hid it. The price row is never touched here. Rows hidden for a
     * type still keep their positions, and confirm reports them.
     */
    private void setFilterType() {
        switch (mType) {
            case DEMAND_PLAY:
                filter_study_term.setVisibility(View.GONE);
                filter_term_title.setVisibility(View.GONE);

                filter_study_progress.setVisibility(View.VISIBLE);
                filter_progress_title.setVisibility(View.VISIBLE);

                filter_source.setVisibility(View.VISIBLE);
                filter_source_title.setVisibility(View.VISIBLE);
                filter_source_buy.setText("购买");
                filter_source_open.setText("网校开通");
                filter_source_free.setText("免费报名");
                filter_source_free.setVisibility(View.VISIBLE);
                filter_source_lesson.setVisibility(View.VISIBLE);
                filter_source_lesson.setText("充课卡兑换");
                filter_source_title2.setVisibility(View.VISIBLE);
                filter_source_audition.setText("试听卡兑换");
                filter_source_makeup.setText("补课卡兑换");

                filter_type.setVisibility(View.VISIBLE);
                filter_type.setText("课程类型");
                filter_type_title.setVisibility(View.VISIBLE);
                filter_type_demand.setText("点播课");
                filter_type_presell.setText("预售班");
                filter_type_network.setText("网络班");

                break;
            // LIVE_PLAY shows the term row and the first source group with only buy and open;
            // progress, type and the second source group are hidden.
            case LIVE_PLAY:

                filter_study_term.setVisibility(View.VISIBLE);
                filter_term_title.setVisibility(View.VISIBLE);
                filter_study_term.setText("直播期限");
                filter_term_in.setText("未结束");
                filter_term_expire.setText("已结束");

                filter_study_progress.setVisibility(View.GONE);
                filter_progress_title.setVisibility(View.GONE);

                filter_source.setVisibility(View.VISIBLE);
                filter_source_title.setVisibility(View.VISIBLE);
                filter_source_buy.setText("报名");
                filter_source_open.setText("网校导入");
                filter_source_free.setVisibility(View.GONE);
                filter_source_lesson.setVisibility(View.GONE);
                filter_source_title2.setVisibility(View.GONE);

                filter_type.setVisibility(View.GONE);
                filter_type_title.setVisibility(View.GONE);
                break;
            // EXAM_PRACTICE shows only the first source group (buy and open) and the type row,
            // relabelled for test papers.
            case EXAM_PRACTICE:

                filter_study_term.setVisibility(View.GONE);
                filter_term_title.setVisibility(View.GONE);

                filter_study_progress.setVisibility(View.GONE);
                filter_progress_title.setVisibility(View.GONE);

                filter_source.setVisibility(View.VISIBLE);
                filter_source_title.setVisibility(View.VISIBLE);
                filter_source_buy.setText("购买");
                filter_source_open.setText("网校开通");
                filter_source_free.setVisibility(View.GONE);
                filter_source_lesson.setVisibility(View.GONE);
                filter_source_title2.setVisibility(View.GONE);

                filter_type.setVisibility(View.VISIBLE);
                filter_type.setText("试题类型");
                filter_type_title.setVisibility(View.VISIBLE);
                filter_type_demand.setText("考试卷");
                filter_type_presell.setText("练习卷");
                filter_type_network.setText("题库");
                break;
            // FACE_CLASS hides every source and type row, so only price and term stay visible.
            case FACE_CLASS:
                filter_study_term.setVisibility(View.VISIBLE);
                filter_term_title.setVisibility(View.VISIBLE);
                filter_study_term.setText("学习期限");
                filter_term_in.setText("未结束");
                filter_term_expire.setText("已结束");

                filter_study_progress.setVisibility(View.GONE);
                filter_progress_title.setVisibility(View.GONE);

                filter_source.setVisibility(View.GONE);
                filter_source_title.setVisibility(View.GONE);
                filter_source_title2.setVisibility(View.GONE);

                filter_type.setVisibility(View.GONE);
                filter_type_title.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the filter panel once. It finds each group and attaches mOnRadioButtonClick to every
     * button by child index, and sends clear and confirm to this view's onClick. Every opening
     * reapplies the type layout, reloads the checks from the committed values, then swaps the
     * panel into the frame.
     */
    private void initFilter() {
        if (mFilterView == null) {
            mFilterView = LayoutInflater.from(mContext).inflate(R.layout.mycourse_menu_filter, this, false);
            filter_price_title = (RadioGroup) mFilterView.findViewById(R.id.filter_price_title);
            // Child i of each group must be the button for position i + 1 in mOnRadioButtonClick,
            // so the layout order and the switch cases have to match.
            filter_price_title.getChildAt(0).setOnClickListener(mOnRadioButtonClick);
            filter_price_title.getChildAt(1).setOnClickListener(mOnRadioButtonClick);
            filter_price_title.getChildAt(2).setOnClickListener(mOnRadioButtonClick);

            filter_study_term = (TextView) mFilterView.findViewById(R.id.filter_study_term);
            filter_term_title = (RadioGroup) mFilterView.findViewById(R.id.filter_term_title);
            filter_term_title.getChildAt(0).setOnClickListener(mOnRadioButtonClick);
            filter_term_in = (RadioButton) filter_term_title.getChildAt(1);
            filter_term_in.setOnClickListener(mOnRadioButtonClick);
            filter_term_expire = (RadioButton) filter_term_title.getChildAt(2);
            filter_term_expire.setOnClickListener(mOnRadioButtonClick);

            filter_study_progress = (TextView) mFilterView.findViewById(R.id.filter_study_progress);
            filter_progress_title = (RadioGroup) mFilterView.findViewById(R.id.filter_progress_title);
            filter_progress_title.getChildAt(0).setOnClickListener(mOnRadioButtonClick);
            filter_progress_title.getChildAt(1).setOnClickListener(mOnRadioButtonClick);
            filter_progress_title.getChildAt(2).setOnClickListener(mOnRadioButtonClick);

            filter_source = (TextView) mFilterView.findViewById(R.id.filter_source);
            filter_source_title = (RadioGroup) mFilterView.findViewById(R.id.filter_source_title);
            filter_source_title2 = (RadioGroup) mFilterView.findViewById(R.id.filter_source_title2);
            filter_source_title.getChildAt(0).setOnClickListener(mOnRadioButtonClick);
            filter_source_buy = (RadioButton) filter_source_title.getChildAt(1);
            filter_source_buy.setOnClickListener(mOnRadioButtonClick);
            filter_source_open = (RadioButton) filter_source_title.getChildAt(2);
            filter_source_open.setOnClickListener(mOnRadioButtonClick);
            filter_source_free = (RadioButton) filter_source_title.getChildAt(3);
            filter_source_free.setOnClickListener(mOnRadioButtonClick);

            filter_source_lesson = (RadioButton) filter_source_title2.getChildAt(0);
            filter_source_lesson.setOnClickListener(mOnRadioButtonClick);
            filter_source_audition = (RadioButton) filter_source_title2.getChildAt(1);
            filter_source_audition.setOnClickListener(mOnRadioButtonClick);
            filter_source_makeup = (RadioButton) filter_source_title2.getChildAt(2);
            filter_source_makeup.setOnClickListener(mOnRadioButtonClick);

            filter_type = (TextView) mFilterView.findViewById(R.id.filter_type);
            filter_type_title = (RadioGroup) mFilterView.findViewById(R.id.filter_type_title);
            filter_type_title.getChildAt(0).setOnClickListener(mOnRadioButtonClick);
            filter_type_demand = (RadioButton) filter_type_title.getChildAt(1);
            filter_type_demand.setOnClickListener(mOnRadioButtonClick);
            filter_type_presell = (RadioButton) filter_type_title.getChildAt(2);
            filter_type_presell.setOnClickListener(mOnRadioButtonClick);
            filter_type_network = (RadioButton) filter_type_title.getChildAt(3);
            filter_type_network.setOnClickListener(mOnRadioButtonClick);

            // These two go to onClick, so clickCancel and the network check apply to them, unlike
            // the radio buttons.
            mFilterView.findViewById(R.id.filter_clear).setOnClickListener(this);
            mFilterView.findViewById(R.id.filter_confirm).setOnClickListener(this);
        }

        // The layout is set before the checks. Both need the widgets found above, so initFilter is
        // the only caller.
        setFilterType();
        initCheckedBox();

        mMenuContent.removeAllViews();
        mMenuContent.addView(mFilterView);
        showSearchView = false;
        showSortView = false;
        showFilterView = true;
    }

    /**
     * Checks the button for each committed position, writes 1 back for any out-of-range value, and
     * copies each result into its temp field so the session starts from the committed state.
     * Example: sourcePosition 9 becomes 1, the "all" source button is checked and
     * filter_source_title2 is cleared.
     */
    private void initCheckedBox(){
        switch (pricePosition){
            case 1:
                filter_price_title.check(R.id.filter_price_all);
                break;
            case 2:
                filter_price_title.check(R.id.filter_price_charge);
                break;
            case 3:
                filter_price_title.check(R.id.filter_price_free);
                break;
            default:
                pricePosition = 1;
                filter_price_title.check(R.id.filter_price_all);
                break;
        }
        tempPricePosition = pricePosition;
        switch (termPosition){
            case 1:
                filter_term_title.check(R.id.filter_term_all);
                break;
            case 2:
                filter_term_title.check(R.id.filter_term_in);
                break;
            case 3:
                filter_term_title.check(R.id.filter_term_expire);
                break;
            default:
                termPosition = 1;
                filter_term_title.check(R.id.filter_term_all);
                break;
        }
        tempTermPosition = termPosition;
        switch (progressPosition){
            case 1:
                filter_progress_title.check(R.id.filter_progress_all);
                break;
            case 2:
                filter_progress_title.check(R.id.filter_progress_not);
                break;
            case 3:
                filter_progress_title.check(R.id.filter_progress_already);
                break;
            default:
                progressPosition = 1;
                filter_progress_title.check(R.id.filter_progress_all);
                break;
        }
        tempProgressPosition = progressPosition;
        // For each source value the group that doesn't hold the choice is cleared, so only one of
        // the two groups shows a check.
        switch (sourcePosition){
            case 1:
                filter_source_title2.check(0);
                filter_source_title.check(R.id.filter_source_all);
                break;
            case 2:
                filter_source_title2.check(0);
                filter_source_title.check(R.id.filter_source_buy);
                break;
            case 3:
                filter_source_title2.check(0);
                filter_source_title.check(R.id.filter_source_open);
                break;
            case 4:
                filter_source_title2.check(0);
                filter_source_title.check(R.id.filter_source_free);
                break;
            case 5:
                filter_source_title.check(0);
                filter_source_title2.check(R.id.filter_source_lesson);
                break;
            case 6:
                filter_source_title.check(0);
                filter_source_title2.check(R.id.filter_source_audition);
                break;
            case 7:
                filter_source_title.check(0);
                filter_source_title2.check(R.id.filter_source_makeup);
                break;
            default:
                sourcePosition = 1;
                filter_source_title2.check(0);
                filter_source_title.check(R.id.filter_source_all);
                break;
        }
        tempSourcePosition = sourcePosition;
        switch (typePosition){
            case 1:
                filter_type_title.check(R.id.filter_type_all);
                break;
            case 2:
                filter_type_title.check(R.id.filter_type_demand);
                break;
            case 3:
                filter_type_title.check(R.id.filter_type_presell);
                break;
            case 4:
                filter_type_title.check(R.id.filter_type_network);
                break;
            default:
                typePosition = 1;
                filter_type_title.check(R.id.filter_type_all);
                break;
        }
        tempTypePosition = typePosition;
    }

    /**
     * Closes any panel: hides the keyboard and empties the search box (search_key is kept), grays
     * the tabs, empties the frame, hides the overlay and drop image, clears all open flags and
     * resets the staged filters to 1, dropping unconfirmed choices. Search, cancel, sort pick,
     * confirm, overlay taps and re-tapping the open tab all call it.
     */
    public void resetState() {
        if(mEditText!=null){
            UIUtils.hideSoftInput(getContext(), mEditText);
            mEditText.setText("");
        }

        updateMenuState(0);
        mMenuContent.removeAllViews();
        mMenuBlack.setVisibility(GONE);
        showSearchView = false;
        showSortView = false;
        showFilterView = false;
        img_drop.setVisibility(View.GONE);

        tempPricePosition = 1;
        tempTermPosition = 1;
        tempProgressPosition = 1;
        tempSourcePosition = 1;
        tempTypePosition = 1;
    }

    // 对外提供调用接口
    public interface OnMenuItemClickListener {
        /**
         * searchKey is the trimmed text when isCancel is false (keyboard search action), and an
         * empty string when isCancel is true (cancel button).
         */
        void onSearchItem(String searchKey, boolean isCancel);

        /**
         * Zero-based index into the sort list built for the current type.
         */
        void onSortItem(int position);

        /**
         * Each value is 1-based, with 1 meaning the "all" button of its row; source uses 1 to 4
         * for the first group and 5 to 7 for the second.
         */
        void onFilterItem(int pricePosition, int termPosition, int progressPosition, int sourcePosition, int typePosition);

    }

    /**
     * While null, every callback is skipped, but the panels still update and close.
     */
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }
}
