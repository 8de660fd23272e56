/*
 * Puts a small floating button in the top-right corner of the app and, when it is tapped, asks the
 * update manager whether a newer version exists. The constructor inflates the layout, wires the
 * button and prepares the window parameters, and show() and remove() attach and detach that same
 * view through the WindowManager. Update results arrive in a listener. A positive result is passed
 * to the Handler as message 1, so the UpdataDialog is built in handleMessage, while a negative
 * result shows a toast directly.
 */
package com.zalbera.webaischool.ui.webviews;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.ui.common.ui.UIUtils;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.update.UpdateFactory;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateCheckListener;
import com.zalbera.webaischool.logic.publics.update.request.model.CheckUpgradeInfoRsp;
import com.zalbera.webaischool.ui.login.view.UpdataDialog;
import com.zalbera.webaischool.ui.window.ToastManager;

public class SettingFloatWindowView {
    // 悬浮窗视图
    private View          view;
    private Context       context;
    private WindowManager windowManager;

    /**
     * 悬浮窗布局参数 用来设置窗口显示的位置
     */
    private LayoutParams                   layoutParams;
    /**
     * 检测更新监听器
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The check receives the application context rather than the context the window was
            // built with.
            UpdateFactory.getUpdateManager().checkUpdate(context.getApplicationContext(), new IUpdateCheckListener() {
                    @Override
                    public void onSuccess(CheckUpgradeInfoRsp m) {
                        
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        
                    }

                    @Override
                    public void onCheckEnd(boolean isNeedUpdate) {
                    	// Only onCheckEnd reacts; the success and failure callbacks are empty, so
                    	// a failed check shows nothing to the user.
                    	if (isNeedUpdate) {
                    		// handleMessage ignores msg.what, so any message sent to this handler
                    		// opens the update dialog.
                    		handler.sendEmptyMessage(1);
                        } else {
                            SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.system_update_none);
                        }
                    }

                });
        }
    };

    /**
     * Builds the view and parameters only; nothing appears until show() is called.
     */
    public SettingFloatWindowView(Context context) {
        this.context = context;
        // 实例化浮层布局对象
        RelativeLayout settingView = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_float, null,
            false);
        // 设置按钮布局参数
        Button btn_setting = (Button) settingView.findViewById(R.id.btn_setting);
        // The button fills the whole inflated layout, so the entire floating area responds to
        // taps.
        ViewCalculateUtil.setViewLayoutParam(btn_setting, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0);
        // 添加按钮点击监听器
        btn_setting.setOnClickListener(onClickListener);
        view = settingView;
        // 获取系统服务
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 实例化布局参数
        layoutParams = new LayoutParams(UIUtils.getInstance(context).getWidth(90), UIUtils.getInstance(context).getHeight(90), LayoutParams.TYPE_APPLICATION_PANEL,
            LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        // 将Gravity（显示位置）设置为右上方
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // 设置显示的x、y坐标
        layoutParams.x = UIUtils.getInstance(context).getWidth(50);
        // With gravity TOP|RIGHT, x is measured inward from the right edge and y down from the
        // top. The 90x90 window therefore sits 50 scaled units from the right and 100 from the
        // top. FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let keys and touches outside the button
        // reach the window underneath.
        layoutParams.y = UIUtils.getInstance(context).getHeight(100);
    }

    /**
     * If the view is already attached, addView throws; the exception is printed and the call
     * returns without a second copy.
     */
    public void show() {
        try {
            windowManager.addView(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏系统设置按钮
     */
    public void remove() {
        // Removing a view that was never added, or was already removed, throws; the catch below
        // absorbs that, so remove() may be called at any time.
        if ((windowManager == null) || (view == null)) {
            return;
        }
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Created without a Looper argument, so the handler binds to the thread that constructs this
     * object, and the dialog is built on that thread.
     */
    Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		UpdataDialog updataDialog = new UpdataDialog(context);
            updataDialog.show();
    	}
    };
    
}
