/*
 * Feeds a grid of fixed recharge amounts plus one trailing cell that holds a field for a custom
 * amount. For each position, getView picks which half of the shared item layout to show. It wires
 * click, focus and text listeners that all report (amount, position) through the one
 * OnGridViewClickListener, and styles the cell at checkedPosition as checked. The adapter never
 * changes checkedPosition itself: the caller sets the listener and calls refreshView with the
 * chosen position to move the highlight. Amounts typed in the field are parsed as int, and an
 * empty field is reported as 0.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.UIUtils;

public class RechargeGridViewAdapter extends BaseAdapter {

    private int[]                    datas;
    private LayoutInflater           mInflater;
    /**
     * Starts at 0, so the first fixed amount is highlighted until refreshView is called; the value
     * datas.length selects the custom cell.
     */
    private int                      checkedPosition = 0;
    private Context                  context;
    private AppContext               appContext;
    public OnGridViewClickListener   onGridViewClickListener;

    public RechargeGridViewAdapter(Context context, AppContext appContext, int[] datas) {
        this.datas = datas;
        this.context = context;
        this.appContext = appContext;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra cell past the fixed amounts is the custom-amount cell; with datas {50, 100}
        // the count is 3 and position 2 holds the field.
        return datas.length + 1;
    }

    @Override
    public Integer getItem(int position) {
        // Returns the fixed amount at that index, so valid positions run from 0 to datas.length -
        // 1.
        return datas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recharge_money, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every cell's layout holds both the amount box and the edit box, and both branches set
        // both visibilities, because a recycled view may last have shown the other kind.
        if (position == datas.length) {
            viewHolder.edt_layout.setVisibility(View.VISIBLE);
            viewHolder.item_parent.setVisibility(View.GONE);
        } else {
            viewHolder.item_parent.setVisibility(View.VISIBLE);
            viewHolder.edt_layout.setVisibility(View.GONE);
            viewHolder.recharge_money.setText("￥ " + datas[position]);
        }

        // Listeners are set again on every bind so that a recycled view reports the position it
        // now shows, not the one it was first inflated for.
        viewHolder.item_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving focus to the grid takes it off the custom field, which fires that field's
                // focus listener before the fixed amount is reported.
                parent.requestFocus();

                UIUtils.hideSoftInput(appContext, viewHolder.item_parent);

                if (onGridViewClickListener != null) {
                    onGridViewClickListener.click(datas[position], position);
                }
            }
        });

        viewHolder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UIUtils.showSoftInput(appContext);
                // An empty field is reported as 0; otherwise the text is parsed as the amount,
                // which is at most three characters because of the holder's length filter.
                int price = TextUtils.isEmpty(viewHolder.editText.getText().toString()) ? 0 : Integer.parseInt(viewHolder.editText.getText().toString());
                if (onGridViewClickListener != null) {
                    onGridViewClickListener.click(price, position);
                }
            }
        });

        viewHolder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Moves the cursor to the end of the text on every focus change, whether focus is
                // gained or lost.
                viewHolder.editText.setSelection(viewHolder.editText.getText().toString().length());

                if (hasFocus) {
                    viewHolder.editText.requestFocus();
                    viewHolder.editText.setCursorVisible(true);
                    UIUtils.showSoftInput(appContext);
                } else {
                    viewHolder.editText.setCursorVisible(false);
                    UIUtils.hideSoftInput(appContext, viewHolder.editText);
                }

                // Reports the field's value both when focus is gained and when it is lost, so the
                // caller learns the custom amount even if the text did not change.
                int price = TextUtils.isEmpty(viewHolder.editText.getText().toString()) ? 0 : Integer.parseInt(viewHolder.editText.getText().toString());
                if (onGridViewClickListener != null) {
                    onGridViewClickListener.click(price, position);
                }
            }
        });

        // The previous watcher is removed before a new one is attached; otherwise a recycled
        // EditText would collect watchers bound to earlier positions and fire all of them on each
        // keystroke.
        viewHolder.editText.removeTextChangedListener(viewHolder.textWatcher);
        viewHolder.textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                int price = 0;
                if (s != null && s.length() != 0) {
                    // A lone "0" is cleared so a custom amount cannot start with zero; after the
                    // clear, s is empty and the parse below gives 0.
                    if (s.toString().length() == 1) {
                        if (s.toString().equals("0")) {
                            s.clear();
                        }
                    }
                    price = Integer.parseInt(TextUtils.isEmpty(s.toString()) ? "0" : s.toString());
                }
                if (onGridViewClickListener != null) {
                    onGridViewClickListener.click(price, position);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        viewHolder.editText.addTextChangedListener(viewHolder.textWatcher);

        // Checked styling goes on the edit box for the custom cell, and on the amount box plus the
        // check mark for a fixed cell; both branches set every property so recycled views lose old
        // styling.
        if (position == checkedPosition) {
            if (position == datas.length) {
                viewHolder.editText.setBackground(context.getResources().getDrawable(R.drawable.recharge_money_checked));
            } else {
                viewHolder.item_parent.setBackground(context.getResources().getDrawable(R.drawable.recharge_money_checked));
                viewHolder.check_tag.setVisibility(View.VISIBLE);
            }

        } else {
            if (position == datas.length) {
                viewHolder.editText.setBackground(context.getResources().getDrawable(R.drawable.recharge_money_uncheck));
            } else {
                viewHolder.item_parent.setBackground(context.getResources().getDrawable(R.drawable.recharge_money_uncheck));
                viewHolder.check_tag.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Built once per inflated view, it caches the view lookups and the watcher currently attached,
     * so that getView can swap it.
     */
    public class ViewHolder {
        public RelativeLayout item_parent;
        public ImageView      check_tag;
        public TextView       recharge_money;
        public LinearLayout   edt_layout;
        public EditText       editText;
        /**
         * The watcher currently attached to editText, kept so the next bind can remove it.
         */
        public TextWatcher    textWatcher;

        public ViewHolder(View view) {
            item_parent = (RelativeLayout) view.findViewById(R.id.item_parent);
            check_tag = (ImageView) view.findViewById(R.id.check_tag);
            recharge_money = (TextView) view.findViewById(R.id.recharge_money);
            edt_layout = (LinearLayout) view.findViewById(R.id.edt_layout);
            editText = (EditText) view.findViewById(R.id.editText);
            // Limits the custom amount to three characters, so at most 999.
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
        }
    }

    /**
     * Looks up the edit box and applies the same three-character limit that ViewHolder applies.
     */
    public class EditTextHolder {
        public EditText editText;

        public EditTextHolder(View view) {
            editText = (EditText) view.findViewById(R.id.editText);
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
        }
    }

    /**
     * Stores the chosen position and redraws every cell, so only that cell shows the checked
     * style.
     */
    public void refreshView(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    public void setOnGridViewClickListener(OnGridViewClickListener onGridViewClickListener) {
        this.onGridViewClickListener = onGridViewClickListener;
    }

    /**
     * money is the fixed amount, or the parsed custom amount (0 when the field is empty); position
     * is the cell index, which is datas.length for the custom cell.
     */
    public interface OnGridViewClickListener {
        public void click(int money, int position);
    }
}
