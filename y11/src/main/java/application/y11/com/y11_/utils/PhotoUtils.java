/*
 * Runs a two-step pick-then-crop flow through the host Activity. getPhoto2AlbumCrop opens the
 * gallery, and the Activity must pass its onActivityResult arguments to onResult. onResult starts
 * a square crop on the chosen image, and later reports the cropped file's Uri or a failure message
 * to CameraResult. cropUri carries the crop target between the two steps.
 */
package application.y11.com.y11_.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 从相册选一张图片并裁剪，通过 CameraResult 交回裁剪后图片的 Uri
 */
public class PhotoUtils {
    /**
     * Request codes that tell the two results apart in onResult; any other code is ignored there.
     */
    private static final int REQUEST_ALBUM = 2001;
    private static final int REQUEST_CROP = 2002;
    private Activity activity;
    private CameraResult cameraResult;
    private Uri cropUri;

    public interface CameraResult {
        void onSuccess(Uri path);

        void onFail(String message);
    }

    public PhotoUtils(Activity activity, CameraResult cameraResult) {
        this.activity = activity;
        this.cameraResult = cameraResult;
    }

    /**
     * 打开相册，选好后裁剪
     */
    public void getPhoto2AlbumCrop() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ALBUM) {
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                cameraResult.onFail("没有选择图片");
                return;
            }
            // A timestamped file in the app's external cache, so each crop writes to a new file.
            cropUri = Uri.fromFile(new File(activity.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(data.getData(), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            activity.startActivityForResult(intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            // Any result that is not OK, including a cancelled crop, is reported as a failure.
            if (resultCode == Activity.RESULT_OK) {
                cameraResult.onSuccess(cropUri);
            } else {
                cameraResult.onFail("图片裁剪失败");
            }
        }
    }
}
