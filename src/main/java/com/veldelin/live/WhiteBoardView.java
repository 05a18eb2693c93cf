/*
 * Custom View that holds drawing History entries (pen definitions and paths) sorted by id, and on
 * each onDraw paints only the entries for the current whiteboard page or current PPT page. Callers
 * feed entries through addOnePath/addPaths, remove them with the delete methods, and choose what
 * is shown with setIsPPT, setCurrentPPTId and setCurrentPageId. Drawing happens only after
 * setEnable(true) and, in PPT mode, once isCurrentPPTLoadOver is true. Pen entries are gathered
 * into pens by src, and each path switches the shared paints to its pen before drawing.
 * Coordinates are scaled by the current size over the first laid-out size.
 */
package com.veldelin.live;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.utils.ApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhiteBoardView extends View {

    private static final int DEFAULT_COLOR = 0xff000000;
    private static final float DEFAULT_STROKE_WIDTH = 3.0f;
    private static final int DEFAULT_ALPHA = 0xff;

    private boolean enable = false;
    /**
     * Pens keyed by their src id; entries are added only while onDraw walks the histories.
     */
    private LongSparseArray<Pen> pens;
    private SerializablePaint mCurrentPaint;
    private SerializablePaint mDotPaint;
    private ArrayList<History> allHistories = new ArrayList<>();
    private float heightScale = 1f;
    private float widthScale = 1f;
    private int originalHeight;
    private int originalWidth;

    /**
     * Pen colors are 1-based indices into this array: color 1 gives orange and color 5 gives
     * black. Any other value overflows the array in setupPaint and setupDotPaint.
     */
    private static final int[] penColors = new int[]{R.color.pen_color_orange, R.color.pen_color_yellow, R.color.pen_color_green, R.color.pen_color_blue, R.color.black};

    public WhiteBoardView(Context context) {
        this(context, null);
    }

    public WhiteBoardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The typed array is recycled in the finally block even if initPaints throws.
     */
    public WhiteBoardView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = null;
        try {
            typedArray = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.WhiteBoardView,defStyle, 0);
            initPaints(typedArray);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    private void initPaints(@Nullable TypedArray typedArray) {
        pens = new LongSparseArray<>();
        mCurrentPaint = new SerializablePaint(Paint.ANTI_ALIAS_FLAG, 0L);
        // Indices 0, 2 and 1 of the WhiteBoardView styleable are read as color, alpha and stroke
        // width. Without attributes, the defaults are opaque black and 3dp.
        int color = (typedArray != null) ? typedArray.getColor(0, DEFAULT_COLOR) : DEFAULT_COLOR;
        mCurrentPaint.setColor(color);
        int alpha = (typedArray != null) ? typedArray.getInt(2, DEFAULT_ALPHA) : DEFAULT_ALPHA;
        mCurrentPaint.setAlpha(alpha);
        float strokeWidth =
                (typedArray != null) ? typedArray.getDimensionPixelSize(1,
                        (int) DrawHelper.convertDpToPixels(DEFAULT_STROKE_WIDTH))
                        : DrawHelper.convertDpToPixels(DEFAULT_STROKE_WIDTH);
        mCurrentPaint.setStrokeWidth(strokeWidth);
        mCurrentPaint.setStrokeJoin(Paint.Join.ROUND);
        mCurrentPaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds path corners with a 100px radius so freehand strokes render smooth.
        mCurrentPaint.setPathEffect(new ComposePathEffect(new CornerPathEffect(100f), new CornerPathEffect(100f)));
        mCurrentPaint.setStyle(Paint.Style.STROKE);
        initDotPaint();
    }

    private void setupPaint(Pen pen) {
        // Besides color and width, this copies the pen's src into the paint, which onDraw compares
        // to skip reconfiguring for consecutive paths of the same pen.
        mCurrentPaint.setColor(ApiUtils.getColor(getContext(), penColors[pen.getColor() - 1]));
        mCurrentPaint.setStrokeWidth(pen.getLineWidth());
        mCurrentPaint.setSrc(pen.getSrc());
        setupDotPaint(pen);
    }

    private void initDotPaint() {
        mDotPaint = new SerializablePaint(Paint.ANTI_ALIAS_FLAG, 0L);
        mDotPaint.setStyle(Paint.Style.FILL);
        // Until a pen is applied, dots are drawn in the last palette color.
        mDotPaint.setColor(ApiUtils.getColor(getContext(), penColors[penColors.length - 1]));
        mDotPaint.setStrokeWidth(12f);
    }

    private void setupDotPaint(Pen pen) {
        mDotPaint.setColor(ApiUtils.getColor(getContext(), penColors[pen.getColor() - 1]));
        mDotPaint.setStrokeWidth(pen.getLineWidth());
    }

    private int currentPageId;
    private int currentPPTWidth;
    private int currentPPTHeight;
    private long currentPPTId;
    private boolean isPPT;

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing unless enabled and non-empty; in PPT mode it also waits for the page load
        // flag.
        if (enable && allHistories.size()!=0 && (!isPPT || isCurrentPPTLoadOver)) {
            History history;
            List<History> histories;
            if(isPPT) {
                //处理ppt
                histories = getAllPathsByPptPagination(currentPPTId, currentPageId);
            }else {
                //处理白板
                histories = getAllPathsByWBPageId(currentPageId);
            }
            for (int i = 0;i < histories.size();i ++) {
                history = histories.get(i);
                if (history.isPen()) {
                    // Pen entries only register or refresh pen state. If the pen matches the paint
                    // currently in use, the paint is refreshed at once so later paths use the new
                    // definition.
                    pens.append(history.getPen().getSrc(), history.getPen());
                    if (history.getPen().getSrc() == mCurrentPaint.getSrc()) {
                        setupPaint(pens.get(history.getSrcId()));
                    }
                    continue;
                }
                // A path whose pen is not yet registered is drawn with whatever paint is current.
                if (history.getSrcId() !=  mCurrentPaint.getSrc() && pens.get(history.getSrcId()) != null) {
                    setupPaint(pens.get(history.getSrcId()));
                }
                HistoryPath historyPath = history.getHistoryPath();
                // A single-point path becomes a filled dot with half the current stroke width as
                // its radius: width 6 gives radius 3, centred at the scaled point.
                if (historyPath.isPoint()) {
                    float x = historyPath.getPoints().get(0).x;
                    canvas.drawCircle(x  * widthScale, historyPath.getPoints().get(0).y * heightScale, mCurrentPaint.getStrokeWidth() / 2f, mDotPaint);
                } else {
                    // getPath takes the height scale first, then the width scale.
                    canvas.drawPath(historyPath.getPath(heightScale, widthScale), mCurrentPaint);
                }
            }
        }
    }

    /**
     * Set from outside; gates PPT drawing in onDraw.
     */
    public boolean isCurrentPPTLoadOver;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first size change (from 0x0) fixes the reference size, and later sizes scale against
        // it. For example, a reference of 1000x500 resized to 1500x750 gives both scales 1.5.
        if (oldh == 0 && oldw == 0) {
            originalHeight = h;
            originalWidth = w;
        }
        heightScale = h * 1f / originalHeight;
        widthScale = w * 1f / originalWidth;
    }

    private void sortHistories() {
        // Ascending id order is the replay order onDraw relies on for pen and path sequencing.
        Collections.sort(allHistories, new Comparator<History>() {
            @Override
            public int compare(History o1, History o2) {
                return o1.getId() > o2.getId()  ? 1 : (o1.getId() == o2.getId() ? 0 :-1);
            }
        });
    }

    /**
     * Entries whose id is already held are ignored, so replays do not duplicate strokes.
     */
    public void addOnePath(History history) {
        if (history != null && (!isHistoryExist(history))) {
            allHistories.add(history);
            sortHistories();
            invalidate();
        }
    }

    public void addPaths(List<History> histories) {
        if (histories != null) {
            boolean addSuccess = false;
            for (int i = 0; i < histories.size(); i++) {
                // The check runs against allHistories as it grows, so a batch containing the same
                // id twice adds it once. Sorting and redrawing happen only if something was added.
                if(!isHistoryExist(histories.get(i))){
                    addSuccess = true;
                    allHistories.add(histories.get(i));
                }
            }
            if(addSuccess){
                sortHistories();
                invalidate();
            }
        }
    }

    private boolean isHistoryExist(History history){
        for (int i = 0;i<allHistories.size();i++){
            if (allHistories.get(i).getId() == history.getId()){
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first entry with this id only; removal keeps the list sorted.
     */
    public void deleteOnePath(int id) {
        for (int i = 0; i < allHistories.size(); i++) {
            if (allHistories.get(i).getId() == id) {
                allHistories.remove(i);
                invalidate();
                return;
            }
        }
    }

    /**
     * Removes whiteboard paths on this page but keeps pen entries and PPT entries.
     */
    public void deleteAllPathsByWBPageId(int pageId) {
        for (int i = allHistories.size() - 1; i >= 0; i--) {
            if (!allHistories.get(i).isPen() && !allHistories.get(i).isPPT() && allHistories.get(i).getPageId() == pageId) {
                allHistories.remove(i);
            }
        }
        //当前页面清空就界面要清除
        if(currentPageId == pageId ) {
            invalidate();
        }
    }

    /**
     * Clears path entries for every page of this PPT and keeps pens; this method does not call
     * invalidate.
     */
    public void deleteAllPathsByPPTId(long pptId) {
        for (int i = allHistories.size() - 1; i >= 0; i--) {
            if (!allHistories.get(i).isPen() &&  allHistories.get(i).isPPT() && allHistories.get(i).getPPTId() == pptId) {
                allHistories.remove(i);
            }
        }
    }

    public List<History> getAllPathsByWBPageId(int pageId) {
        List<History> histories = new ArrayList<>();
        for (int i =0;i<allHistories.size();i++){
            // Pen entries are included for every page so onDraw can rebuild pen state; order stays
            // sorted by id.
            if (allHistories.get(i).isPen() || (!allHistories.get(i).isPPT() && allHistories.get(i).getPageId() == pageId)){
                histories.add(allHistories.get(i));
            }
        }
        return histories;
    }
    public List<History> getAllPathsByPptPagination(long pptId,int pagination) {
        List<History> histories = new ArrayList<>();
        for (int i =0;i<allHistories.size();i++){
            if (allHistories.get(i).isPen() || (allHistories.get(i).isPPT() && allHistories.get(i).getPPTId() == pptId && allHistories.get(i).getPageId() == pagination)){
                histories.add(allHistories.get(i));
            }
        }
        return histories;
    }

    /**
     * Removes every PPT entry on this PPT page.
     */
    public void deleteAllPathsByPptPagination(long pptId, int pagination) {
        for (int i = allHistories.size() - 1; i >= 0; i--) {
            if (allHistories.get(i).isPPT() && allHistories.get(i).getPPTId() == pptId && allHistories.get(i).getPageId() == pagination) {
                allHistories.remove(i);
            }
        }
        //当前页面清空就界面要清除
        if(currentPPTId == pptId && currentPageId == pagination) {
            invalidate();
        }
    }

    /**
     * Clears all pages of the given PPT and always redraws, even when the PPT is not the one
     * shown.
     */
    public void deleteAllPathsByPPTPageId(int pptId) {
        for (int i = allHistories.size() - 1; i >= 0; i--) {
            if (allHistories.get(i).isPPT() && allHistories.get(i).getPPTId() == pptId) {
                allHistories.remove(i);
            }
        }
        invalidate();
    }

    public void deleteAll() {
        if(allHistories != null && allHistories.size()>0) {
            allHistories.clear();
            invalidate();
        }
    }

    public boolean isPPT() {
        return isPPT;
    }

    public void setIsPPT(boolean isPPT) {
        this.isPPT = isPPT;
    }

    public long getCurrentPPTId() {
        return currentPPTId;
    }

    public void setCurrentPPTId(long pptId) {
        currentPPTId = pptId;
    }

    public int getCurrentPPTHeight() {
        return currentPPTHeight;
    }

    public void setCurrentPPTHeight(int currentPPTHeight) {
        this.currentPPTHeight = currentPPTHeight;
    }

    public int getCurrentPPTWidth() {
        return currentPPTWidth;
    }

    public void setCurrentPPTWidth(int currentPPTWidth) {
        this.currentPPTWidth = currentPPTWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    /**
     * Only this setter and setEnable redraw, so set isPPT and the PPT id before the page id for
     * the new view to appear at once.
     */
    public void setCurrentPageId(int currentPageId) {
        this.currentPageId = currentPageId;
        invalidate();
    }

    public int getCurrentPageId() {
        return currentPageId;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        invalidate();
    }
}
