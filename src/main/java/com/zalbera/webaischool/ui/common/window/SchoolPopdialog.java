/*
 * Lists schools in a popup that opens above a clicked view, showing up to five rows before the
 * list scrolls. The constructor builds a ListView inside an inner PopupWindow and sizes it from
 * the list length. refreshData swaps the list and resizes the view to match. show places the
 * window just above clickView. Tapping a row highlights it, passes its BureauInfo to the selection
 * listener, then closes the window 500 ms later through a main-thread handler.
 */
package com.zalbera.webaischool.ui.common.window;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.listener.BaseHandler;
import com.zalbera.webaischool.logic.publics.login.model.BureauInfo;
import com.zalbera.webaischool.ui.common.ui.UIUtils;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;
import com.zalbera.webaischool.ui.login.ISelectSchoolNameListener;

import java.util.ArrayList;
import java.util.List;

/*****************************************************
 * 弹出用户学校信息列表类
 *
 */
public class SchoolPopdialog extends PopupWindow {
    private PopupWindow window;
    private RelativeLayout mainLayout;
    /**
     * The constructor and refreshData replace this list, and both accept null, which counts as
     * zero rows.
     */
    private List<BureauInfo> schoolList = new ArrayList<>();
    private ListView listview;
    private Context context;
    private View clickView;
    private SchoolAdapter adapter;
    private ISelectSchoolNameListener selectListener;
    RelativeLayout.LayoutParams layoutPa;

    public SchoolPopdialog(Context context, View clickView, List<BureauInfo> list, ISelectSchoolNameListener selectListener) {
        this.context = context;
        this.clickView = clickView;
        schoolList = list;
        this.selectListener = selectListener;
        initPopWind();
    }

    public void refreshData(List<BureauInfo> list) {
        schoolList = list;
        int l = schoolList != null ? schoolList.size() : 0;
        // Capped at five rows so the popup never grows past five item heights; for example, eight
        // schools still give a height of 77*5 scaled.
        if (l > 5) {
            l = 5;
        }
        layoutPa.height = UIUtils.getInstance(context).getHeight(77) * l;
        mainLayout.setLayoutParams(layoutPa);
        ViewCalculateUtil.setViewLayoutParam(listview, 570, (77 * l), 0, 0, 0, 0);
        adapter.setList(schoolList);
        adapter.notifyDataSetChanged();
    }

    private void initPopWind() {
        int l = schoolList != null ? schoolList.size() : 0;
        if (l > 5) {
            l = 5;
        }
        mainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.schoolname_layout, null);
        layoutPa = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ViewCalculateUtil.setViewPadding(mainLayout, 3, 3, 0, 0);
        listview = (ListView) mainLayout.findViewById(R.id.schoolname_listview);
        listview.setDividerHeight(UIUtils.getInstance(context).getWidth(2));
        ViewCalculateUtil.setViewLayoutParam(listview, 570, (77 * l), 0, 0, 0, 0);
        adapter = new SchoolAdapter(context, schoolList);
        listview.setAdapter(adapter);
        // Height here uses 75 per row, while the list view and refreshData use 77.
        layoutPa.height = UIUtils.getInstance(context).getHeight(75) * l;
        mainLayout.setLayoutParams(layoutPa);
        // Width comes from a scaled 574, and the height wraps its content; the clear
        // BitmapDrawable background lets outside touches close the window.
        window = new PopupWindow(mainLayout, UIUtils.getInstance(context).getWidth(574), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
    }

    public void show() {
        int[] location = new int[2];
        clickView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // Row count as in initPopWind: null gives 0, and more than five gives 5.
        int l = schoolList == null ? 0 : (schoolList.size() > 5 ? 5 : schoolList.size());
        // The popup is raised by its list height plus a scaled gap of 5. For example, three rows
        // give 77*3+5 = 236 before scaling.
        int yoffset = UIUtils.getInstance(context).getHeight(77) * l+ UIUtils.getInstance(context).getHeight(5) ;
        // Dismissing first lets a second show call reposition the window instead of acting on one
        // already open.
        window.dismiss();
        window.showAtLocation(clickView, Gravity.NO_GRAVITY,
                location[0]+ UIUtils.getInstance(context).getWidth(34),
                location[1] - yoffset);
        Logger.i("show dialog", "dialog show left-" + left + "top" + top + "yoffset" + yoffset, false);
    }

    private class SchoolAdapter extends BaseAdapter {
        private Context context;
        private List<BureauInfo> list;

        public void setList(List<BureauInfo> list) {
            this.list = list;
        }

        public SchoolAdapter(Context context, List<BureauInfo> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if(convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.schoolname_item_layout, null);
                AbsListView.LayoutParams paras = new AbsListView.LayoutParams(
                        UIUtils.getInstance(context).getWidth(575), UIUtils.getInstance(context).getHeight(74));
                convertView.setLayoutParams(paras);
                holder.name = (TextView) convertView.findViewById(R.id.schoolname);
                ViewCalculateUtil.setViewLayoutParam(holder.name, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 46, 0);
                ViewCalculateUtil.setTextSize(holder.name, 24);
                // The holder is stored under a keyed tag because the plain tag holds the row's
                // BureauInfo for the click handler.
                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (Holder) convertView.getTag(R.id.tag_first);
            }
            // Reset on every bind, so a recycled row does not keep the highlight from an earlier
            // selection.
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            BureauInfo info = list.get(position);
            convertView.setTag(info);
            holder.name.setText(info.getName());
            // One listener serves all rows; it reads the chosen item back from the view's tag.
            convertView.setOnClickListener(itemClickListener);
            return convertView;
        }

        /*****
         * 下拉选择框的item
         */
        private class Holder {
            private TextView name;
        }

        BaseHandler<SchoolAdapter> mHandler = new BaseHandler<SchoolAdapter>(Looper.getMainLooper(), this) {
            @Override
            public void handleMessage(Message msg) {
                // Any message closes the window; it runs on the main looper, so the dismissal
                // happens on the UI thread.
                window.dismiss();
            }
        };

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(SchoolPopdialog.this.context.getResources().getColor(R.color.school_select_bg));
                BureauInfo info = (BureauInfo) v.getTag();
                selectListener.onSelectName(info);
                // The 500 ms delay leaves the highlight visible briefly before the popup closes.
                mHandler.sendEmptyMessageDelayed(1, 500);
            }
        };
    }
}
