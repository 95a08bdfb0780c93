/*
 * Base for the app's activities that shows progress and alert dialogs through the managed
 * showDialog, onCreateDialog and onPrepareDialog flow, finishes itself on the CLOSE_RECVER
 * broadcast, and reports pause and resume to the analytics agent. Network results come in through
 * the ActivityHandler that getHandler returns. showAlertDialog and showProgress store the title,
 * message and listener in fields before calling showDialog, because onCreateDialog and
 * onPrepareDialog read those fields. Closing reaches the whole app: dismissAndClose and the id-9
 * confirmation send CLOSE_RECVER, and every BaseActivity registered for it finishes.
 */
package com.prinodor.mmbang.hyyys.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.network.RequestProxy;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.util.UserSession;
import com.prinodor.mmbang.hyyys.model.EmptyVo;
import com.prinodor.mmbang.hyyys.widget.LoadingDialog;

/**
 * Base activity that manages the dialogs, listens for the close broadcast and turns
 * ActivityHandler messages into callbacks. dialogDepth counts open dialogs: onPrepareDialog
 * raises it for a dialog that is not already showing and registers this activity as the dismiss
 * listener, and onDismiss then lowers the count.
 */
public class BaseActivity extends Activity implements DialogInterface.OnClickListener
    , DialogInterface.OnDismissListener{
	
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver closeReceiver = new FinishReceiver(this);
    private int dialogId;
    private String progressMessage;
    protected boolean enabled;
    protected Drawable dialogIcon;
    protected String dialogTitle;
    protected int dialogDepth;
    protected CharSequence dialogMessage;
    /**
     * The dialog most recently passed to onPrepareDialog. dismissProgress closes it only when it
     * is a ProgressDialog.
     */
    protected Dialog currentDialog;
    private DialogInterface.OnClickListener dialogListener;
    /**
     * Created lazily by getHandler and null until then.
     */
    private Handler handler;
    protected String serverUrl;
    protected static final String defaultTag = null;

    /**
     * Shows the one-button alert (id 5). Nothing happens once the activity is finishing. A null
     * title or message throws IllegalArgumentException, but a null icon is accepted. The fields
     * are set first because the dialog is built and refreshed from them. When dialogDepth is above
     * 1, for example with two dialogs counted, the values are stored but no alert is shown.
     */
    private void showAlertDialog(String titleString, Drawable iconDrawable, CharSequence messageString, DialogInterface.OnClickListener actionListener){

    	if(!isFinishing()){
	        if (titleString == null || messageString == null) {
	        	throw new IllegalArgumentException("titleString, iconDrawable or messageString is null for showAlertDialog(String titleString, Drawable iconDrawable, String messageString)");
	        }
	    	
	    	this.dialogTitle = titleString;
	    	this.dialogIcon = iconDrawable;
	    	this.dialogMessage = messageString;
	    	this.dialogListener = actionListener;
	    	if(this.dialogDepth<=1){
	    		showDialog(5);
	    	}
    	}
    }
    
    /**
     * callback once data received
     * @param vo
     * @param requestUrl
     * @param url
     * @param content
     * @param fromCache
     */
    protected void onDataReceived(EmptyVo vo, int requestUrl, String url, String content, boolean fromCache){

    }
    
    /**
     * Uses the dialog_title string, no icon, and whatever dialogListener the previous alert left,
     * which is null before any alert. A null msg shows nothing.
     */
    public final void showAlert(CharSequence msg) {
        if (msg != null) {
        	Resources resource = this.getResources();
 	       this.dialogTitle = resource.getString(R.string.dialog_title);
 	       this.dialogIcon = null;
 	       this.dialogMessage = msg;
 	       this.showAlertDialog(dialogTitle, dialogIcon, dialogMessage, this.dialogListener);
        }else{
        	new IllegalArgumentException("titleString, iconDrawable or messageString is null for showAlertDialog(String titleString, Drawable iconDrawable, String messageString)");
        }
    }
    /**
     * Closes any progress dialog first, then queues the network alert on the handler.
     */
    protected void showNetworkError(){
    	this.dismissProgress();
    	ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        connectivity.getActiveNetworkInfo();
        // Passes this activity as the button listener, and its onClick does nothing. The alert waits
        // for the progress dialog's onDismiss, so the dialog it replaces is no longer counted.
        getHandler().post(new NetworkErrorAlert(this));
    	
    }

    final void showNetworkErrorAlert(){
        this.showAlertDialog("温馨提示", null, "请检查网络连接是否正常!", this);
    }

    public final void showToast(String msg){
    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Casts the application to MyApplication. The cast throws ClassCastException if the
     * application is some other class.
     */
    public final Object getAppInstance(){
    	return (MyApplication)super.getApplication();
    }
    /**
     * Shows the cancelable loading dialog (id 2) with a fixed wait message. The message is set
     * just before the check, so the empty-message branch cannot apply. Like alerts, the dialog is
     * skipped while finishing or when dialogDepth is above 1.
     */
    public final void showProgress(){
        this.progressMessage = "请稍候...";
        String message = this.progressMessage;
    	if(!isFinishing()){
	        if(message==null||message.trim().length()==0){
	        	new IllegalArgumentException("no resource string for information was used by showProgressBar");
	        }
    	
	    	this.progressMessage = message;
	    	if(this.dialogDepth<=1){
	    		showDialog(2);
	    	}
    	}
    }

     /**
      * The handler binds to the looper of the thread that makes the first call, and that thread
      * then runs handleMessage.
      */
     public final Handler getHandler(){
    	 if(this.handler==null){
    		 this.handler = new ActivityHandler(this);
    	 }
    	 return this.handler;
     }

     /**
      * An open alert is left alone. Dismissing fires onDismiss, which lowers dialogDepth.
      */
     public final void dismissProgress(){
        if ((this.currentDialog instanceof ProgressDialog)) {
          this.currentDialog.dismiss();
        }
      }

	protected final void showBusinessError(){
		showToast("businessError");
	}

	/**
	 * Closes the progress dialog, then broadcasts CLOSE_RECVER so that this activity and every
	 * other registered BaseActivity finish.
	 */
	protected final void dismissAndClose(){
		dismissProgress();
        sendCloseBroadcast();
	}

    protected final void sendCloseBroadcast(){
       sendBroadcast(new Intent("CLOSE_RECVER"));
     }

     /**
      * Serves as the button listener of the network alert. A click does nothing beyond the
      * dialog's own closing.
      */
     public void onClick(DialogInterface paramDialogInterface, int paramInt){
     }

    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        // Orientation is fixed to ignore the sensor, and the screen stays on while this window is
        // visible.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.debug("BaseSpmActivity", "current acitvity is" + getClass().getName());
        // If the session lookup fails, the exception is swallowed and serverUrl stays null.
        try {
            serverUrl = UserSession.getInstance(this).getServerUrl();
        } catch (Exception e) {
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("CLOSE_RECVER");
        // Pairs with unregisterReceiver in onDestroy.
        this.registerReceiver(this.closeReceiver, filter);
        MobclickAgent.setCatchUncaughtExceptions(true);
	}
    /**
     * Builds dialogs by id from the dialog fields as they stand at creation. Id 1 is a
     * non-cancelable loading dialog, 2 is a cancelable one, 5 is a one-button alert and 6 is an
     * OK/Cancel alert. Any other id returns null.
     */
    protected Dialog onCreateDialog(int id){
    	Dialog dialog = null;
    	switch(id){
        case 1:
	         dialog = new LoadingDialog(this);
	         ((LoadingDialog)dialog).setIndeterminate(true);
	         ((LoadingDialog)dialog).setCancelable(false);
    		break;
    	case 2:
    		 dialog = new LoadingDialog(this);
	         ((LoadingDialog)dialog).setIndeterminate(true);
	         ((LoadingDialog)dialog).setCancelable(true);
	         break;
    	case 5:
	    	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	           builder.setCancelable(true);
	           builder.setMessage(dialogMessage);
	           builder.setTitle(dialogTitle);
	           builder.setNeutralButton(R.string.ok, dialogListener);
	           builder.setIcon(this.dialogIcon);
	           dialog = builder.create();
	           break;
    	case 6:
    		    AlertDialog.Builder twinButtonDialog = new AlertDialog.Builder(this);
	            twinButtonDialog.setCancelable(true);
	            twinButtonDialog.setIcon(this.dialogIcon);

	            twinButtonDialog.setMessage(dialogMessage);
	            twinButtonDialog.setTitle(dialogTitle);
	            twinButtonDialog.setPositiveButton(R.string.ok, dialogListener);
	            twinButtonDialog.setNegativeButton(R.string.cancel, dialogListener);
	            dialog = twinButtonDialog.create();
	            break;
    	case 9:
    		   // Id 9 builds and shows its confirmation directly and returns null. It never
    		   // reaches onPrepareDialog, so dialogDepth does not count it. Confirm sends
    		   // CLOSE_RECVER; cancel only closes the dialog.
    		   new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("确认").setMessage("确认退出账户?").setPositiveButton("确认", new ConfirmListener(this)).setNegativeButton("取消", new CancelListener(this)).show();
			   break;
    	}
    	return dialog;
    }
    
    public boolean onCreateOptionsMenu(android.view.Menu paramMenu){
    	return super.onCreateOptionsMenu(paramMenu);
    }

    /**
     * closeReceiver is set when the activity is constructed, so unregistering here relies on
     * onCreate having registered it.
     */
    protected void onDestroy(){
    	if(this.closeReceiver!=null)
    		unregisterReceiver(this.closeReceiver);
    	super.onDestroy();
    }

    public void onDismiss(DialogInterface paramDialogInterface){
      this.dialogDepth -= 1;
    }

    /**
     * Only logs the button id, the class name and backTarget; it performs no navigation itself.
     */
    public void onNavButtonClick(View paramView)
    {
    	  int navButtonId = paramView.getId();
          Logger.debug("BaseSpmActivity", "onNavButtonClick,Id:"+navButtonId);
          Logger.debug("BaseSpmActivity", "onNavButtonClick:" + getClass().getName());
        if(this.backTarget!=null){
            Logger.debug("BaseSpmActivity", "backto acitvity is" + this.backTarget.getClass().getName());
        }
    }

    /**
     * Every menu item is reported as not handled.
     */
    public boolean onOptionsItemSelected(MenuItem paramMenuItem){
    	paramMenuItem.getItemId();
        return false;
    }

    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
     }
     /**
      * Message and title are refreshed from the fields on every show, because Android reuses the
      * dialog that onCreateDialog built the first time.
      */
     protected void onPrepareDialog(int paramInt, Dialog paramDialog){
    	this.dialogId = paramInt;
    	this.currentDialog = paramDialog;
    	switch(paramInt){
        case 1:
        	ProgressDialog progressDialog = (ProgressDialog)paramDialog;
	        progressDialog.setMessage(progressMessage);
	    	break;
        case 2:
	        ProgressDialog progressDialog2 = (ProgressDialog)paramDialog;
	        progressDialog2.setMessage(progressMessage);
	        break;
	    case 5:
	    	    AlertDialog alertDialogC = (AlertDialog)paramDialog;
	            alertDialogC.setMessage(dialogMessage);
	            alertDialogC.setTitle(dialogTitle);
	            break;
	    case 6:
    		   AlertDialog alertDialog = (AlertDialog)paramDialog;
	           alertDialog.setMessage(dialogMessage);
	           alertDialog.setTitle(dialogTitle);
	           break;
    	}
    	// A dialog shown again while it is still open is counted once. Every dialog prepared here
    	// lowers dialogDepth when it is dismissed.
    	if (!paramDialog.isShowing()) {
    		this.dialogDepth++;
    	}
    	paramDialog.setOnDismissListener(this);
    	super.onPrepareDialog(paramInt, paramDialog);
     }
     
	@Override
	protected void onResume()
	{
		super.onResume();
        MobclickAgent.onResume(this);
      
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Request proxy that subclasses can use; it starts null.
	 */
	public RequestProxy helper = null;
	/**
	 * Class to go back to. In this class onNavButtonClick only logs it.
	 */
	public Class backTarget;




}
