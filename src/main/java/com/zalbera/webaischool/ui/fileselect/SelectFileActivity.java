/*
 * Shows a grid of images from one scanned folder, lets the user switch folders through a drop-down
 * popup or take a camera photo, and uploads the chosen files. Creating the view starts a folder
 * scan; its callback asks the handler to build the folder popup, picks the camera folder or else
 * the first folder as the default, and fills the adapter with it. The adapter's take-photo hook
 * starts the camera with a target file, and onActivityResult shrinks or keeps that photo and
 * registers it with the file-select manager. photoFile holds the taken photo until back cancels it
 * or the finish button uploads the selection; onDestroy deletes both photo files.
 */
package com.zalbera.webaischool.ui.fileselect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.bitmap.BitmapUtil;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.common.io.IOUtils;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.tools.fileselect.FileSelectFactory;
import com.zalbera.webaischool.logic.tools.fileselect.bean.FileConstant;
import com.zalbera.webaischool.logic.tools.fileselect.bean.ImageFolder;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.IScanFileListener;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.ITakePhotoListener;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.IUiListener;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;
import com.zalbera.webaischool.ui.activity.BaseActivity;
import com.zalbera.webaischool.ui.common.ui.UIUtils;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;
import com.zalbera.webaischool.ui.fileselect.adapter.SelectFileAdapter;
import com.zalbera.webaischool.ui.fileselect.view.ListImageDirPopupWindow;
import com.zalbera.webaischool.ui.window.ToastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for picking images from scanned folders or taking a new photo. A taken photo is
 * registered with the file-select manager as its resized copy, or as itself when no copy was
 * written.
 */
public class SelectFileActivity extends BaseActivity implements ListImageDirPopupWindow.OnImageDirSelected
{
    /**
     * 所有的图片文件夹
     */
    private List<ImageFolder>  mImageFloders = new ArrayList<ImageFolder>();

    /**
     * Preview of the taken photo, decoded at half screen size; replaced by the resized copy once
     * one is written, and recycled when back cancels the photo or finish is pressed.
     */
    private Bitmap pohotoBitmap;

    /**
     * Message codes for mHandler: show the default folder, hide the dim overlay when the popup
     * closes, and build the folder popup.
     */
    private static final int SHOW_CAMERA_FOLDER = 1;
    private static final int DISMISS_POPDIALOG = 2;
    private static final int INIT_POPWINDOWN = 3;
    private GridView mGirdView;
    private ImageView back;
    private ImageView moreImage;
    private TextView finishBt;
    private ImageView showImageView;
    private TextView mChooseDir;
    private TextView mImageCount;
    private RelativeLayout mBottomLy;
    private ImageView blackView;

    private ProgressDialog mProgressDialog;

    private ListImageDirPopupWindow mListImageDirPopupWindow;

    /**
     * Created with no folder; it receives one only when the scan callback or the folder popup
     * hands it an ImageFolder.
     */
    SelectFileAdapter fileAdapter;

    private File currentPhotoFile;//拍照图片的所在
    private File photoFile;//将拍下来照片压缩后存放地址，压缩尺寸可以配置，超过该尺寸的才压缩。
    int totalCount = 0;

    /**
     * Made with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                // Also called directly from the scan callback, so this case can run on that
                // callback's thread; the adapter and label changes are posted to the UI thread for
                // that reason.
                case SHOW_CAMERA_FOLDER:
                    mProgressDialog.dismiss();
                    final ImageFolder mFloders = (ImageFolder)msg.obj;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            fileAdapter.setFlodeFile(mFloders);

                            fileAdapter.notifyDataSetChanged();
                            mChooseDir.setText(mFloders.getName());
                            mImageCount.setText(mFloders.getCount()+"");
                        }
                    });
                    break;
                case DISMISS_POPDIALOG:
                    blackView.setVisibility(View.INVISIBLE);
                    break;
                case INIT_POPWINDOWN:
                    initListDirPopupWindw();
                    break;
            }
        }
    };

    /**
     * 拍照。
     */
    private ITakePhotoListener takePhotoListner=new ITakePhotoListener()
    {
        @Override
        public void takePhoto() {

            // The camera is told to write the full-size image into currentPhotoFile, and its
            // result comes back to onActivityResult under request code 1.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // A new timestamped name is made for each shot, so a later shot never overwrites an
            // earlier file.
            currentPhotoFile=new File(InternalStorageFileDirectory.image.getValue()+ System.currentTimeMillis() +".jpg");
            Uri uri = Uri.fromFile(currentPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);
        }
    };

