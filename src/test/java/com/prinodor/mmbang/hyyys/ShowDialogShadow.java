package com.prinodor.mmbang.hyyys;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android calls onPrepareDialog every time showDialog shows a managed dialog; Robolectric's
 * ShadowActivity calls it only when it creates the dialog. The host here does as Android does
 * (registered in robolectric.properties), since BaseActivity keeps its dialog state in onPrepareDialog.
 */
@Implements(Activity.class)
public class ShowDialogShadow extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // Only a dialog that already exists is prepared here. For a first show, super creates and
        // prepares it, so it is never prepared twice.
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            // onPrepareDialog is protected, hence reflection. It runs before super shows the
            // dialog, in Android's order.
            ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
                    ClassParameter.from(Bundle.class, args));
        }
        return super.showDialog(id, args);
    }
}
