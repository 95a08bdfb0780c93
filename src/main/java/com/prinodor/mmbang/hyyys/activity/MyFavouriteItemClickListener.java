/*
 * Opens the favourite for a tapped row, passing the adapter position unchanged. The gallery list
 * subtracts one instead.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.view.View;
import android.widget.AdapterView;

final class MyFavouriteItemClickListener implements AdapterView.OnItemClickListener {
	
	final MyFavouriteActivity activity;
	
	MyFavouriteItemClickListener(MyFavouriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v,
			int pos, long id) {
		this.activity.openFavourite(pos);
	}
}
