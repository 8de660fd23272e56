/*
 * Binds the files of one ImageFolder into a grid and lets the user toggle each file in the
 * selection list shared through FileSelectFactory.getFileSelectManager(). getView picks the tile
 * by folder: a camera tile at position 0 of the default folder, video thumbnails from the memory
 * cache or decoded on a ThreadUtil pool thread, a fixed music icon with the file name, or images
 * through ImageLoader. A click either removes a selected file, or checks the total, image, audio
 * and video limits from FileLimitInfo before adding one, or hands the camera tile to the
 * ITakePhotoListener. The selected icon and dark tint are rebuilt from the shared list on every
 * bind.
 */
package com.zalbera.webaischool.ui.fileselect.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.bitmap.BitmapUtil;
import com.zalbera.service.bitmap.BitmapUtilFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.tools.fileselect.FileSelectFactory;
import com.zalbera.webaischool.logic.tools.fileselect.bean.FileConstant;
import com.zalbera.webaischool.logic.tools.fileselect.bean.FileLimitInfo;
import com.zalbera.webaischool.logic.tools.fileselect.bean.ImageFolder;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.ITakePhotoListener;
import com.zalbera.webaischool.logic.tools.fileselect.utils.ImageLoader;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;
import com.zalbera.webaischool.ui.window.ToastManager;

import java.io.File;
import java.util.List;

public class SelectFileAdapter extends BaseAdapter {

	/**
	 * Carries a decoded thumbnail, its target view and its path from the pool thread to mHandler,
	 * where the path is checked against the view's tag.
	 */
	private class ImgBeanHolder {
		Bitmap bitmap;
		ImageView imageView;
		String path;
	}

	/**
	 * Created without a Looper, so it runs on the thread that builds the adapter. Video thumbnails
	 * decoded on a pool thread are set on their ImageView only through this handler, and only
	 * while the view is still tagged with that video's path.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
			ImageView imageView = holder.imageView;
			Bitmap bm = holder.bitmap;
			if (holder.path.equals(imageView.getTag())) {
				imageView.setImageBitmap(bm);
			}
		};
	};
	/**
	 * May be null; it is called only when the camera tile is clicked and the image limits still
	 * allow another image.
	 */
	ITakePhotoListener photoListener;

	/**
	 * A null folder leaves fileList null, so getCount reports 0 and no rows are bound.
	 */
	public SelectFileAdapter(Context context, ImageFolder file,
			ITakePhotoListener photoListener) {

		this.photoListener = photoListener;
		this.flodeFile = file;
		this.context = context;
		if (file != null) {
			fileList = flodeFile.getChildFileList();
		}
	}

	public ImageFolder getFlodeFile() {
		return flodeFile;
	}

	/**
	 * Unlike the constructor this dereferences the folder, so it must not be null; it swaps the
	 * list but does not call notifyDataSetChanged.
	 */
	public void setFlodeFile(ImageFolder flodeFile) {
		this.flodeFile = flodeFile;
		this.fileList = flodeFile.getChildFileList();
	}

	/**
	 * Row views cached in each inflated row's tag, so recycled rows skip findViewById.
	 */
	private class Holder {
		private ImageView imageView;
		private ImageView selectBt;
		private TextView fileName;
	}

	private ImageFolder flodeFile;
	/**
	 * The folder's child list; getView indexes it by grid position, and in the default folder
	 * position 0 is drawn as the camera tile.
	 */
	List<File> fileList;

	private Context context;

	@Override
	public int getCount() {
		return fileList == null ? 0 : fileList.size();
	}