    /**
     * 扫描完成后回调。
     */
    private IScanFileListener scanlistner=new IScanFileListener()
    {
        @Override
        public void onScanFinish(List<ImageFolder> mFloders) {
            //ui线程刷新。

            mHandler.sendEmptyMessage(INIT_POPWINDOWN);
            ImageFolder firstDir = new ImageFolder();
            mImageFloders=mFloders;

            firstDir = new ImageFolder();
            firstDir.setDir(FileConstant.CAMERA_IMAGE);
            // With a null or empty list, no folder is shown and SHOW_CAMERA_FOLDER is never sent,
            // so the progress dialog is closed here.
            if(mFloders==null||mFloders.isEmpty())
            {
                mProgressDialog.dismiss();
                return;
            }
            ImageFolder defalutFlipDir;
            // The camera folder is found through indexOf, so the match depends on ImageFolder's
            // equals comparing the dir set above. When it is missing, the first scanned folder is
            // shown and not marked as default.
            if(mFloders.indexOf(firstDir)!=-1)
            {
                defalutFlipDir=mFloders.get(mFloders.indexOf(firstDir));
                defalutFlipDir.setDefaultDir(true);
            }else
            {
                defalutFlipDir=mFloders.get(0);
                defalutFlipDir.setDefaultDir(false);
            }
            // Invoked directly instead of sent, so the progress dialog is dismissed on the scan
            // callback's thread before the UI update is posted.
            mHandler.handleMessage(mHandler.obtainMessage(SHOW_CAMERA_FOLDER, defalutFlipDir));
        }
    };

    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        setContentView(R.layout.image_select_main_layout);

        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        // The numbers passed to ViewCalculateUtil are width, height and margins handed to that
        // helper, which scales them for the screen.
        ViewCalculateUtil.setViewLayoutParam(topLayout, ViewGroup.LayoutParams.MATCH_PARENT, 90, 0, 0, 0, 0);

        blackView = (ImageView) findViewById(R.id.black_view);
        back = (ImageView) findViewById(R.id.back_jiantou);
        ViewCalculateUtil.setViewLayoutParam(back, 38, 36, 0, 0, 28, 0);

        finishBt = (TextView) findViewById(R.id.select_finish_text);
        ViewCalculateUtil.setViewLayoutParam(finishBt, 70, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 30);
        ViewCalculateUtil.setTextSize(finishBt, 26);

        mGirdView = (GridView) findViewById(R.id.id_gridView);

        moreImage = (ImageView) findViewById(R.id.id_more_image);
        ViewCalculateUtil.setViewLayoutParam(moreImage, 22, 22, 0, 36, 6, 0);

