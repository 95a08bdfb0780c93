package com.prinodor.mmbang.hyyys.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.model.CommentItem;

import java.util.LinkedList;

public final class CommentAdapter extends BaseAdapter {
  private Context context;
  private LinkedList<CommentItem> comments;

  public CommentAdapter(Context context, LinkedList<CommentItem> comments) {
    this.context = context;
    this.comments = comments;
  }

  @Override
  public final int getCount() {
    return this.comments.size();
  }

  @Override
  public final Object getItem(int paramInt) {
    return this.comments.get(paramInt);
  }

  @Override
  public final long getItemId(int paramInt) {
    return paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {

    CommentItem comment = this.comments.get(paramInt);
    CommentViewHolder planeViewHolder;

    if (paramView == null) {
      planeViewHolder = new CommentViewHolder(this);
      paramView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_list_comment, null);

      TextView content = (TextView)paramView.findViewById(R.id.content);
      TextView addTime = (TextView)paramView.findViewById(R.id.addTime);
      TextView addNickName = (TextView)paramView.findViewById(R.id.addNickName);
      TextView quoteText = (TextView)paramView.findViewById(R.id.quoteText);
      TextView titleText = (TextView)paramView.findViewById(R.id.title);

      planeViewHolder.addTime = addTime;
      planeViewHolder.content = content;
      planeViewHolder.nickName = addNickName;
      planeViewHolder.quoteText = quoteText;
      planeViewHolder.titleText = titleText;
      paramView.setTag(planeViewHolder);
    }
    else {
      planeViewHolder = (CommentViewHolder) paramView.getTag();
    }

    planeViewHolder.content.setText(comment.content);
    planeViewHolder.addTime.setText(comment.time);

    if (comment.quoteNickName != null && comment.quoteNickName.length() > 0) {
      planeViewHolder.nickName.setText(comment.nickName + " 回复 " + comment.quoteNickName);
      planeViewHolder.quoteText.setText(comment.quoteContent);
      planeViewHolder.quoteText.setVisibility(View.VISIBLE);
    } else {
      planeViewHolder.nickName.setText(comment.nickName);
      planeViewHolder.quoteText.setVisibility(View.GONE);
    }

    if (comment.articleTitle != null && comment.articleTitle.length() > 0) {
      planeViewHolder.titleText.setText(comment.articleTitle);
      planeViewHolder.titleText.setVisibility(View.VISIBLE);
    } else {
      planeViewHolder.titleText.setVisibility(View.GONE);
    }

    return paramView;
  }

}
