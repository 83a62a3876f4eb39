/*
 * Shows a live camera preview on a SurfaceView and, on a touch, takes one picture, writes it as a
 * JPEG under plusr/tsuin_note on external storage and returns the folder, the file name and the
 * caller's SEL_PIC value as the result. The surface callback owns the camera: it opens the camera
 * when the surface is created, starts the preview once the size is known and releases the camera
 * when the surface goes away. onTouchEvent starts a capture only while myCamera is set and taking
 * is false, and mPictureListener clears taking and saves the data. A failed save shows a dialog
 * and keeps the screen open, so the user can touch again.
 */
package jp.lornelio.tsuin_note;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;

//このクラスでカメラのプレビュー（サーフェイスビュー）を表示し、サーフェイスビューをタッチすると写真を取る。
//生成された画像ファイルを外部ストレージのplusr/tsuin_noteフォルダに保存。
public class CameraActivity extends Activity {
    /**
     * Holds the SEL_PIC extra from the caller, which is returned unchanged in the result Intent;
     * it stays empty when the Intent carries no extras.
     */
    String selPic="";

    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // 呼び出し元から渡されたパラメータを記録
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selPic = extras.getString("SEL_PIC");
        }

        // トーストで「画面をタッチすると撮影します」と表示
        Toast.makeText(this, "画面をタッチすると撮影します", Toast.LENGTH_LONG).show();

        // サーフェイスビューとホルダーをセット
        mySurfaceView = (SurfaceView)findViewById(R.id.surface_view);
        SurfaceHolder holder = mySurfaceView.getHolder();

        // ホルダーにコールバックを登録
        holder.addCallback(mSurfaceListener);

        // プッシュバッファを指定
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if(action==MotionEvent.ACTION_DOWN){

            // Touches before surfaceCreated or after surfaceDestroyed are ignored, because
            // myCamera is null then.
            // A touch while a capture is under way takes no second picture.
            if(myCamera!=null && !taking){
                taking = true;
                // 呼び出し。３つのコールバックを渡す
                myCamera.takePicture(mShutterListener, null, mPictureListener);

            }
        }
        // Every touch event is consumed whatever its action, so the capture starts on the down
        // event and later move and up events do nothing.
        return true;
    }

    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; onTouchEvent and surfaceChanged
     * use it within that span.
     */
    private Camera myCamera;
    /**
     * Set when a capture is requested and cleared in onPictureTaken, so no second takePicture call
     * is made while one is in progress.
     */
    private boolean taking = false;
    private SurfaceView mySurfaceView;

    // サーフェイスビューのコールバック
    private SurfaceHolder.Callback mSurfaceListener =
            new SurfaceHolder.Callback(){
                // SurfaceViewの準備が出来たとき
                public void surfaceCreated(SurfaceHolder holder) {
                    // カメラを開く
                    myCamera = Camera.open();

                    // If the preview display cannot be set, the error is only printed; the camera
                    // stays open and surfaceChanged still starts the preview.
                    try {
                        myCamera.setPreviewDisplay(holder);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // SurfaceViewの利用が終わった時点。
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // カメラのリリース
                    myCamera.release();
                    // Clearing the field after release makes onTouchEvent ignore later touches
                    // instead of calling a released camera.
                    myCamera = null;
                }

                // SurfaceViewが未定義だったり（初回生成時）、変更点があった場合に呼び出し
                public void surfaceChanged(SurfaceHolder holder,
                                           int format, int width, int height) {

                    // プレビューサイズの縦横比に合わせてサーフェイスビューのサイズを調整
                    Camera.Parameters params = myCamera.getParameters();
                    // surfaceChanged runs at least once after surfaceCreated, so the preview is
                    // started here, once the camera is open and the surface size is known.
                    ViewGroup.LayoutParams lp = mySurfaceView.getLayoutParams();
                    int previewWidth  = params.getPreviewSize().width;
                    int previewHeight = params.getPreviewSize().height;

                    if ( previewHeight/previewWidth > height/width ) {
                        lp.width = width;
                        lp.height = width*previewHeight/previewWidth;
                    }else{
                        lp.width = height*previewWidth/previewHeight;
                        lp.height = height;
                    }
                    // The parameters are written back as read, without changes, before the preview
                    // is started.
                    mySurfaceView.setLayoutParams(lp);

                    // カメラの設定を更新
                    myCamera.setParameters(params);

                    // プレビューの開始
                    myCamera.startPreview();
                }
            };

    // シャッターのタイミングで呼び出される。何もしないです。
    private Camera.ShutterCallback mShutterListener =
            new Camera.ShutterCallback(){
                public void onShutter(){
                }
            };

    // 写真データができたときに呼び出される。
    private Camera.PictureCallback mPictureListener =
            new Camera.PictureCallback() {
                // Android stops the preview once a picture is taken, so the preview is restarted
                // first; clearing taking then lets the next touch capture again, even when data is
                // null or the save fails.
                public void onPictureTaken(byte[] data, Camera camera) {
                    // プレビュー再開
                    camera.startPreview();
                    taking = false;

                    // With null data nothing is saved, no result is set and the screen stays open.
                    if (data != null) {
                        // フォルダ名
                        String folder_path ="";
                        // ファイル名
                        String file_name = "";
                        // 保存する
                        try {
                            File sdcard = Environment.getExternalStorageDirectory();
                            // mkdir creates only one level, so plusr must be made before
                            // tsuin_note; a false return for an existing folder is ignored. When
                            // storage is missing or read-only the folders are skipped and the
                            // write below fails into the catch.
                            if (sdcard.exists() && sdcard.canWrite()) {
                                // plusrディレクトリ
                                File plusrDirectory = new File(sdcard.getAbsolutePath() + "/plusr");
                                plusrDirectory.mkdir();

                                // tsuin_noteディレクトリ
                                File appDirectory = new File(sdcard.getAbsolutePath() + "/plusr/tsuin_note");
                                appDirectory.mkdir();
                            }

                            folder_path = sdcard.getAbsolutePath() + "/plusr/tsuin_note/";
                            File save_dir = new File(folder_path);

                            // The name is the current time in milliseconds followed by .jpg;
                            // try-with-resources closes the stream even when write throws.
                            file_name =  System.currentTimeMillis() + ".jpg";
                            try (FileOutputStream fos = new FileOutputStream(new File(save_dir, file_name))) {
                                fos.write(data);
                            }


                            Intent i = new Intent();
                            i.putExtra("FOLDER_PATH", folder_path);
                            i.putExtra("FILE_NAME", file_name);
                            i.putExtra("SEL_PIC", selPic);

                            // folder_path ends with a slash, so folder_path + file_name gives the
                            // full path of the saved picture.
                            setResult(RESULT_OK, i);
                            finish();
                        } catch (Exception e) {
                            // Any failure in creating the stream or writing lands here; the
                            // activity stays open and no result is set.
                            new AlertDialog.Builder(CameraActivity.this, R.style.MyDialogTheme)

                                    .setMessage("撮影した画像の保存に失敗しました")
                                    .setPositiveButton("OK", null)
                                    .show();
                        }
                    }
                }
            };
}
