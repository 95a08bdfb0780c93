/*
 * Builds one ViewPagerItem page per article for a WXEntryActivity and gives each page its own
 * ImageLoader. Each page is tagged tagOffset plus its position, and the other methods find pages
 * with findViewWithTag. stopAllPlayers pauses audio that is playing on pages still held and resets
 * their buttons. releaseAllPlayers frees loaders and stops players on every current child.
 * setCommentCount and showRateResult change a page found by the tag the caller passes, which must
 * already include the offset. That page must be in the pager, because the lookup result is used
 * directly.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.image.ImageLoader;
import com.prinodor.mmbang.hyyys.util.AudioPlayer;
import com.prinodor.mmbang.hyyys.util.DisplayUtil;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.model.ArticleItem;
import com.prinodor.mmbang.hyyys.model.ViewPagerItem;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;

import java.util.ArrayList;

public final class CommentPagerAdapter extends PagerAdapter {
	public WXEntryActivity		activity;
	private MyApplication		app;
	public LayoutInflater		inflater;
	public ArrayList			items;
	public ImageLoader			loader;
	// page views are tagged with tagOffset + position
	public static int			tagOffset	= 255;
	public ViewPager			pager;

	public CommentPagerAdapter(Context context, ArrayList items, ImageLoader loader, ViewPager pager) {
		// The context must be a WXEntryActivity whose application is a MyApplication; both casts
		// depend on it.
		this.activity = (WXEntryActivity) context;
		this.inflater = LayoutInflater.from(this.activity);
		this.items = items;
		this.loader = loader;
		this.pager = pager;
		this.app = (MyApplication) this.activity.getApplication();
	}

	public final ArticleItem getItem(int position) {
		// Returns null instead of throwing for an empty list or a position outside 0..size-1.
		if (items.size() > 0 && position >= 0 && position <= items.size() - 1) {
			Object obj = items.get(position);
			return (ArticleItem) obj;
		}
		return null;
	}

	public final void stopAllPlayers() {
		ViewPagerItem item;
		// Tries every item position, but only pages the pager still holds are found; other lookups
		// return null and are skipped.
		for (int i = 0, count = items.size(); i < count; i++) {
			item = (ViewPagerItem) pager.findViewWithTag(tagOffset + i);
			if (item != null) {
				AudioPlayer p = item.player;
				Button b = item.playButton;
				if (p != null && p.mediaPlayer != null && b != null) {
					Logger.debug("stopPlay", " player=" + p.hashCode());
					// Only a playing player is paused, and its button goes back to the play
					// graphic that matches the article type.
					if (p.mediaPlayer.isPlaying()) {
						p.mediaPlayer.pause();
						if (p.article.type.equals("audio")) {
							b.setBackgroundResource(R.drawable.btn_play_selector);
						} else
							b.setBackgroundResource(R.drawable.play_inside);
					}
				}
			}
		}
	}

	public final void setCommentCount(int cnt, int index) {
		LinearLayout vp = (LinearLayout) pager.findViewWithTag(index);
		Button cmtBtn = (Button) vp.findViewById(R.id.cmtbtn);
		if (cmtBtn != null) {
			// A positive count is shown in parentheses, so 3 gives " 评论（3）"; zero or a negative
			// count shows the bare label.
			if (cnt > 0) {
				cmtBtn.setText(" 评论（" + cnt + "）");
			} else {
				cmtBtn.setText(" 评论 ");
			}
		}
	}

	public final void showRateResult(int pgood, int pbad, int index) {
		LinearLayout vp = (LinearLayout) pager.findViewWithTag(index);
		// The rating bar, found by its "rate_layout" tag, is replaced by an inflated result bar
		// with 15dp margins on every side.
		View rateBar = vp.findViewWithTag("rate_layout");
		vp.postInvalidate();
		vp.removeView(rateBar);
		LayoutInflater inflater = LayoutInflater.from(activity);
		LinearLayout resultGroup = (LinearLayout) inflater.inflate(R.layout.rate_result_bar,
				null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(
				DisplayUtil.dip2px(activity, 15), DisplayUtil.dip2px(activity, 15),
				DisplayUtil.dip2px(activity, 15), DisplayUtil.dip2px(activity, 15));
		resultGroup.setLayoutParams(lp);
		((TextView) resultGroup.findViewById(R.id.textGood)).setText(pgood + "%");
		((TextView) resultGroup.findViewById(R.id.textBad)).setText(pbad + "%");
		ImageView prsGood = (ImageView) resultGroup.findViewById(R.id.prsGood);
		ImageView prsBad = (ImageView) resultGroup.findViewById(R.id.prsBad);
		LinearLayout.LayoutParams plg = (LinearLayout.LayoutParams) prsGood.getLayoutParams();
		// Each bar's width is a third of the screen width scaled by its percentage, with integer
		// division first: a 1080px screen and 60% give 1080/3=360, then 360*60/100=216px.
		plg.width = app.getScreenWidth() / 3 * pgood / 100;
		prsGood.setLayoutParams(plg);
		LinearLayout.LayoutParams plb = (LinearLayout.LayoutParams) prsBad.getLayoutParams();
		plb.width = app.getScreenWidth() / 3 * pbad / 100;
		prsBad.setLayoutParams(plb);
		// The result bar is inserted before the last child, so that child stays at the bottom.
		vp.addView(resultGroup, vp.getChildCount() - 1);
	}

	/**
	 * Releases the image loader and stops the player of every child the pager currently holds;
	 * children must be ViewPagerItem.
	 */
	public final void releaseAllPlayers() {
		ViewPagerItem child;
		int count = pager.getChildCount();
		// Every child is cast to ViewPagerItem, so the pager must hold nothing else.
		for (int i = 0; i < count; i++) {
			child = (ViewPagerItem) pager.getChildAt(i);
			if (child != null) {
				child.imageLoader.release();
				if (child.player != null) {
					child.player.stop();
				}
			}
		}
	}

	@Override
	public final void destroyItem(ViewGroup view, int position, Object object) {
		Logger.debug("destroyItem", "position=" + position);
		// The page is taken out of the container before its own loader is released.
		view.removeView((View) object);
		ViewPagerItem vpi = (ViewPagerItem) object;
		// Frees the page's cached images as soon as the page leaves the pager.
		vpi.imageLoader.release();
		java.lang.Runtime.getRuntime().gc();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup view, int position) {
		Logger.debug("instantiateItem", "position=" + position);

		ViewPagerItem vpi = new ViewPagerItem(activity);
		// Each page gets a new ImageLoader, so releasing one page's images leaves the other pages
		// alone; the shared loader field is not used here.
		vpi.bindItem(position, (ArticleItem) items.get(position), new ImageLoader(activity));
		vpi.setTag(tagOffset + position);
		view.addView(vpi);
		return vpi;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the view itself.
		return view == object;
	}

}
