/*
 * Shows one level of the test bank category tree in a RecyclerView. setData swaps in a whole
 * level's list and rebinds every row. categoryLevel tells onBindViewHolder which entity class the
 * list holds, so the level has to match the data before rows bind, or the cast fails. Row clicks
 * go from each holder to the registered listener, along with the row's adapter position.
 */
package com.veldelin.simpleness.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.TestPaperCategory;
import com.veldelin.simpleness.entity.TestPaperTwoCategory;

import java.util.ArrayList;

/**
 * 题库的目录分类的适配器
 */

public class TestPaperCategoryAdapter extends RecyclerView.Adapter<TestPaperCategoryAdapter.ClassifyHolder>{

    /**
     * Raw list whose element class depends on categoryLevel: TestPaperCategory at level 1,
     * TestPaperTwoCategory at level 2, Category at level 3.
     */
    private ArrayList categoryBean = new ArrayList();//分类目录的数据源
    private int categoryLevel = 1;//目录等级
    private int selectItem = - 1;//被选中的item位置
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int posiation);
    }

    /**
     * The list is stored as given, not copied. A null list is accepted, and getItemCount then
     * reports 0 rows.
     */
    public void setData(ArrayList classifyBean) {
        this.categoryBean = classifyBean;
        notifyDataSetChanged();
    }

    @Override
    public ClassifyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_paper_category, parent, false);
        ClassifyHolder holder = new ClassifyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ClassifyHolder holder, final int position) {
        String name = "";
        boolean hasChild = false;
        // A level outside 1 to 3 matches no case, so the name stays empty and hasChild stays
        // false. The row then shows blank text and no tag icon.
        switch (categoryLevel) {
            case 1:
                TestPaperCategory categoryOneBean = (TestPaperCategory) categoryBean.get(position);
                name = categoryOneBean.getShowName();
                hasChild = categoryOneBean.isHasChild();
                break;
            case 2:
                TestPaperTwoCategory classifyTwoBean = (TestPaperTwoCategory) categoryBean.get(position);
                name = classifyTwoBean.getShowName();
                hasChild = classifyTwoBean.isHasChild();
                break;
            case 3:
                Category classifyThreeBean = (Category) categoryBean.get(position);
                name = classifyThreeBean.showName;
                hasChild = classifyThreeBean.hasChild;
                break;
        }
        // Level 3 is the deepest level, so its tag icon is always hidden whatever hasChild says.
        // At levels 1 and 2 the icon shows only for entries that have children.
        if (3 == categoryLevel) {
            holder.img_tag.setVisibility(View.GONE);
        } else {
            if (hasChild) {
                holder.img_tag.setVisibility(View.VISIBLE);
            } else {
                holder.img_tag.setVisibility(View.GONE);
            }
        }

        holder.mTextView.setText(name);
    }

    @Override
    public int getItemCount() {
        return categoryBean != null ? categoryBean.size() : 0;
    }

    class ClassifyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTextView;
        ImageView img_tag;

        ClassifyHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.txt_name);
            img_tag = (ImageView) itemView.findViewById(R.id.img_tag);

            // The holder itself handles clicks on the whole row, so each row needs just one
            // listener however often it is rebound.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != mOnItemClickListener) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after rows move. RecyclerView gives NO_POSITION (-1) while the row
                // is being removed.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * 设置  被选的item
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
        // Every row is rebound so the new selection can be drawn.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * @param categoryLevel 分类级别, 一级,二级和三级
     */
    public void setCategoryLevel(int categoryLevel) {
        // Unlike setData, this does not refresh the list. Set the level first and then call
        // setData, so the rows bind with the matching entity class.
        this.categoryLevel = categoryLevel;
    }

    public int getCategoryLevel() {
        return categoryLevel;
    }
}
