/*
 * Small replacement for IndexableRecyclerView's IndexableLayout: a list of the adapter's items grouped under
 * the initial letter of their index field (the pinyin initial for Chinese), A to Z then "#", below any header
 * groups; a bar of the index letters on the right scrolls to a group, and with setOverlayStyle_Center the
 * touched letter shows large in the middle.
 */
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the library, no index title stays pinned at the top while scrolling; each title scrolls
 * away with its group.
 */
public class IndexableLayout extends FrameLayout {

    /** Items keep their order within a letter. */
    public static final int MODE_FAST = 0;
    /** Items are sorted by their whole index field within a letter. */
    public static final int MODE_ALL_LETTERS = 1;

    /** The first character of each initial in pinyin order, for the collator. */
    private static final String PINYIN_BOUNDS = "阿八嚓咑妸发旮哈讥咔垃妈拏噢妑七呥仨他穵夕丫帀";
    private static final String PINYIN_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final IndexBar mIndexBar;
    private final TextView mCenterOverlay;
    private final RowAdapter mRowAdapter = new RowAdapter();
    private final List<SimpleHeaderAdapter<?>> mHeaders = new ArrayList<SimpleHeaderAdapter<?>>();
    private IndexableAdapter<?> mAdapter;
    private int mCompareMode = MODE_FAST;
    private boolean mOverlayCenter;
    private Comparator<Object> mCollator;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRowAdapter);
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndexBar = new IndexBar(context);
        addView(mIndexBar, new LayoutParams(dp(24), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        mCenterOverlay = new TextView(context);
        mCenterOverlay.setTextColor(Color.WHITE);
        mCenterOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        mCenterOverlay.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(dp(8));
        mCenterOverlay.setBackground(background);
        mCenterOverlay.setVisibility(GONE);
        addView(mCenterOverlay, new LayoutParams(dp(72), dp(72), Gravity.CENTER));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        if (mAdapter != null) {
            mAdapter.setLayout(null);
        }
        mAdapter = adapter;
        adapter.setLayout(this);
        refresh();
    }

    public void setCompareMode(int mode) {
        mCompareMode = mode;
        refresh();
    }

    public void setOverlayStyle_Center() {
        mOverlayCenter = true;
    }

    public <T extends IndexableEntity> void addHeaderAdapter(SimpleHeaderAdapter<T> header) {
        mHeaders.add(header);
        refresh();
    }

    public <T extends IndexableEntity> void removeHeaderAdapter(SimpleHeaderAdapter<T> header) {
        mHeaders.remove(header);
        refresh();
    }

    /** Index letter of a name: A-Z, the pinyin initial of a Chinese character, otherwise "#". */
    private String initial(String name) {
        if (name == null || name.trim().length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(name.trim().charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        if (c >= '\u4e00' && c <= '\u9fa5') {
            Comparator<Object> collator = collator();
            for (int i = PINYIN_BOUNDS.length() - 1; i >= 0; i--) {
                if (collator.compare(String.valueOf(c), String.valueOf(PINYIN_BOUNDS.charAt(i))) >= 0) {
                    return String.valueOf(PINYIN_LETTERS.charAt(i));
                }
            }
        }
        return "#";
    }

    /** A collator in pinyin order (ICU's; java.text's is ICU's too on older Android). */
    private Comparator<Object> collator() {
        if (mCollator == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mCollator = android.icu.text.Collator.getInstance(Locale.CHINA);
            } else {
                mCollator = java.text.Collator.getInstance(Locale.CHINA);
            }
        }
        return mCollator;
    }

    /** Rebuilds the rows from the headers and the adapter's data. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void refresh() {
        List<Row> rows = new ArrayList<Row>();
        List<String> indexes = new ArrayList<String>();
        List<Integer> indexRows = new ArrayList<Integer>();
        for (SimpleHeaderAdapter header : mHeaders) {
            indexes.add(header.index);
            indexRows.add(rows.size());
            rows.add(new Row(header.adapter, true, header.indexTitle, null, -1, true));
            for (Object entity : header.datas) {
                rows.add(new Row(header.adapter, false, null, entity, -1, true));
            }
        }
        if (mAdapter != null) {
            List<IndexableEntity> datas = (List<IndexableEntity>) mAdapter.getDatas();
            final List<Row> items = new ArrayList<Row>();
            for (int i = 0; i < datas.size(); i++) {
                IndexableEntity entity = datas.get(i);
                String letter = initial(entity.getFieldIndexBy());
                // Only the one-letter initial is passed here, whereas the library passes the
                // field's full pinyin, so an entity that keeps this value for its own searching or
                // display gets just the letter.
                entity.setFieldPinyinIndexBy(letter);
                items.add(new Row(mAdapter, false, letter, entity, i, false));
            }
            Collections.sort(items, new Comparator<Row>() {
                @Override
                public int compare(Row a, Row b) {
                    int byLetter = letterOrder(a.title) - letterOrder(b.title);
                    if (byLetter != 0 || mCompareMode != MODE_ALL_LETTERS) {
                        return byLetter;
                    }
                    String nameA = ((IndexableEntity) a.entity).getFieldIndexBy();
                    String nameB = ((IndexableEntity) b.entity).getFieldIndexBy();
                    return collator().compare(nameA == null ? "" : nameA, nameB == null ? "" : nameB);
                }
            });
            String letter = null;
            for (Row item : items) {
                if (!item.title.equals(letter)) {
                    letter = item.title;
                    indexes.add(letter);
                    indexRows.add(rows.size());
                    rows.add(new Row(mAdapter, true, letter, null, -1, false));
                }
                rows.add(item);
            }
        }
        mRowAdapter.setRows(rows);
        mIndexBar.setIndexes(indexes, indexRows);
    }

    private static int letterOrder(String letter) {
        return "#".equals(letter) ? 26 : letter.charAt(0) - 'A';
    }

    /** One row: a title (index letter or header title) or one item, with the adapter that makes it. */
    private static final class Row {
        final IndexableAdapter<?> adapter;
        final boolean isTitle;
        final String title;
        final Object entity;
        final int originalPosition;
        final boolean inHeader;

        Row(IndexableAdapter<?> adapter, boolean isTitle, String title, Object entity, int originalPosition,
            boolean inHeader) {
            this.adapter = adapter;
            this.isTitle = isTitle;
            this.title = title;
            this.entity = entity;
            this.originalPosition = originalPosition;
            this.inHeader = inHeader;
        }
    }

    private final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Row> rows = new ArrayList<Row>();
        /** Adapters seen so far; a view type is (adapter number * 2) + (title ? 0 : 1). */
        private final List<IndexableAdapter<?>> adapters = new ArrayList<IndexableAdapter<?>>();

        void setRows(List<Row> rows) {
            this.rows = rows;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            Row row = rows.get(position);
            int number = adapters.indexOf(row.adapter);
            if (number < 0) {
                number = adapters.size();
                adapters.add(row.adapter);
            }
            return number * 2 + (row.isTitle ? 0 : 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            IndexableAdapter<?> adapter = adapters.get(viewType / 2);
            return viewType % 2 == 0 ? adapter.onCreateTitleViewHolder(parent) : adapter.onCreateContentViewHolder(parent);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Row row = rows.get(position);
            final IndexableAdapter adapter = row.adapter;
            if (row.isTitle) {
                adapter.onBindTitleViewHolder(holder, row.title);
            } else {
                adapter.onBindContentViewHolder(holder, (IndexableEntity) row.entity);
            }
            if (row.inHeader) {
                holder.itemView.setOnClickListener(null);
                return;
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (row.isTitle) {
                        if (adapter.getTitleClickListener() != null) {
                            adapter.getTitleClickListener().onItemClick(v, current, row.title);
                        }
                    } else if (adapter.getContentClickListener() != null) {
                        adapter.getContentClickListener().onItemClick(v, row.originalPosition, current, row.entity);
                    }
                }
            });
        }
    }

    /** The bar of index letters on the right. */
    private final class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<String> indexes = new ArrayList<String>();
        private List<Integer> rows = new ArrayList<Integer>();

        IndexBar(Context context) {
            super(context);
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    getResources().getDisplayMetrics()));
        }

        void setIndexes(List<String> indexes, List<Integer> rows) {
            this.indexes = indexes;
            this.rows = rows;
            invalidate();
        }

        private float slot() {
            return paint.getTextSize() * 1.4f;
        }

        private float top() {
            return (getHeight() - slot() * indexes.size()) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < indexes.size(); i++) {
                canvas.drawText(indexes.get(i), getWidth() / 2f, top() + slot() * (i + 1) - slot() * 0.3f, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (indexes.isEmpty()) {
                return false;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mCenterOverlay.setVisibility(GONE);
                return true;
            }
            int i = (int) ((event.getY() - top()) / slot());
            i = Math.max(0, Math.min(indexes.size() - 1, i));
            mLayoutManager.scrollToPositionWithOffset(rows.get(i), 0);
            if (mOverlayCenter) {
                mCenterOverlay.setText(indexes.get(i));
                mCenterOverlay.setVisibility(VISIBLE);
            }
            return true;
        }
    }
}
