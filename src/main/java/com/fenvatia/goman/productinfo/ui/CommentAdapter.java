/*
 * Feeds a ListView one row per CommodityComment, showing the nickname, time and content. getView
 * inflates comment_item only when the list has no row to recycle, and it keeps that row's three
 * TextViews in a ViewHolder tag. It then fills whichever row it has from the comment at that
 * position.
 */
package com.fenvatia.goman.productinfo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatia.goman.R;
import com.fenvatia.goman.model.CommodityComment;

import java.util.List;

/**
 * Comment rows under a product's detail page: who wrote it, when, and what.
 */
public class CommentAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list, not a copy, so after changing it the owner must call
	 * notifyDataSetChanged for the rows to follow.
	 */
	List<CommodityComment> commentList;
	Context mContext;

	public CommentAdapter(List<CommodityComment> commentList, Context mContext) {
		this.commentList = commentList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a place in the list, not a particular comment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
			// The tag carries the holder, so a recycled row skips the three findViewById lookups.
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		CommodityComment comment = commentList.get(position);
		holder.tvName.setText(comment.getNick());
		holder.tvDate.setText(comment.getTime());
		holder.tvComment.setText(comment.getContent());
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvDate;
		TextView tvComment;
	}
}
