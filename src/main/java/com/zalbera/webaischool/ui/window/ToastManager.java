/*
 * Shows short text notices as Android toasts, in two ways. The string and resource-id
 * `showMessage` overloads post texts to a handler on the main looper, which keeps a list without
 * duplicates and redraws one shared toast listing every current text. Each text is removed two
 * seconds after it is added. `showToast` is separate: it builds a fresh centred toast with an
 * image and text on each call and does not touch the list.
 */
package com.zalbera.webaischool.ui.window;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.services.app.ApplicationServiceInfo;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
	/**
	 * Texts currently on display. The list is only changed inside the main-looper handler.
	 */
	private List<String> messages=null;
	private Context context=null;
	private Toast toast=null;
	private Handler refreshHandler=null;
	private static int ADD_MESSAGE=0;
	private static int REMOVE_MESSAGE=1;
	public ToastManager(){
		super();
		messages=new ArrayList<String>();
		this.context=SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext();
		// Binding to the main looper keeps list changes and toast calls on the UI thread, whatever
		// thread calls `showMessage`.
		refreshHandler=new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==ADD_MESSAGE){
					// Checked again here, on the thread that changes the list.
					if(messages.contains(msg.obj.toString())){
						return;
					}
					messages.add(msg.obj.toString());
					showMessage();
					// drop the message from the list again after two seconds
					Message message=new Message();
					message.what=REMOVE_MESSAGE;
					message.obj=msg.obj.toString();
					// For example, a text added at 0 ms is removed at about 2000 ms, and the toast
					// is redrawn without it.
					refreshHandler.sendMessageDelayed(message, 2000L);
				}
				else if(msg.what==REMOVE_MESSAGE){
					messages.remove(msg.obj);
					showMessage();
				}
			}
		};
	}
	/**
	 * Resolves the resource id to a string, then takes the same path as the string overload.
	 */
	public void showMessage(int messageId){
		this.showMessage(context.getResources().getString(messageId));
	}
	public void showMessage(String message){
		if(message!=null&&context!=null){
			// Early filter on the caller's thread. The handler repeats the check before adding.
			if(!messages.contains(message)){
				Message msg=new Message();
				msg.what=ADD_MESSAGE;
				msg.obj=message;
				refreshHandler.sendMessage(msg);
			}
		}
	}
	private void showMessage() {
		// Removals only follow an add, and that add has already created the toast.
		if(messages.size()==0){
			toast.cancel();
		}
		else{
			View view=LayoutInflater.from(context).inflate(R.layout.toast_list, null);
			ListView list=(ListView)view.findViewById(R.id.list);
			// The adapter reads the live list, so the toast shows every current text.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.toast_list_item, messages);
			list.setAdapter(adapter);
			list.setVisibility(View.VISIBLE);
			// One toast is created on first use and reused, so later updates replace its view
			// instead of stacking new toasts.
			if(toast==null){
				toast=new Toast(context);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 200);
			}
			toast.setView(view);
			toast.show();
		}
	}
	public void showToast(String message){
		LayoutInflater inflater=LayoutInflater.from(this.context);
		View toastview=inflater.inflate(R.layout.toast_layout, null);
		ImageView image=(ImageView)toastview.findViewById(R.id.toast_image);
		ViewCalculateUtil.setViewLayoutParam(image, 82, 82, 40, 0, 0,0);
		TextView text=(TextView)toastview.findViewById(R.id.toast_text);
		ViewCalculateUtil.setViewLayoutParam(text, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 20, 45, 0,0);
		ViewCalculateUtil.setTextSize(text, 30);
		text.setText(message);
		Toast toast=new Toast(this.context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(50);
		toast.setView(toastview);
		toast.show();
	}
}
