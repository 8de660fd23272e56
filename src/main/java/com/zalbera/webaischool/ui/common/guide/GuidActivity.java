/*
 * Shows a three-page swipeable introduction; tapping the button on the last page records in shared
 * preferences that it has been seen and closes the activity. onCreateFindView inflates the three
 * pages into pageViews, builds the container layout, and attaches the adapter and the page
 * listener. The adapter serves views from that list by position and wires the finish button when
 * page index 2 is created. The other lifecycle and click hooks from the base activity do nothing.
 */
package com.zalbera.webaischool.ui.common.guide;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbera.webaischool.R;
import com.zalbera.webaischool.ui.activity.BaseActivity;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;

import java.util.ArrayList;

public class GuidActivity extends BaseActivity {
	/*
	 * 声明
	 */
	private ViewGroup viewPics;
	private ViewPager viewPager;

	/**
	 * Holds the inflated pages in display order; the adapter's count and its add and remove calls
	 * index directly into this list, so it must be filled before the adapter is set.
	 */
	private ArrayList<View> pageViews;

	@Override
	protected void unifyOnClick(View v) {
	}

	@Override
	protected void unifyOnLongClick(View v) {
	}

	@Override
	protected void unifyOnItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	@Override
	protected void unifyOnItemLongClick(AdapterView<?> parent, View v, int position, long id) {
	}

	@Override
	protected void unifyRefreshUI(int refreshId, Object obj) {
	}

	@Override
	protected void onCreateFindView(Bundle savedInstanceState) {
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();

		View page1 = inflater.inflate(R.layout.guide_page1, null);
		ImageView v1=(ImageView)page1.findViewById(R.id.guide_image1);
		// Only the first page's image is resized here; the other two pages keep the sizes from
		// their layouts.
		ViewCalculateUtil.setViewLayoutParam(v1, 500, 400, 0, 0, 0, 0);

		pageViews.add(page1);
		pageViews.add(inflater.inflate(R.layout.guide_page2, null));
		pageViews.add(inflater.inflate(R.layout.guide_page3, null));

		// The pager sits inside this inflated root, so the root becomes the content view and the
		// pager is looked up from it.
		viewPics = (ViewGroup) inflater.inflate(R.layout.guide_activity, null);
		viewPager = (ViewPager) viewPics.findViewById(R.id.guidePages);
		// 设置结果页面
		setContentView(viewPics);
		// 初始化viewPager
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private void setGuided() {
		// The preference file name and the key (this class's full name) are local here, so any
		// code that checks whether the guide was shown must use the same pair.
		String SHAREDPREFERENCES_NAME = "my_pref";
		String KEY_GUIDE_ACTIVITY = GuidActivity.class.getName();
		// 使用SharedPreferences记录引导页已经显示过
		SharedPreferences settings = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// 写入"true"作为已引导的标记
		SharedPreferences.Editor editor = settings.edit();
		// The flag is stored as the string "true", not as a boolean, so readers must use getString
		// for this key.
		editor.putString(KEY_GUIDE_ACTIVITY, "true");
		// commit writes synchronously, so the flag is saved before finish is called.
		editor.commit();
	}

	/**
	 * Used by the last page's button: marks the guide as shown, then closes this activity.
	 */
	private View.OnClickListener Button_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setGuided();
			GuidActivity.this.finish();
		}
	};

	/**
	 * 指引页面Adapter
	 */
	class GuidePageAdapter extends PagerAdapter {
		public int getCount() {
			// The count follows the list size, which is three as filled in onCreateFindView.
			return pageViews.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			// Index 2 is the last of the three pages. The lookup searches the whole pager, which
			// already holds that page after the addView above.
			if (position == 2) {
				TextView guideEndBt = (TextView) container.findViewById(R.id.guide_end_bt);
				guideEndBt.setOnClickListener(Button_OnClickListener);
			}
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no adapter state; the page list is rebuilt in onCreateFindView.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * 指引页面改监听器
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Changing pages triggers nothing; finishing depends only on the button click.
		 */
		@Override
		public void onPageSelected(int position) {
		}

	}

	@Override
	protected void onCreateAddListener(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreateInitData(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreateTaskLoadData() {
	}

	@Override
	protected void onCreateTaskAddView() {
	}
}