        showImageView = (ImageView) findViewById(R.id.show_image);

        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);
        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);

        // Stays up until the scan has finished.
        mProgressDialog = ProgressDialog.show(this, null,
                getString(R.string.common_progress_wait_message));

        // The take-photo listener lets a cell in the grid start the camera through this activity.
        fileAdapter = new SelectFileAdapter(this, null,takePhotoListner);
        mGirdView.setAdapter(fileAdapter);

        // Scanning starts only after the adapter is set, so the callback always finds fileAdapter
        // ready.
        FileSelectFactory.getFileSelectManager().scanFile(this, scanlistner);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request and result codes are not checked. A photo counts as taken only if the camera
        // actually wrote the file; a screen made again while the camera was open has no file.
        if(currentPhotoFile!=null && currentPhotoFile.exists())
        {
            int witdh=UIUtils.getInstance(this).getWidth();
            int height=UIUtils.getInstance(this).getHeight();

            // The preview is decoded with half the screen width and height as its bounds, kept
            // apart from any upload copy.
            pohotoBitmap = BitmapUtil.decodeBitmapOption(currentPhotoFile.getPath(), witdh/2, height/2);

            Bitmap saveBitmap=null;

            // The configured size limit applies to the photo's longer side. For example, a 4000 by
            // 3000 photo with a value of 1280 takes the first branch and gives 1280 by
            // 1280/4000*3000 = 960. A photo already within 1280, a square photo (neither branch
            // runs), or an empty or non-positive setting leaves both sizes at 0, so no copy is
            // decoded.
            String compressWidth= SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.maischool_upload_image_size);

            float[] photoSize=BitmapUtil.getBitmapSize(currentPhotoFile.getAbsolutePath());

            if(compressWidth!=null&&!compressWidth.isEmpty())
            {
                if(Integer.valueOf(compressWidth)>0)
                {
                    if(photoSize!=null&&photoSize.length==2)
                    {

                        int baseWidth=Integer.valueOf(compressWidth);
                        float saveWidth=0,saveHeight=0;

                        if(photoSize[0]>photoSize[1])
                        {
                            if(photoSize[0]>baseWidth)
                            {
                                saveWidth=baseWidth;
                                saveHeight=baseWidth/photoSize[0]*photoSize[1];
                            }
                        }else if(photoSize[1]>photoSize[0])
                        {
                            if(photoSize[1]>baseWidth)
                            {
                                saveHeight=baseWidth;
                                saveWidth=baseWidth/photoSize[1]*photoSize[0];
                            }
                        }

                        if(saveWidth!=0&&saveHeight!=0)
                        {
                            saveBitmap=BitmapUtil.decodeBitmapOption(currentPhotoFile.getPath(), (int)saveWidth, (int)saveHeight);
                        }

                    }
                }
            }


            // The name for the resized copy is made even when no copy will be written; the check
            // below then deletes it again.
            String fileName= InternalStorageFileDirectory.image.getValue()+ System.currentTimeMillis() +".jpg";
            photoFile = new File(fileName);

            showImageView.setVisibility(View.VISIBLE);
            showImageView.setImageBitmap(pohotoBitmap);
            // When a copy was decoded, it replaces the preview bitmap in pohotoBitmap, but the
            // ImageView keeps the bitmap set above. The copy's reference is recycled in finally,
            // after it has been compressed or has failed.
            if(saveBitmap!=null)
            {
                pohotoBitmap=saveBitmap;
                FileOutputStream fos=null;
                try
                {
                    fos=new FileOutputStream(fileName);
                    // Written as JPEG at quality 50. The camera original is removed only once the
                    // resized copy is written whole.
                    if(pohotoBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos))
                    {
                        fos.flush();
                        FileUtil.deleteFile(currentPhotoFile);
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }finally
                {
                    IOUtils.closeQuietly(fos);
                    saveBitmap.recycle();
                }
            }

            // Without a whole resized copy (none needed, or writing it failed), the camera
            // original is the photo and the partial copy goes.
            if (currentPhotoFile.exists()) {
                FileUtil.deleteFile(photoFile);
                photoFile = currentPhotoFile;
            }
            // Only a non-empty file is registered for upload; an empty one is deleted, so nothing
            // zero-length reaches the manager.
            if (photoFile != null && photoFile.length() > 0) {
                FileSelectFactory.getFileSelectManager().selectFile(photoFile);
            }else
            {
                FileUtil.deleteFile(photoFile);
            }


        }

    }

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateAddListener(Bundle savedInstanceState)
    {
        mBottomLy.setOnClickListener(onClickListener);
        back.setOnClickListener(onClickListener);
        finishBt.setOnClickListener(onClickListener);
        mChooseDir.setOnClickListener(onClickListener);

    }

    @Override
    protected void unifyOnClick(View v) {
        switch (v.getId()) {
            case R.id.back_jiantou:
                // With a pending photo, the first back press cancels its selection and hides the
                // preview but keeps the screen open; a second press, with photoFile now null,
                // finishes it.
                if(photoFile!=null)
                {
                    FileSelectFactory.getFileSelectManager().selectCancleFile(photoFile);

                    if(pohotoBitmap!=null)
                    {
                        pohotoBitmap.recycle();
                        pohotoBitmap=null;
                    }

                    photoFile=null;
                    showImageView.setVisibility(View.INVISIBLE);
                }else{
                    finish();
                }
                break;
            case R.id.select_finish_text:
                // The selection is read from the manager before the preview is freed; the bitmap
                // is dropped whether or not the upload goes ahead.
                List<File> fileList = FileSelectFactory.getFileSelectManager().getSelectFile();

                Logger.i("tag", "fileList " + fileList.size(), false);

                if (pohotoBitmap != null) {
                    showImageView.setImageBitmap(null);
                    pohotoBitmap.recycle();
                    pohotoBitmap = null;
                }

                if (fileList != null && !fileList.isEmpty()) {
                    showProgress(getResources().getString(R.string.upload_file_waiting));
                    // The screen stays open with a progress dialog until the manager reports
                    // uploadFinish, which then closes it.
                    FileSelectFactory.getFileSelectManager().uploadFile(new IUiListener()
                    {
                        @Override
                        public void uploadFinish()
                        {
                            dismissProgress();
                            finish();
                        }
                    });
                }else
                {
                    SingletonFactory.getInstance(ToastManager.class).showMessage(getResources().getString(R.string.select_no_file));
                }
                break;
            case R.id.id_choose_dir:
                // Relies on mListImageDirPopupWindow, which exists only after the scan has
                // finished and INIT_POPWINDOWN has been handled.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                lp.dimAmount = 0.5f;
                mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy);
                // The overlay is toggled here and hidden again through DISMISS_POPDIALOG when the
                // popup closes.
                if (blackView.isShown())
                {
                    blackView.setVisibility(View.INVISIBLE);
                } else
                {
                    blackView.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void unifyOnItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    @Override
    protected void unifyOnItemLongClick(AdapterView<?> parent, View v, int position, long id) {

    }

    @Override
    protected void unifyOnLongClick(View v) {

    }

    @Override
    protected void unifyRefreshUI(int refreshId, Object data) {

    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw()
    {
        // Builds the popup over the current mImageFloders with the full width and a height scaled
        // through UIUtils, inflating list_dir as its content.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getInstance(this).getHeight(916), mImageFloders,
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));

        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Posted rather than acted on directly, so the overlay is hidden on the handler's
                // thread.
                mHandler.sendEmptyMessage(DISMISS_POPDIALOG);

            }
        });
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The hardware back key only drops the pending photo from the selection and clears
        // photoFile; the event still goes on to the default handling. This runs for both key down
        // and key up, and the second call finds photoFile already null.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && photoFile!=null)
        {
            FileSelectFactory.getFileSelectManager().selectCancleFile(photoFile);

            photoFile=null;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Callback from the folder popup: shows the picked folder in the grid and the labels, then
     * closes the popup, whose dismiss listener hides the overlay.
     */
    public void selected(ImageFolder floder)
    {

        fileAdapter.setFlodeFile(floder);

        fileAdapter.notifyDataSetChanged();

        mImageCount.setText(floder.getCount()+"");
        mChooseDir.setText(floder.getName());
        mListImageDirPopupWindow.dismiss();
    }

    @Override
    protected void onCreateTaskLoadData() {

    }

    @Override
    protected void onCreateTaskAddView() {

    }

    @Override
    protected void onDestroy()
    {
        // Both the camera file and the registered photo are deleted once the screen is destroyed,
        // even a photo that was selected. The upload callback calls finish only after the manager
        // reports the upload as done.
        FileUtil.deleteFile(currentPhotoFile);
        FileUtil.deleteFile(photoFile);

        super.onDestroy();

    }
}
