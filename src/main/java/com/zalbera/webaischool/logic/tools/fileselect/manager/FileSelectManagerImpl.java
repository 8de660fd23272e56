/*
 * Scans the device media store for images, mp4 video and mp3 audio on a background thread and
 * groups the hits into ImageFolder entries for a picker. It also keeps the user's current
 * selection, checks files against per-suffix size limits and uploads the selection. scanFile must
 * be called before anything else. It stores the Context that the private scan methods use and
 * resets the shared folder list, the directory set and the selection. A worker thread then fills
 * mImageFloders and passes it to the scan listener. uploadFile may shrink selected images through
 * compressBitmap, uploads each file, and reports the collected results to the listener registered
 * with adduploadSuccessListener once every file has answered.
 */
package com.zalbera.webaischool.logic.tools.fileselect.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.bitmap.BitmapUtil;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.common.nets.http.IHttpUploadCallable;
import com.zalbera.webaischool.logic.common.nets.http.UploadInfo;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.tools.fileselect.bean.FileConstant;
import com.zalbera.webaischool.logic.tools.fileselect.bean.FileLimitInfo;
import com.zalbera.webaischool.logic.tools.fileselect.bean.FileType;
import com.zalbera.webaischool.logic.tools.fileselect.bean.ImageFolder;
import com.zalbera.webaischool.logic.tools.fileselect.bean.UploadFileLimit;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.IFileSelectManager;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.IScanFileListener;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.IUiListener;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.IUploadFileSuccessListner;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Its fields are shared between the caller's thread, the scan worker thread and the upload
 * callbacks. Scan results and the selection live here between calls rather than being passed
 * along.
 */
public class FileSelectManagerImpl implements IFileSelectManager {

    /**
     * Set only by scanFile. The scan methods read it for the content resolver and string
     * resources, so they depend on scanFile having run first.
     */
    private Context context;
    /**
     * When this is null, or has no limit type, scanFile scans all three media kinds.
     */
    private FileLimitInfo fileLimitInfo;
    /**
     * 图片数量最大的文件夹的图片数
     */
    private int mPicsSize;
    /**
     * If this is still null when the last upload answers, no completion is reported and the
     * selection is not cleared.
     */
    IUploadFileSuccessListner uploadFinishListener ;
    
    /**
     * Maps a file suffix to a maximum size in megabytes, kept as text. setFileMaxSize fills it
     * once from configuration, and CheckFileMaxSize reads it.
     */
    private Map<String, String> fileMaxLength = new HashMap<String, String>(); 
    /**
     * 扫描拿到所有的图片文件夹
     */
    private List<ImageFolder> mImageFloders = new ArrayList<ImageFolder>();
    /**
     * 临时的辅助类，用于防止同一个文件夹的多次扫描
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    /**
     * Adds up the image counts from every sacanImage call. scanFile resets neither this nor
     * mPicsSize, so both carry over between scans.
     */
    int totalCount = 0;
    
    /**
     * Selection order is the upload order. contains and remove rely on File.equals, so two File
     * objects with the same path count as the same selection.
     */
    List<File> selectFileList = new ArrayList<File>();
    /**
     * The size-limit configuration is read here, so its value must be available and non-null when
     * the manager is built.
     */
    public FileSelectManagerImpl() {
        setFileMaxSize();
    }

    @Override
    public Bitmap getVideoThumbnail(String filePath) {
        // The path is first decoded as a plain bitmap, which covers images. Only when that yields
        // null is a video frame grabbed. The result is null if both attempts fail.
        Bitmap bitmap = null;
        bitmap = BitmapUtil.getBitmap(filePath);
        if(bitmap == null){
            MediaMetadataRetriever media = new MediaMetadataRetriever();  
            try{
                media.setDataSource(filePath);  
                // With no time argument, getFrameAtTime returns a representative frame chosen by
                // the retriever.
                bitmap = media.getFrameAtTime();  
            }catch(IllegalArgumentException e){
                e.printStackTrace();
            }catch(RuntimeException e){
                e.printStackTrace();
            }finally{  
                try{
                    // Releasing in finally frees the native retriever even when setDataSource
                    // throws.
                    media.release(); 
                }catch(Exception e){
                    e.printStackTrace();
                }
            } 
        }
        
        return bitmap;
    }

