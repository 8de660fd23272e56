/*
 * Base dialog that hides the title bar and splits onCreate into three abstract steps that
 * subclasses fill in. The steps always run in this order: find views, then add listeners, then
 * load data.
 */
package com.zalbera.webaischool.ui.common.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.zalbera.webaischool.R;

public abstract class BaseDialog extends Dialog{
    public BaseDialog(Context context){
        // The no-title feature is requested here in the constructor because a window feature must
        // be requested before content is set.
        super(context,R.style.BaseDialog_NoBgDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are added after views are found, and data is loaded last, so each step can
        // rely on the one before it.
        onCreateFindView(savedInstanceState);
        onCreateAddListener(savedInstanceState);
        onCreateInitData(savedInstanceState);
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }
    
    protected abstract void onCreateFindView(Bundle savedInstanceState);
    protected abstract void onCreateAddListener(Bundle savedInstanceState);
    protected abstract void onCreateInitData(Bundle savedInstanceState);
}
