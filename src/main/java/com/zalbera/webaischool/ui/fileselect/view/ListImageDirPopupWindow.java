/*
 * Builds a focusable popup around a given content view, fills its ListView from the folder list
 * through DirAdapter, and passes a tapped folder to the listener set by setOnImageDirSelected. The
 * list is held by reference, and a row's position is its index into that list in both getView and
 * the click listener.
 */
package com.zalbera.webaischool.ui.fileselect.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.tools.fileselect.bean.ImageFolder;
import com.zalbera.webaischool.logic.tools.fileselect.utils.ImageLoader;

import java.util.List;

/**
 * Popup listing the scanned folders (list_dir), one list_dir_item row each with the folder's
 * first image, name and file count. Tapping a row reports that folder to OnImageDirSelected.
 */
public class ListImageDirPopupWindow extends PopupWindow {

	/**
	 * 文件夹选中的回调
	 */
	public interface OnImageDirSelected {
		void selected(ImageFolder floder);
	}

	private final List<ImageFolder> mDatas;

	private OnImageDirSelected mImageDirSelected;

	/**
	 * @param convertView inflated list_dir, holding the id_list_dir ListView
	 */
	public ListImageDirPopupWindow(int width, int height, List<ImageFolder> datas, View convertView) {
		// The last argument makes the popup focusable, so it receives key events such as back
		// while shown.
		super(convertView, width, height, true);
		this.mDatas = datas;
		// A background lets a touch outside, or the back key, dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		ListView listDir = (ListView) convertView.findViewById(R.id.id_list_dir);
		listDir.setAdapter(new DirAdapter());
		listDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap before a listener is set is ignored instead of failing.
				if (mImageDirSelected != null) {
					// position indexes mDatas directly, which holds because the adapter shows the
					// list in order with no header rows.
					mImageDirSelected.selected(mDatas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
		this.mImageDirSelected = imageDirSelected;
	}

	private class DirAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows an empty popup; with a count of 0 the ListView asks for no rows.
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflating with the parent but false attaches nothing now and gives the row the
			// ListView's layout params. Reused rows keep their Holder in the tag, so findViewById
			// runs once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_dir_item, parent, false);
				holder = new Holder();
				holder.image = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
				holder.name = (TextView) convertView.findViewById(R.id.id_dir_item_name);
				holder.count = (TextView) convertView.findViewById(R.id.id_dir_item_count);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ImageFolder folder = mDatas.get(position);
			holder.name.setText(folder.getName());
			holder.count.setText(String.valueOf(folder.getCount()));
			// Video and music folders have no first image.
			holder.image.setImageResource(R.drawable.pictures_no);
			// Resetting the placeholder on every bind keeps a recycled row from showing the
			// previous folder's picture when this folder has none.
			holder.image.setTag(null);
			if (folder.getFirstImagePath() != null) {
				ImageLoader.getInstance().loadImage(folder.getDir(), folder.getFirstImagePath(), holder.image);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's three child views in the row's tag.
	 */
	private static class Holder {
		ImageView image;
		TextView name;
		TextView count;
	}
}