    /**
     * 利用ContentProvider扫描手机中的图片，此方法在子线程中完成 把扫描到的图片按照文件夹分开 
     * 
     * @param mImageUri
     *            扫描的地址
     */
    private void sacanImage(Uri mImageUri) {
        // Runs on the scan thread. Each media-store row only serves to discover a directory, and
        // that directory's contents are then listed from disk. The per-folder counts therefore
        // reflect the files on disk, not the query results.
        ContentResolver mContentResolver = context.getContentResolver();
        // 只查询jpeg、jpg和png的图片
        Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {
                "image/jpeg", "image/png", "image/jpg" }, MediaStore.Images.Media.DATE_MODIFIED);
        String firstImage = null;
        while (mCursor.moveToNext()) {
            // 获取图片的路径
            final String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // 拿到第一张图片的路径
            if (firstImage == null) {
                firstImage = path;
            }
            // 获取该图片的父路径名
            File parentFile = new File(path).getParentFile();
            // Rows whose parent directory is gone or cannot be resolved are skipped.
            if (parentFile == null || !parentFile.exists()) {
                continue;
            }
            String dirPath = parentFile.getAbsolutePath();
            ImageFolder imageFloder = null;
            // 利用一个HashSet防止多次扫描同一个文件夹
            if (mDirPaths.contains(dirPath)) {
                continue;
            }
            else {
                mDirPaths.add(dirPath);
                // 初始化imageFloder
                imageFloder = new ImageFolder();
                imageFloder.setDir(dirPath);
                imageFloder.setFirstImagePath(path);
            }
            // listFiles returns null when the directory cannot be read, and the folder is then
            // dropped.
            if (parentFile.listFiles() == null) {
                continue;
            }
            // The filter is case-sensitive. It accepts .jpg, .JPG, .png and .jpeg, but not names
            // such as .PNG or .JPEG.
            List<File> fileList = Arrays.asList(parentFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return (filename.endsWith(".jpg") || filename.endsWith(".JPG") ||filename.endsWith(".png") || filename.endsWith(".jpeg"));
                }
            }));
            int picSize = fileList.size();
            List<File> arrayList = new ArrayList<File>(fileList);
            // The camera folder gets a placeholder File at index 0 and is marked as the default
            // folder. Its count excludes the placeholder, so the child list is one longer than the
            // count.
            String cameraStorePath = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera";
            if(cameraStorePath.equals(imageFloder.getDir())){
                File cameraFile = new File(FileConstant.CAMERA_FILE_PATH);
                arrayList.add(0, cameraFile);
                imageFloder.setDefaultDir(true);
            }
            totalCount += picSize;
            imageFloder.setFileType(FileType.image.getValue());
            imageFloder.setCount(picSize);
            imageFloder.setChildFileList(arrayList);
            mImageFloders.add(imageFloder);
            // Tracks the largest picture count seen across all folders.
            if (picSize > mPicsSize) {
                mPicsSize = picSize;
            }
        }
        mCursor.close();
    }
    
    /**
     * Collects every mp4 row into a single "all videos" entry instead of one entry per directory.
     */
    private void scanVideo(Uri videoUri){
        ContentResolver mContentResolver = context.getContentResolver();
        Cursor videoCourse = mContentResolver.query(videoUri, null, MediaStore.Video.Media.MIME_TYPE + "=?"
                , new String[]{"video/mp4"}, MediaStore.Video.Media.DATE_MODIFIED);
        List<File> videoList = new ArrayList<File>();
        int videoCount = 0;
        ImageFolder videoImage = new ImageFolder();
        while (videoCourse.moveToNext()) {
            videoCount++;
            String videoPath = videoCourse.getString(videoCourse.getColumnIndex(MediaStore.Video.Media.DATA));
            String videoName = videoCourse.getString(videoCourse.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
            // Rebuilds the path from the DATA directory plus DISPLAY_NAME. For example,
            // "/sdcard/Movies/a.mp4" with the display name "a.mp4" gives back
            // "/sdcard/Movies/a.mp4".
            String path = videoPath.substring(0, videoPath.lastIndexOf("/"));
            File file = new File(path, videoName);
            videoList.add(file);
        }
        videoCourse.close();
        if (videoCount > 0) {
            videoImage.setFileType(FileType.video.getValue());
            videoImage.setDir(context.getResources().getString(R.string.all_video));
            //如果已经扫描过外部文件
            int index = mImageFloders.indexOf(videoImage);
            if(index != -1){
                videoImage = mImageFloders.get(index);
                videoImage.setCount(videoImage.getCount() + videoCount);
                List<File> newVideoList = videoImage.getChildFileList();
                newVideoList.addAll(videoList);
                videoImage.setChildFileList(newVideoList);
                videoImage.setDir(context.getResources().getString(R.string.all_video));
                mImageFloders.set(index, videoImage);
            }else{
                videoImage.setCount(videoCount);
                videoImage.setChildFileList(videoList);
                videoImage.setDir(context.getResources().getString(R.string.all_video));
                mImageFloders.add(videoImage);
            }
        }
    }
    
    /**
     * Works like scanVideo, but for mp3 audio, which is collected into a single "all music" entry.
     */
    private void scanMusic(Uri musicUri){
        ContentResolver mContentResolver = context.getContentResolver();
        Cursor musicCourse = mContentResolver.query(musicUri, null, MediaStore.Audio.Media.MIME_TYPE + "=?"
                , new String[]{"audio/mpeg"}, MediaStore.Audio.Media.DATE_MODIFIED);
        List<File> musicList = new ArrayList<File>();
        int musicCount = 0;
        ImageFolder musicImage = new ImageFolder();
        while (musicCourse.moveToNext()) {
        	String musicPath = musicCourse.getString(musicCourse.getColumnIndex(MediaStore.Audio.Media.DATA));
        	// A row whose path does not end in .mp3 is skipped.
        	if(!musicPath.endsWith(".mp3")){
        		continue;
        	}
        	musicCount++;
            String musicName = musicCourse.getString(musicCourse.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            String path = musicPath.substring(0, musicPath.lastIndexOf("/"));
            File file = new File(path, musicName);
            musicList.add(file);
        }
        musicCourse.close();
        if (musicCount > 0) {
            musicImage.setDir(context.getResources().getString(R.string.all_music));
          //如果已经扫描过外部文件
            int index = mImageFloders.indexOf(musicImage);
            if(index != -1){
                musicImage = mImageFloders.get(index);
                musicImage.setCount(musicImage.getCount() + musicCount);
                List<File> newMusicList = musicImage.getChildFileList();
                newMusicList.addAll(musicList);
                musicImage.setChildFileList(newMusicList);
                musicImage.setDir(context.getResources().getString(R.string.all_music));
                mImageFloders.set(index, musicImage);
            }else{
                musicImage.setFileType(FileType.music.getValue());
                musicImage.setCount(musicCount);
                musicImage.setChildFileList(musicList);
                musicImage.setDir(context.getResources().getString(R.string.all_music));
                mImageFloders.add(musicImage);
            }
        }
    }

    @Override
    public void scanFile(final Context context, final IScanFileListener listener) {
        // The Context is kept for the worker thread, which reads it through the scan methods.
        this.context = context;
        // Empties the directory that compressBitmap writes its shrunk copies into, so copies from
        // earlier uploads do not pile up.
        FileUtil.cleanDirectory(InternalStorageFileDirectory.image.getValue());
        // The list, the set and the selection are reset before the thread starts, so the listener
        // sees only this scan's results.
        mImageFloders.clear();
        mDirPaths.clear();
        selectFileList.clear();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The worker thread runs the scans in a fixed order: video, then audio, then
                // images. Video and music entries therefore come before the image folders in the
                // list.
                Uri videoInternalUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                Uri videoExternalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Uri audioInternalUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                Uri audioExternalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                Uri imageInternalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                Uri imageExternalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                //如果文件类型选择有限制
                if(fileLimitInfo != null && fileLimitInfo.getLimitType()!= null){
                    String fileType = fileLimitInfo.getLimitType();
                    if(UploadFileLimit.image.getValue().equals(fileType)){
                        sacanImage(imageInternalUri);
                        sacanImage(imageExternalUri);
                    }else if(UploadFileLimit.video.getValue().equals(fileType)){
                        scanVideo(videoInternalUri);
                        scanVideo(videoExternalUri);
                    }else if(UploadFileLimit.audio.getValue().equals(fileType)){
                        scanMusic(audioInternalUri);
                        scanMusic(audioExternalUri);
                    }else if(UploadFileLimit.imageAndVideo.getValue().equals(fileType)){
                        scanVideo(videoInternalUri);
                        scanVideo(videoExternalUri);
                        sacanImage(imageInternalUri);
                        sacanImage(imageExternalUri);
                    }else if(UploadFileLimit.imageAndAudio.getValue().equals(fileType)){
                        scanMusic(audioInternalUri);
                        scanMusic(audioExternalUri);
                        sacanImage(imageInternalUri);
                        sacanImage(imageExternalUri);
                    }else if(UploadFileLimit.all.getValue().equals(fileType)){
                        scanVideo(videoInternalUri);
                        scanVideo(videoExternalUri);
                        scanMusic(audioInternalUri);
                        scanMusic(audioExternalUri);
                        sacanImage(imageInternalUri);
                        sacanImage(imageExternalUri);
                    }
                }else{
                    //无限制
                    scanVideo(videoInternalUri);
                    scanVideo(videoExternalUri);
                    scanMusic(audioInternalUri);
                    scanMusic(audioExternalUri);
                    sacanImage(imageInternalUri);
                    sacanImage(imageExternalUri);
                }
                // The directory set is only needed during a scan, so it is emptied afterwards.
                mDirPaths.clear();
                // The callback runs on the worker thread, not the caller's thread.
                listener.onScanFinish(mImageFloders);
            }
        }).start();
    }

    @Override
    public void selectFile(File file) {
        if(file != null){
            if(selectFileList.contains(file)){
                selectFileList.remove(file);
            }else{
                selectFileList.add(file);
            }
        }
    }

    @Override
    public List<File> getSelectFile() {
        // Returns the live list, not a copy. Changes made by callers, and the clear performed
        // after an upload finishes, are visible on both sides.
        return selectFileList;
    }
    /**
     * Returns null for a null source. Non-image names and images already within maxSize come back
     * as the same File. Only oversized images are rewritten into the compressed-image directory.
     */
    private File compressBitmap(int maxSize,File sourceFile){
        File newImageFile = null;
        if(sourceFile != null){
            String filename = sourceFile.getName();
            if(filename.endsWith(".jpg") || filename.endsWith(".JPG") ||filename.endsWith(".png") || filename.endsWith(".jpeg")){
                float[] photoSize = BitmapUtil.getBitmapSize(sourceFile.getAbsolutePath());
                float saveWidth = 0;
                float saveHeight = 0;
                // Scale the longer side down to maxSize and keep the aspect ratio. With maxSize
                // 1280, a 4000x3000 photo is saved as 1280x960. Images within the limit take
                // neither branch and are returned unchanged.
                if(photoSize[0] >= photoSize[1] && photoSize[0] > maxSize){
                    saveWidth = maxSize;
                    saveHeight = maxSize / photoSize[0] * photoSize[1];
                }else if(photoSize[1] > photoSize[0] && photoSize[1] > maxSize){
                    saveHeight = maxSize;
                    saveWidth = maxSize / photoSize[1] * photoSize[0];
                }
                if(saveWidth != 0 && saveHeight != 0){
                    Bitmap saveBitmap = BitmapUtil.decodeBitmapOption(sourceFile.getPath(), (int)saveWidth, (int)saveHeight);
                    // The copy keeps the source's file name inside the compressed-image directory
                    // that scanFile empties.
                    newImageFile = new File(InternalStorageFileDirectory.image.getValue() + filename);
                    try {
                        FileOutputStream outputStream = new FileOutputStream(newImageFile);
                        // Every shrunk copy is written as JPEG at quality 50, even when the name
                        // ends in .png.
                        saveBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    }catch(Exception e){
                        e.printStackTrace();
                        // 压缩失败时上传原文件
                        newImageFile = sourceFile;
                    }finally{
                        saveBitmap.recycle();
                    }
                }else{
                    newImageFile = sourceFile;
                }
                
            }else{
                newImageFile = sourceFile;
            }
        }
        return newImageFile;
    }

    /**
     * Returns the result list at once, while it is still empty. Upload callbacks fill it later,
     * and completion is signalled through the listeners, not through the return value.
     */
    @Override
    public List<UploadInfo> uploadFile(final IUiListener listener) {
        final  List<UploadInfo> uploadInfoList = new ArrayList<UploadInfo>();
        final List<String> uploadFailedList = new ArrayList<String>();
        // size is captured once. The completion test compares against it, so the finish step fires
        // when the successes plus failures reach the number of files selected at the start.
        final int size = selectFileList.size();
        for(int i=0;i<size;i++){
            // Stops the loop if a callback has already cleared the selection while files are still
            // being started.
            if(selectFileList.size() == 0){
                break;
            }
            File uploadFile = selectFileList.get(i);
            // Configuration is read again for each file. A positive integer turns on shrinking to
            // that longest side, and an empty or zero value uploads the originals.
            String compressImageWidth = SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.maischool_upload_image_size);
            if(compressImageWidth != null && ! compressImageWidth.isEmpty() && Integer.valueOf(compressImageWidth) > 0){
            	uploadFile = compressBitmap(Integer.valueOf(compressImageWidth),uploadFile);
            }
            
            // A final copy of the index, for use inside the callback logs.
            final int j = i;
            AischoolHttpUtil.upload(uploadFile, new IHttpUploadCallable() {
                
                @Override
                public void onSuccess(UploadInfo uploadInfo) {
                    Logger.i("FILE UPLOAD", "sever upload file success j =" + j + " size = "+size +"  - " + (uploadInfo != null ? uploadInfo.getFilePath() : null), false);
                    // Each upload answers on its own worker thread, so the two lists and the finish step
                    // are shared: one callback at a time, or an answer is lost or counted as a failure.
                    synchronized (uploadInfoList) {
                        if(uploadInfo != null){
                            uploadInfoList.add(uploadInfo);
                        }
                        if(uploadFinishListener != null){
                            if( uploadFailedList.size() + uploadInfoList.size() == size){
                                if(listener != null){
                                    listener.uploadFinish();
                                }
                                Logger.i("FILE UPLOAD", "sever upload file finish  j="+j + uploadInfoList.size(), false);
                                uploadFinishListener.onSuccess(uploadInfoList);
                                // The selection is cleared only after both listeners have been
                                // told that the upload finished.
                                selectFileList.clear();
                            }
                        }
                    }
                }
                
                @Override
                public void onFailed(int errorCode, String msg, String filePath) {
                    // Uses the same lock as onSuccess, so the two lists are counted consistently.
                    synchronized (uploadInfoList) {
                        uploadFailedList.add(filePath);
                        Logger.i("FILE UPLOAD", "sever upload file failed" + msg + "FILEPATH:" + filePath, false);
                        if(uploadFinishListener != null){
                            if( uploadFailedList.size() + uploadInfoList.size() == size){
                                if(listener != null){
                                    listener.uploadFinish();
                                }
                                // A batch with failures still ends through onSuccess, which
                                // receives only the uploads that succeeded.
                                uploadFinishListener.onSuccess(uploadInfoList);
                                selectFileList.clear();
                            }
                        }
                    }
                }
            });
        }
        return uploadInfoList;
    }

    @Override
    public void adduploadSuccessListener(IUploadFileSuccessListner listener) {
        uploadFinishListener = listener;
        
    }

    @Override
    public void selectCancleFile(File file) {
        if(file != null && selectFileList.contains(file)){
            selectFileList.remove(file);
        }
    }
    private void setFileMaxSize(){
        // Expects entries like "jpg:5,mp4:100", which give jpg → "5" and mp4 → "100". Entries
        // without a colon are skipped, and only the first two colon parts are used.
        String value = SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.file_maxlength);
        String[] fileType = value.split(",");
        for(int i=0;i<fileType.length;i++){
            String tempSize = fileType[i];
            if(tempSize == null){
                break;
            }
            String[] fileSize = tempSize.split(":");
            if(fileSize != null && fileSize.length > 1){
                fileMaxLength.put(fileSize[0], fileSize[1]);
            }
        }
    }
    @Override
    public boolean CheckFileMaxSize(File file) {
        boolean isTooLarge = false;
        if(fileMaxLength != null && file != null){
            // The suffix is the text after the last dot and is matched case-sensitively. A name
            // without a dot is looked up as a whole. The array is empty only for names made solely
            // of dots.
            String[] tempSuffix = file.getName().split("\\.");
            if(tempSuffix.length == 0){
                isTooLarge = false;
            }else{
                String fileSuffix = tempSuffix[tempSuffix.length-1];
                if(fileSuffix != null && fileMaxLength.get(fileSuffix) != null){
                    long fileLength = file.length();
                    // The limit is given in megabytes. For example, "50" becomes 52,428,800 bytes,
                    // so a 60 MB file of 62,914,560 bytes counts as too large.
                    long maxSize = Long.valueOf(fileMaxLength.get(fileSuffix)) * 1024 * 1024;
                    if(maxSize<fileLength){
                        isTooLarge = true;
                    }
                }else{
                    isTooLarge = false;
                }
            }
        }
        return isTooLarge;
    }
    @Override
    public void setFileLimit(FileLimitInfo fileLimitInfo) {
        // Takes effect on the next scan whose worker thread reads it.
        this.fileLimitInfo = fileLimitInfo;
    }
    @Override
    public FileLimitInfo getFileLimit() {
        return fileLimitInfo;
    }


}
