/*
 * Fills a ListView with comment rows from a LinkedList of CommentItem. Each row is inflated once
 * from item_list_comment, with its TextViews kept in a CommentViewHolder tag, and a recycled row
 * is rebound in full. A reply shows both nicknames and the quoted text, and the article title line
 * appears only when the comment carries one.
 */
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
  public final Object getItem(int position) {
    return this.comments.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {

    // LinkedList.get walks the list from the nearer end, so each lookup takes time in proportion
    // to the distance from that end.
    CommentItem comment = this.comments.get(position);
    CommentViewHolder holder;

    if (convertView == null) {
      holder = new CommentViewHolder(this);
      convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_list_comment, null);

      TextView content = (TextView)convertView.findViewById(R.id.content);
      TextView addTime = (TextView)convertView.findViewById(R.id.addTime);
      TextView addNickName = (TextView)convertView.findViewById(R.id.addNickName);
      TextView quoteText = (TextView)convertView.findViewById(R.id.quoteText);
      TextView titleText = (TextView)convertView.findViewById(R.id.title);

      holder.addTime = addTime;
      holder.content = content;
      holder.nickName = addNickName;
      holder.quoteText = quoteText;
      holder.titleText = titleText;
      convertView.setTag(holder);
    }
    else {
      holder = (CommentViewHolder) convertView.getTag();
    }

    holder.content.setText(comment.content);
    holder.addTime.setText(comment.time);

    // A non-empty quoteNickName marks a reply: nickName "A" with quoteNickName "B" gives the name
    // line "A 回复 B". Visibility is set in both branches because a recycled row keeps whatever
    // state the previous comment left.
    if (comment.quoteNickName != null && comment.quoteNickName.length() > 0) {
      holder.nickName.setText(comment.nickName + " 回复 " + comment.quoteNickName);
      holder.quoteText.setText(comment.quoteContent);
      holder.quoteText.setVisibility(View.VISIBLE);
    } else {
      holder.nickName.setText(comment.nickName);
      holder.quoteText.setVisibility(View.GONE);
    }

    // The title row follows the same rule and is hidden for a null or empty articleTitle.
    if (comment.articleTitle != null && comment.articleTitle.length() > 0) {
      holder.titleText.setText(comment.articleTitle);
      holder.titleText.setVisibility(View.VISIBLE);
    } else {
      holder.titleText.setVisibility(View.GONE);
    }

    return convertView;
  }

}