	@Override
	public Object getItem(int position) {

		// Rows read fileList directly by position, so no item or stable id is offered here.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final Holder holder;
		// Inflation and sizing happen once per new row; ViewCalculateUtil applies the fixed sizes
		// and text size, and the Holder is stored on the row for reuse.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.id_item_image);
			ViewCalculateUtil.setViewLayoutParam(holder.imageView, 172, 172, 0,
					0, 0, 0);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.id_item_music);
			ViewCalculateUtil.setViewLayoutParam(holder.fileName, ViewGroup.LayoutParams.MATCH_PARENT, 36, 0, 5,
					0, 0);
			ViewCalculateUtil.setTextSize(holder.fileName, 24);
			holder.selectBt = (ImageView) convertView
					.findViewById(R.id.id_item_select);
			ViewCalculateUtil.setViewLayoutParam(holder.selectBt, 50, 50, 5, 0,
					0, 5);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();

		}
		// Recycled rows still show the previous row's picture and selection, so both are reset
		// before binding; the cleared tag keeps a thumbnail still loading for that row off it.
		holder.imageView.setImageResource(R.drawable.pictures_no);
		holder.imageView.setTag(null);
		holder.selectBt.setImageResource(R.drawable.picture_unselected);

		// Final because the click listener below works on this row's file after getView has
		// returned.
		final File childFile = fileList.get(position);
		holder.fileName.setVisibility(View.INVISIBLE);
		// The camera tile hides the select icon; its click is recognised later by
		// FileConstant.CAMERA_NAME, not by position.
		if (flodeFile.isDefaultDir() && position == 0) {// 如果是全部图片，并且是第一个，则显示照相机
			holder.selectBt.setVisibility(View.INVISIBLE);
			holder.imageView.setImageResource(R.drawable.camera);
		} else {
			//全部视频
			if (flodeFile.getDir().equals(
					context.getResources().getString(R.string.all_video))) {
				holder.selectBt.setVisibility(View.VISIBLE);
				// The folder is matched against the localized all_video and all_music strings.
				// Cached thumbnails are keyed by absolute path; on a miss setImage decodes one off
				// the UI thread while the placeholder stays.
				Bitmap bitmap = BitmapUtilFactory.getInstance()
						.getBitmapFromMemCache(childFile.getAbsolutePath());
				if (bitmap != null) {
					holder.imageView.setImageBitmap(bitmap);
				} else {
					setImage(holder.imageView, childFile.getAbsolutePath());
				}
			} else if (flodeFile.getDir().equals(
					context.getResources().getString(R.string.all_music))) {
				holder.selectBt.setVisibility(View.VISIBLE);
				holder.fileName.setVisibility(View.VISIBLE);
				holder.fileName.setText(childFile.getName());
				// Music rows show the file name and a bundled icon that is decoded from resources
				// on each bind.
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.music));
			} else {
				// 显示图片
				holder.selectBt.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().loadImage(flodeFile.getDir(),
						childFile.getAbsolutePath(), holder.imageView);
			}
		}

		// The tint is cleared here and put back at the end only if the shared selection contains
		// this file.
		holder.imageView.setColorFilter(null);
		// 设置ImageView的点击事件
		
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Logger.i("camera","eeee "+childFile.getName(), false);
				
				// 已经选择过该图片
				if (FileSelectFactory.getFileSelectManager().getSelectFile()
						.contains(childFile)) {
					// Deselecting skips every limit check; the row's icon and tint are reset at
					// once.
					FileSelectFactory.getFileSelectManager().getSelectFile()
							.remove(childFile);
					holder.selectBt.setImageResource(R.drawable.picture_unselected);
					holder.imageView.setColorFilter(null);
				} else {
					// fileLimit may be null; then the caps fall back to one audio-or-video file, 6
					// files in total and at most 6 images.
					FileLimitInfo fileLimit = FileSelectFactory.getFileSelectManager().getFileLimit();
					// videolimit is audio limit plus video limit, capped at 1. For example, audio
					// 1 and video 1 give 1; both 0 give 0. With no limits given it is 1.
					int videolimit =1;
					if(fileLimit==null || fileLimit.getAudioLimit()+fileLimit.getVideoLimit()>1){
						videolimit=1;
					}else{
						videolimit=fileLimit.getAudioLimit()+fileLimit.getVideoLimit();
					}
					// Total cap: 6 without limits, else videolimit plus imgLimit; with imgLimit 9,
					// audio 1 and video 0 it is 1 + 9 = 10.
					int fileLimitSize=6;
					if(fileLimit!=null){
						fileLimitSize =videolimit+fileLimit.getImgLimit();
					}
					// 判断当前选中数目是否小于限制
					if (FileSelectFactory.getFileSelectManager().getSelectFile()
							.size() < fileLimitSize) {
						// Selected files are counted by extension in any case, so ".JPG" counts as an
						// image. Images are then accepted only while fewer than imgLimit and
						// at most 5 are selected. With imgLimit 9, the 6th image is taken and the
						// 7th refused.
						int imageSelectSize = 0,videoSelectSize=0,musicSelectSize=0;//各类型已经选中个数
						// Unlike images, the .mp3 and .mp4 endings are matched in exact case.
						for (File file : FileSelectFactory.getFileSelectManager().getSelectFile()) {
							if (file.getName().toLowerCase().endsWith(".jpg")
									|| file.getName().toLowerCase().endsWith(".png")) {
								imageSelectSize++;
							}else if(file.getName().endsWith(".mp3")){
								musicSelectSize++;
							}else if(file.getName().endsWith(".mp4")){
								videoSelectSize++;
							}
						}
						//不是图片文件，或图片个数未超出限制
						if (!(childFile.getName().toLowerCase().endsWith(".png") || childFile
								.getName().toLowerCase().endsWith(".jpg"))|| (fileLimit== null || imageSelectSize<fileLimit.getImgLimit()) &&imageSelectSize<=5) {
							// 全部图片是第一个，并且是相机
							if (flodeFile.isDefaultDir()
									&& childFile.getName().equals(
											FileConstant.CAMERA_NAME)) {
								
								// Taking a photo would add an image, so the camera tile is refused
								// once imgLimit images or more than 5 are selected; otherwise the
								// listener takes the photo and nothing is added here.
								if ((fileLimit != null && imageSelectSize>=fileLimit.getImgLimit()) ||imageSelectSize>5) {
									SingletonFactory.getInstance(ToastManager.class).showToast(context.getResources().getString(R.string.upload_file_sizelimit));
								}else{
									if(photoListener!=null){
										photoListener.takePhoto();
									} 
								}
								
							} else {
								boolean isAdd = true;
								// An mp3 is refused if any mp3 or mp4 is already selected; with an
								// empty selection it is refused only when videolimit is 0. When
								// only images are selected, videolimit is not consulted.
								if(childFile.getName().endsWith(".mp3")){
									if(FileSelectFactory.getFileSelectManager().getSelectFile().size()>0){
										for (File file : FileSelectFactory.getFileSelectManager().getSelectFile()) {
											if(file.getName().endsWith(".mp3")||file.getName().endsWith(".mp4")){
												isAdd = false;
												SingletonFactory.getInstance(ToastManager.class).showToast(context.getResources().getString(R.string.upload_file_music_limit));
												break;
											}
										}
									}else{
										if(videolimit<1){
											isAdd = false;
											SingletonFactory.getInstance(ToastManager.class).showToast(context.getResources().getString(R.string.upload_file_sizelimit));
										}
									}
								}
								// Same rule for video with its own message, run only if the audio
								// check has not already refused the file.
								if(isAdd && childFile.getName().endsWith(".mp4")){
									if(FileSelectFactory.getFileSelectManager().getSelectFile().size()>0){
										for (File file : FileSelectFactory.getFileSelectManager().getSelectFile()) {
											if(file.getName().endsWith(".mp4")||file.getName().endsWith(".mp3")){
												isAdd = false;
												SingletonFactory.getInstance(ToastManager.class).showToast(context.getResources().getString(R.string.upload_file_video_limit));
												break;
											}
										}
									}else{
										if(videolimit<1){
											isAdd = false;
											SingletonFactory.getInstance(ToastManager.class).showToast(context.getResources().getString(R.string.upload_file_sizelimit));
										}
									}
								}
								if(isAdd){
									// CheckFileMaxSize returning true refuses the file for size;
									// otherwise it joins the shared list and the row shows the
									// selected icon and tint at once, without a rebind.
									if(FileSelectFactory.getFileSelectManager().CheckFileMaxSize(childFile)){
										SingletonFactory.getInstance(ToastManager.class).showToast(context.getResources().getString(R.string.upload_file_size_limit));
									}else{
										// 图片已经选择，设置图片点击后的效果
										FileSelectFactory.getFileSelectManager().getSelectFile().add(childFile);
										holder.selectBt.setImageResource(R.drawable.pictures_selected);
										holder.imageView.setColorFilter(Color.parseColor("#77000000"));
									}
								}
							}
						} else {
							
							//图片已经选择个数超出限制
							SingletonFactory.getInstance(ToastManager.class).showToast(context.getResources().getString(R.string.upload_file_sizelimit));
						}
					} else {
						// Total cap reached: the same size-limit toast is shown whatever the file
						// type, the camera tile included.
						String toastString = "";
						toastString = context.getResources().getString(
								R.string.upload_file_sizelimit);
						SingletonFactory.getInstance(ToastManager.class).showToast(toastString);
					}
				}

			}
		});
		// 设置选中状态
		if (FileSelectFactory.getFileSelectManager().getSelectFile()
				.contains(childFile)) {
			// Rebinding from the shared list keeps recycled rows in step with selections made
			// before this bind.
			holder.selectBt.setImageResource(R.drawable.pictures_selected);
			holder.imageView.setColorFilter(Color.parseColor("#77000000"));
		}
		return convertView;
	}

	/**
	 * 查询当前视频的缩略图
	 */
	private void setImage(final ImageView imageView, final String path) {
		// The tag is set before queueing; a later bind that clears or replaces it makes mHandler
		// drop this thumbnail.
		imageView.setTag(path);
		ThreadUtil.execute(new IRunnableExecuteWork() {

			@Override
			public void run() {
				Bitmap bitmap = BitmapUtil.getVideoThumbnail(path);
				ImgBeanHolder holder = new ImgBeanHolder();
				holder.bitmap = bitmap;
				holder.imageView = imageView;
				holder.path = path;

				// The holder is posted to mHandler rather than applied here, since this runs on a
				// pool thread and views are changed only on the handler's thread.
				Message message = Message.obtain();
				message.obj = holder;
				mHandler.sendMessage(message);
			}
		});
	}
}
