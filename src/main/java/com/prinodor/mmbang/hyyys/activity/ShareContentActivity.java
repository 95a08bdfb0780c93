/*
 * Shows the share-content layout and adds no behaviour beyond what BaseActivity provides.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.os.Bundle;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.base.BaseActivity;

public class ShareContentActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_content);
    }
}
