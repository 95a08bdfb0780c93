/*
 * Handles a tap on a recommended-app row. It looks up the tapped entry in the activity's apps list
 * and starts an ApkUpdater with that entry's url and the activity's context.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.view.View;
import android.widget.AdapterView;

import com.prinodor.mmbang.hyyys.update.ApkUpdater;
import com.prinodor.mmbang.hyyys.model.ArticleMeta;

final class AppRecommendItemClickListener
  implements AdapterView.OnItemClickListener
{
  final AppRecommendActivity activity;

  AppRecommendItemClickListener(AppRecommendActivity paramAppRecommendActivity)
  {
    this.activity = paramAppRecommendActivity;
  }

  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int position, long id)
  {
    // position indexes apps directly, so apps must hold at least position + 1 entries when the tap
    // arrives.
    String appDownloadUrl = ((ArticleMeta)this.activity.apps.get(position)).url;
    ApkUpdater apkUpdater = new ApkUpdater(this.activity.context, appDownloadUrl);
    apkUpdater.start();
  }
}
