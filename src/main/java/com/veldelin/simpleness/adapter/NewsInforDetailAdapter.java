/*
 * Lists a news post's attachments by file name, each with a save action that opens a download URL
 * built from the stored school id and the attachment's id. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.NewsInforDetail;
import com.veldelin.simpleness.http.UrlHelper;
import com.im.utils.SpUtils;

import java.util.ArrayList;

public class NewsInforDetailAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NewsInforDetail.Post.AttachmentDtos.Detail> list;

    public NewsInforDetailAdapter(Context context, ArrayList<NewsInforDetail.Post.AttachmentDtos.Detail> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as a tag, set below when the row was first
        // inflated.
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        else {
            // Inflated without a parent, so layout parameters from the item's root element are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_news_infor_detail, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        holder.title.setText(list.get(position).filename);
        // The click listener is replaced on every bind, so a recycled row captures its new
        // position rather than the one it was first built for.
        holder.save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String postId = list.get(position).id;
                // The school id is read from stored settings under netschoolId, falling back to
                // the given default when none is stored.
                String orgId = SpUtils.getInstance(context).get("netschoolId","");
                String url = UrlHelper.getNewSInforDownloadUrl(orgId, postId);
                // ACTION_VIEW hands the URL to whatever app the system resolves for it, so no
                // download happens inside this adapter.
                Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
        });
        return view;
    }

    class ViewHolder {
        TextView title;
        TextView save;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            save = (TextView) view.findViewById(R.id.save);
        }
    }
}
