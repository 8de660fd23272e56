/*
 * Dialog that lists schools in a ListView, where each row shows a radio button and the school
 * name, and the row at selectPosition is highlighted. onCreateFindView sets the layout and sizes,
 * attaches the adapter, and then picks the starting selection. That selection is the first entry,
 * or the entry whose schoolId matches selectedSchoolVo. Tapping a row updates selectPosition and
 * schoolname, then calls notifyDataSetChanged so the rows are rebuilt by getView. The inner
 * adapter reads the dialog's selectPosition directly, so both share that one index.
 */
package com.zalbera.webaischool.ui.login.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.webaischool.ui.common.ui.UIUtils;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.login.model.SchoolInfo;
import com.zalbera.webaischool.ui.common.window.BaseDialog;
import com.zalbera.webaischool.ui.login.ISelectSchoolNameListener;

import java.util.List;

/**
 *
 * @ClassName: SelectSchoolPopDialog
 * @Description: 选择学校提示框
 *
 */
public class SelectSchoolPopDialog extends BaseDialog {

	private RelativeLayout totalLayout;
	private TextView shcoolTitle;
	private RelativeLayout listLayout;
	private ListView schoolListView;
	private TextView submit;
	/**
	 * Currently chosen school. It starts as a new empty SchoolInfo and is replaced in
	 * onCreateFindView when the list is non-empty, and again on each tap.
	 */
	SchoolInfo schoolname = new SchoolInfo();
	/**
	 * Index into schoolNameList of the highlighted row, which getView compares against every
	 * position; defaults to 0.
	 */
	private int selectPosition = 0;

	private ISelectSchoolNameListener listener;

	private Context context;

	private List<SchoolInfo> schoolNameList;

	private SchoolInfo selectedSchoolVo;

	private SchoolNameAdapter adapter;

	public SelectSchoolPopDialog(Context context,
			List<SchoolInfo> schoolNameList, SchoolInfo selectedSchoolVo, ISelectSchoolNameListener listener) {
		super(context);
		this.context = context;
		this.schoolNameList = schoolNameList;
		this.selectedSchoolVo = selectedSchoolVo;
		this.listener = listener;
	}

	protected void onCreateFindView(Bundle savedInstanceState) {
		setContentView(R.layout.login_select_shcool_layout);
		totalLayout = (RelativeLayout) findViewById(R.id.login_select_school_listview_layout);
		RelativeLayout.LayoutParams totalParams = (android.widget.RelativeLayout.LayoutParams) totalLayout
				.getLayoutParams();
		totalParams.width = UIUtils.getInstance(getContext()).getWidth(970);
		totalParams.height = UIUtils.getInstance(getContext()).getHeight(980);

		shcoolTitle = (TextView) findViewById(R.id.login_select_school_pop_title);
		ViewCalculateUtil.setViewLayoutParam(shcoolTitle,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 30, 0,
				400, 0);
		shcoolTitle.setTextSize(UIUtils.getInstance(getContext()).getWidth(48));

		listLayout = (RelativeLayout) findViewById(R.id.login_select_school_list_bg);
		ViewCalculateUtil.setViewLayoutParam(listLayout, 735, 620, 30, 0, 60, 0);

		schoolListView = (ListView) findViewById(R.id.login_select_school_list);
		ViewCalculateUtil.setViewLayoutParam(schoolListView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 5, 5, 0,
				0);
		submit = (TextView) findViewById(R.id.login_select_school_submit);
		ViewCalculateUtil.setViewLayoutParam(submit, 720, 90, 30, 0, 0, 0);
		submit.setTextSize(UIUtils.getInstance(getContext()).getWidth(35));

		// The adapter receives the same list reference, so the dialog's positions and the
		// adapter's positions index the same entries.
		adapter = new SchoolNameAdapter(context, schoolNameList);

		schoolListView.setAdapter(adapter);

		ViewCalculateUtil.setViewPadding(schoolListView, 12, 12, 12, 12);

		// With a null or empty list, schoolname stays the empty SchoolInfo and selectPosition
		// stays 0, and getCount returns 0, so no row is shown.
		if (schoolNameList != null && schoolNameList.size() > 0) {

			schoolname = schoolNameList.get(0);

			selectPosition = 0;

			// The loop does not break on a match, so the last matching entry wins; for ids [A, B,
			// B] with B selected, selectPosition ends at 2.
			if (selectedSchoolVo != null
					&& selectedSchoolVo.getSchoolId() != null) {
				for (int position = 0; position < schoolNameList.size(); position++) {

					SchoolInfo schoolVo = schoolNameList.get(position);
					// Null entries are skipped, and equals is called on the selected id, so
					// entries whose id is null simply never match.
					if (schoolVo != null
							&& selectedSchoolVo.getSchoolId().equals(schoolVo.getSchoolId())) {
						schoolname = schoolVo;
						selectPosition = position;
					}
				}
			}
		}
	}

	protected void onCreateInitData(Bundle savedInstanceState) {

	}

	/**
	 * Non-static inner class, so getView can read the dialog's selectPosition and call the
	 * dialog's getContext.
	 */
	class SchoolNameAdapter extends BaseAdapter {
		private Context context;
		private List<SchoolInfo> nameList;

		public SchoolNameAdapter(Context context, List<SchoolInfo> nameList) {
			this.context = context;
			this.nameList = nameList;
		}

		@Override
		public int getCount() {
			// A null list is treated as empty here; getItem and getView index the list directly.
			return (nameList != null) ? nameList.size() : 0;
		}

		@Override
		public Object getItem(int index) {
			return nameList.get(index);
		}

		@Override
		public long getItemId(int pos) {
			// The row id is just the position.
			return pos;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int pos, View convertView, ViewGroup parentView) {
			View viewll;
			// A new row is inflated on every call and convertView is ignored, so no row carries
			// colours or checked state over from a recycled view.
			viewll = View.inflate(context,
					R.layout.simple_spinner_item, null);

			TextView nameText = (TextView) viewll
					.findViewById(R.id.simple_list_item);
			ViewCalculateUtil
					.setViewPadding(nameText, 20, 20, 10, 10);
			ViewCalculateUtil.setTextSize(nameText, 40);
			ViewCalculateUtil.setViewLayoutParam(nameText, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0, 0, 20, 0);

			RadioButton radioButton = (RadioButton) viewll
					.findViewById(R.id.simple_list_radioButton);
			radioButton.setWidth(UIUtils.getInstance(getContext()).getWidth(58));
			radioButton.setHeight(UIUtils.getInstance(getContext())
					.getHeight(58));
			ViewCalculateUtil.setViewLayoutParam(radioButton, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0, 0, 0, 30);
			// The selected row gets a checked radio button, a fixed highlight background and white
			// text; every other row is reset to unchecked, a white background and black text.
			if (pos == selectPosition) {
				radioButton.setChecked(true);
				viewll.setBackgroundColor(Color.parseColor("#2ca1e1"));
				nameText.setTextColor(Color.WHITE);

			} else {
				radioButton.setChecked(false);
				viewll.setBackgroundColor(context.getResources().getColor(
						R.color.white));
				nameText.setTextColor(Color.BLACK);

			}
			nameText.setText(nameList.get(pos).getSchoolName());

			return viewll;
		}
	}

	protected void onCreateAddListener(Bundle savedInstanceState) {

		/**
		 * ListView的item点击事件
		 */
		schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int pos, long id) {
				// notifyDataSetChanged below makes the ListView request rows from getView again,
				// and getView sets each row's background from selectPosition.
				view.setBackgroundColor(Color.parseColor("#8b3818"));
				SchoolInfo name = schoolNameList.get(pos);
				// selectPosition must be updated before notifyDataSetChanged, so that the rebuilt
				// rows highlight the tapped position rather than the old one.
				selectPosition = pos;
				schoolname = name;

				adapter.notifyDataSetChanged();

			}
		});
		/**
		 * 点击确定选择
		 */
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {

				}
			}
		});
	}

}
