/*
 * Edits one commuting-fare entry: an amount in yen, a transport type chosen from six, start and
 * end route text, and an optional photo held as a content URI. The entry arrives in intent extras
 * and is changed through dialogs. The top-bar back button or the delete button sends it back with
 * setResult. Photos come from the camera, written into a MediaStore row inserted first, or from
 * the system picker, and are shown downscaled and rotated to match their EXIF orientation. The
 * shared AppData.DRAWING and DRAWING_Email flags are set before every in-app departure, and onStop
 * and onRestart read them to decide whether to open the password screen.
 */
package jp.lornelio.tsuin_note;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fenvelin.library.core.PRAnalytics;

import core.AppData;
import core.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RootActivity extends Activity {
	/**
	 * Request codes that onActivityResult switches on to tell a camera result from a picker
	 * result.
	 */
	private static final int IMAGE_CAPTURE1 = 10001;
	private static final int GALLERY_INTENT = 10003;
    private String PUSH_FLAG;
    EditText edt_fare, edt_trans, edt_start, edt_finish;
    Button pic_regist, pic_delete;
    ImageView fare_pic;
    /**
     * fare -1 means no fare entered. trans indexes trans_list (0 to 5). checkedTrans holds the
     * tapped choice until OK is pressed.
     */
    int fare = -1, trans = -1, checkedTrans = 0, id = 0;
    /**
     * Route ends as sent back to the caller; they start as received, and once edited, empty input
     * is stored as "--", not "".
     */
    String root_start = "", root_finish = "", fare_image_path = "";
    Button delete_button;
    LinearLayout delete_lay;
    
    /**
     * Fills the screen from the extras when there are any; without extras every field keeps its
     * default and the layout's own text stays. Bundle.getInt gives 0 for a missing key, so a
     * missing intent_fare shows "0 円" rather than no fare.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        IncludeTopBar();
        findViews();

		Bundle extras = getIntent().getExtras();
		if (extras != null){
	        fare = extras.getInt("intent_fare");
	        trans = extras.getInt("intent_trans");
	        root_start = extras.getString("intent_start");
	        root_finish = extras.getString("intent_finish");
	        fare_image_path = extras.getString("intent_path");
	        id = extras.getInt("intent_id");
	        System.out.println("id" + id);
	        // The fare is shown as the number, a space and 円, for example "450 円"; moneyDialog
	        // splits on that space to get the number back.
	        if(fare != -1){
	        	edt_fare.setText(String.valueOf(fare)+" 円");
	        }
	        // The range check keeps the lookup inside the six entries of trans_list, so -1 or any
	        // other value leaves the layout's text.
	        if(trans>=0 && trans<=5){
	    		edt_trans.setText(trans_list[trans]);
	        }
	        // An empty route end is shown as "--", which rootDialog treats as no text when it
	        // opens.
	        if(root_start.equals("")){
	        	edt_start.setText("--");
	        }else{
	        	edt_start.setText(root_start);
	        }
	        if(root_finish.equals("")){
	        	edt_finish.setText("--");
	        }else{
	        	edt_finish.setText(root_finish);
	        }
	        // When permission is already held, checkPermission shows the picture itself; otherwise
	        // it asks, and onRequestPermissionsResult loads the picture once the user grants it.
	        // The next three lines show the picture whatever the permission state.
	        if(fare_image_path != null && !(fare_image_path.equals(""))){
	        	checkPermission(REQUEST_READ_PERMISSION);
				mImageUri = Uri.parse(fare_image_path);
				fare_pic.setTag(mImageUri.toString());
				setImageView();
	        }
		}        

        
		// Records a view of this screen in analytics under the string resource name.
		PRAnalytics.getInstance().log(getString(R.string.analytics_root));
    }
    
    
    /**
     * Binds the views, then calls clickViews, which must come after because its listeners use
     * these fields.
     */
    private void findViews() {
    	edt_fare = (EditText) findViewById(R.id.edit_fare);
    	edt_trans = (EditText) findViewById(R.id.edit_trans);
    	edt_start = (EditText) findViewById(R.id.edit_start);
    	edt_finish = (EditText) findViewById(R.id.edit_finish);

    	pic_regist = (Button) findViewById(R.id.pic_regist);
    	pic_delete = (Button) findViewById(R.id.pic_delete);
    	fare_pic = (ImageView) findViewById(R.id.fare_pic);
    	
    	delete_button = (Button) findViewById(R.id.delete_button);

    	clickViews();
    }
    
    private void clickViews(){

		edt_fare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moneyDialog();
			}
		});

		edt_trans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fareListDialog();
			}
		});

		edt_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootDialog(0);
			}
		});

		edt_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootDialog(1);
			}
		});

		pic_regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From Android M on, the storage permission is checked first; checkPermission
				// opens pictureDialog right away if permission is granted, or after the user
				// grants it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					checkPermission(REQUEST_WRITE_PERMISSION);
				} else {
					pictureDialog();
				}
			}
		});

		pic_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePictureDialog();
			}
		});

		fare_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the picture URI string while a picture is shown and is null after
				// a delete, so tapping the empty frame does nothing.
				if(fare_pic.getTag() != null){
					picToGallery(fare_pic);
				}
			}
		});


		// Sends the entry back like the top-bar button but with intent_fare forced to -1, the
		// value used everywhere here for no fare. DRAWING is set before finish so the exit counts
		// as in-app navigation.
		delete_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				System.out.println("fare" + fare);
				System.out.println("trans" + trans);
				System.out.println("start" + root_start);
				System.out.println("finish" + root_finish);
				System.out.println("dbid" + id);
				System.out.println("path" + fare_image_path);
				intent.putExtra("intent_fare", -1);
				intent.putExtra("intent_trans", trans);
				intent.putExtra("intent_start", root_start);
				intent.putExtra("intent_finish", root_finish);
				intent.putExtra("intent_id", id);
				intent.putExtra("intent_path", fare_image_path);
				setResult(RESULT_OK, intent);
				AppData.DRAWING = true;
				finish();
			}
		});

    }
    
	/**
	 * Setting DRAWING here marks the return from the camera or picker as in-app navigation.
	 * Results other than RESULT_OK, such as a cancelled camera, change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		System.out.println("onActivityResult");
		AppData.DRAWING = true;

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// takePicture stored the camera's output URI in mImageUri before the launch, and
				// the camera writes into that row, so the same URI is shown and recorded. If the
				// activity was recreated, the URI survives through onSaveInstanceState and
				// onRestoreInstanceState.
				case IMAGE_CAPTURE1:
						setImageView();
						fare_pic.setTag(mImageUri.toString());
						fare_image_path = String.valueOf(mImageUri);
					break;
				case GALLERY_INTENT:
						mImageUri = intent.getData();
						if (mImageUri == null) {
							//uriが取得できない場合の処理
							String action = intent.getAction();
							if (action != null) {
								if (action.indexOf("content://") > -1) {
									mImageUri = Uri.parse(action);
								}
							}
						}
						if (mImageUri != null) {
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								// uriを継続して読み込めるように設定をする（Android4.4以降の対応）
								final int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION);
								// Only the read grant is kept from the result flags, and making it
								// persistable lets the stored URI string be opened again after
								// this activity ends, as onCreate does on a later visit.
								getContentResolver().takePersistableUriPermission(intent.getData(), takeFlags);
							}

							Logger.trace("imageUri" + mImageUri);
							setImageView();
							fare_pic.setTag(mImageUri.toString());
							fare_image_path = String.valueOf(mImageUri);
							// getPath(Uri) looks up the MediaStore file-path column; the result is
							// only traced.
							Logger.trace("imagePath" + getPath(mImageUri));
						}
					break;
			}
		}
	}
	
    /**
     * Inflates the shared top bar into include_layout, sets the title, and turns its left button
     * into the back action that returns the entry.
     */
    private void IncludeTopBar(){
  	  LinearLayout include_layout = (LinearLayout)findViewById(R.id.include_layout);	  
  	  LinearLayout include_view = (LinearLayout)((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_upbar_left_button, null);
  	  //テキスト変更
  	  ((TextView) include_view.findViewById(R.id.TextCENTER)).setText("交通費");
  	  //ボタン変更
  	  Button button = (Button)include_view.findViewById(R.id.ButtonLEFT);
  	  button.setText("戻る");
  	  button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no fare, the activity finishes without calling setResult, so the caller
				// receives RESULT_CANCELED and no extras.
				if(fare == -1){
					Toast.makeText(RootActivity.this, "交通費が入力されていません。", Toast.LENGTH_SHORT).show();
					AppData.DRAWING = true;
					finish();			
				}else{
					Intent intent = new Intent();
					System.out.println("fare" + fare);
					System.out.println("trans" + trans);
					System.out.println("start" + root_start);
					System.out.println("finish" + root_finish);
					System.out.println("dbid" + id);
					System.out.println("path" + fare_image_path);
					// Sends every field back, including the unchanged id and the current picture
					// path, with RESULT_OK.
					intent.putExtra("intent_fare", fare);
					intent.putExtra("intent_trans", trans);
					intent.putExtra("intent_start", root_start);
					intent.putExtra("intent_finish", root_finish);
					intent.putExtra("intent_id", id);
					intent.putExtra("intent_path", fare_image_path);
					setResult(RESULT_OK, intent);
					AppData.DRAWING = true;
					finish();
				}
			}
		});
  	  include_layout.addView(include_view);
    }

    /**
     * The nine-digit limit keeps the value at most 999,999,999, below the int maximum, and the
     * number input type allows digits only, so parseInt cannot overflow here.
     */
    private void moneyDialog() {
		final EditText editView = new EditText(RootActivity.this);
		editView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9)});
		editView.setInputType(InputType.TYPE_CLASS_NUMBER);

		// The shown text is "<number> 円" or "--- 円"; for "450 円" the space is at index 3 and
		// substring gives "450".
		int space = edt_fare.getText().toString().indexOf(" ");
		String fare_str = edt_fare.getText().toString().substring(0, space);
		// The "---" placeholder is not copied into the input, so the user starts from an empty
		// field.
		if(!(fare_str.equals("---"))){
			editView.setText(fare_str);
		}
		
		new AlertDialog.Builder(RootActivity.this, R.style.MyDialogTheme)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle("交通費を入力してください")
		.setView(editView)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String fare_text = editView.getText().toString();
				// Confirming an empty field resets the fare to -1 and shows "--- 円", which the
				// back button then treats as no fare.
				if(fare_text.equals("")){
					fare_text = "---";	
					fare = -1;
				}else{
					fare = Integer.parseInt(fare_text);
				}
				edt_fare.setText(fare_text+" 円");
			}
		})
		.setNegativeButton("キャンセル",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		})
		.show();
	}
    
    /**
     * routeEnd 0 edits the start; any other value edits the finish.
     */
    private void rootDialog(final int routeEnd) {
		final EditText editView = new EditText(RootActivity.this);
		editView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
		String current;
		if(routeEnd == 0){
			current = edt_start.getText().toString();
		}else{
			current = edt_finish.getText().toString();
		}
		// The "--" placeholder is left out of the input so it is not edited as text.
		if(!(current.equals("--"))){
			editView.setText(current);
		}
		
		new AlertDialog.Builder(RootActivity.this, R.style.MyDialogTheme)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle("ルートを入力してください")
		.setView(editView)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String text = editView.getText().toString();
				// Empty input is stored as "--" in both the view and the field, so the caller
				// receives "--" for a cleared route end.
				if(text.equals("")){
					text = "--";
				}

				if(routeEnd == 0){
					edt_start.setText(text);
					root_start = text;
				}else{
					edt_finish.setText(text);
					root_finish = text;
				}
			}
		})
		.setNegativeButton("キャンセル",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		})
		.show();
	}

	/**
	 * Six transport names; their indices 0 to 5 are the values stored in trans and checked in
	 * onCreate.
	 */
	final String[] trans_list = { "電車", "バス", "タクシー", "船","飛行機", "車" };
	
	private void fareListDialog(){
		// trans is the pre-checked item, and -1 leaves none checked. Pressing OK without tapping
		// keeps the pre-checked item, or takes the first when none is checked.
		checkedTrans = Math.max(trans, 0);
		// Passing trans as the checked item shows the current choice marked when the dialog opens.
		new AlertDialog.Builder(RootActivity.this, R.style.MyDialogTheme)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("交通手段を選択してください")
		.setSingleChoiceItems(trans_list, trans,
			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkedTrans = which;
			}
		}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the OK button commits checkedTrans to trans; a cancel leaves the earlier
				// choice.
				edt_trans.setText(trans_list[checkedTrans]);
				edt_trans.setTag(checkedTrans);
				trans = checkedTrans;
			}
		}).setNegativeButton("キャンセル",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}
	

	/**
	 * Item 0 starts the camera and item 1 the picker; the third item, cancel, falls through to
	 * default and does nothing.
	 */
	private void pictureDialog(){
		final String[] items = {"写真を撮る", "写真を選ぶ", "キャンセル"};
		AlertDialog dialog = new AlertDialog.Builder(RootActivity.this, R.style.MyDialogTheme)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle("写真メニュー")
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					takePicture();
					break;
				case 1:
					useGallery();
					break;
				default:
					break;
				}
			}
		}).create();
		dialog.show();
	}

	public void deletePictureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(RootActivity.this, R.style.MyDialogTheme);
    	builder.setTitle("写真を削除します");
    	builder.setMessage("登録されている写真を削除しますか？\n※写真データは削除されません。");

    	builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog,int which){
				// Only the references are cleared; the image file and its MediaStore row stay, as
				// the message says. With all three URI holders cleared, a later save and restore
				// also shows the default picture.
				fare_pic.setImageDrawable(null);
				fare_pic.setImageResource(R.drawable.picture_default);
				fare_pic.setTag(null);
				fare_image_path = "";
				fareImageUri = null;
				mImageUri = null;
	    	}
	    });

    	builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int which){
    			//Itemを選択してない時
    		}
    	});

    	builder.setCancelable(true);
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Both the down and the up events of the back key set the flag, so leaving with back
	    // counts as in-app navigation, like the top-bar button.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			  AppData.DRAWING = true;
		}
	    return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
        System.out.println("onRestart");        
        // DRAWING false means the last onStop was not preceded by an in-app step, for example
        // after Home, so the password screen is opened. For a camera trip, takePicture sets both
        // flags, onStop uses up DRAWING_Email and leaves DRAWING true, so no password is asked
        // here. The flag is then cleared for the next cycle.
        if (!(AppData.DRAWING)) {
			System.out.println("パスワード画面へ");
            startActivity(new Intent(this, SettingPasswordActivity.class));
        }

        AppData.DRAWING = false;
    }
	  	  
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Clearing the flag here means the next onRestart shows the password screen unless some
		// step sets it true again in between. The camera, the gallery and the viewer set
		// DRAWING_Email, which keeps DRAWING through this one stop.
		if(AppData.DRAWING_Email){
			AppData.DRAWING_Email = false;
		}else{
			AppData.DRAWING = false;
		}
	}
	
	/**
	 * The MediaStore row is created before the launch and passed as EXTRA_OUTPUT, so the camera
	 * writes the full-size image there and the result intent carries no image.
	 */
	private void takePicture() {
		mImageUri = getPhotoUri();
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		AppData.DRAWING = true;
		AppData.DRAWING_Email = true;
		startActivityForResult(intent, IMAGE_CAPTURE1);
	}

	/**
	 * The file name is the current time as yyyyMMdd_HHmmss plus ".jpg", so two shots in the same
	 * second get the same name. The row records that path under getDirPath and the time taken; the
	 * size is added only if such a file already exists.
	 */
	private Uri getPhotoUri() {
		long currentTimeMillis = System.currentTimeMillis();
		Date today = new Date(currentTimeMillis);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String title = sdf.format(today);
		String strDirPath = getDirPath();
		String fileName = title + ".jpg";
		String filePath = strDirPath + "/" + fileName;
		File file = new File(filePath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.DATA, filePath);
		values.put(MediaStore.Images.Media.DATE_TAKEN, currentTimeMillis);
		if (file.exists()) {
			values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
		}
		ContentResolver resolver = getContentResolver();
		return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Returns a plusr/tsuin_note folder under the external storage root, creating it when needed,
	 * or an empty string when the root or the folder cannot be written.
	 */
	private String getDirPath() {
		String dirPath = "";
		File imageDir = null;
		File extStorageDir = Environment.getExternalStorageDirectory();
		if (extStorageDir.canWrite()) {
			imageDir = new File(extStorageDir.getPath() + "/plusr/tsuin_note");
		}

		if (imageDir != null) {
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			if (imageDir.canWrite()) {
				dirPath = imageDir.getPath();
			}
		}
		return dirPath;
	}
	
	
	/**
	 * Saving mImageUri lets a camera result still find its output row after the activity is
	 * recreated while the camera is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	 	super.onSaveInstanceState(outState);
	 	outState.putParcelable(KEY_IMAGE_URI, mImageUri);
	 	outState.putParcelable(FARE_IMAGE_URI, fareImageUri);
	 	// The entries made here, which onCreate would otherwise take back from the extras.
	 	outState.putInt("intent_fare", fare);
	 	outState.putInt("intent_trans", trans);
	 	outState.putString("intent_start", root_start);
	 	outState.putString("intent_finish", root_finish);
	 	outState.putString("intent_path", fare_image_path);
	}
	/**
	 * Keys for the two URIs in the saved state.
	 */
	private static final String KEY_IMAGE_URI = "KEY_IMAGE_URI";
	private static final String FARE_IMAGE_URI = "FARE_IMAGE_URI";
	/**
	 * URI of the picture last shown by setImageView; it is cleared on delete and carried through
	 * the saved state.
	 */
	private Uri fareImageUri = null;
	//ライフサイクル
	//OSによってStartする画面が終了してしまう場合があるようです。
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	 	// Runs after onCreate, so these saved values override the ones onCreate took from the
	 	// extras.
	 	super.onRestoreInstanceState(savedInstanceState);
	 	Logger.trace("RestoreInstanceState");
	 	mImageUri = (Uri)savedInstanceState.get(KEY_IMAGE_URI);
	 	fareImageUri = (Uri)savedInstanceState.get(FARE_IMAGE_URI);
	 	fare = savedInstanceState.getInt("intent_fare");
	 	trans = savedInstanceState.getInt("intent_trans");
	 	root_start = savedInstanceState.getString("intent_start");
	 	root_finish = savedInstanceState.getString("intent_finish");
	 	fare_image_path = savedInstanceState.getString("intent_path");
		// A held URI means a picture was shown or a camera shot was pending, so the picture is
		// drawn again from it.
		if (mImageUri != null) {
			setImageViewCamera(mImageUri);
		} else if (TextUtils.isEmpty(fare_image_path)) {
			// The picture was taken off before, so the one that onCreate showed goes again.
			fare_pic.setImageResource(R.drawable.picture_default);
			// Clearing the tag makes the default picture ignore taps again.
			fare_pic.setTag(null);
		}
	}
	
	//グローバル変数
	private Uri mImageUri;
	/**
	 * Only traced; set from getPath(Context, Uri), which is the URI string.
	 */
	private String image;

	/**
	 * Decodes mImageUri, the current picture URI, into a small rotated preview and records it as
	 * the current picture. mImageUri is set by takePicture, by a picker result, or from the stored
	 * path, and it is null after a delete.
	 */
	private void setImageView() {
		if (mImageUri != null) {
			image = getPath(this, mImageUri);
			Logger.trace("uri1" + mImageUri);
			Logger.trace("string1" + image);
			
			Bitmap resized_bmp = null;
            try{
                ContentResolver cr = getContentResolver();
                InputStream in = cr.openInputStream(mImageUri);
           
                    // The first pass reads only the size; the stream has to be opened again
                    // because that pass used it up.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    in =cr.openInputStream(mImageUri);
                           
                    // The +1 keeps the factor at least 1 for small images. For a 4000x3000 photo,
                    // max(4000/320+1, 3000/240+1) = 13, which the decoder rounds down to the power
                    // of two 8, giving 500x375.
                    options.inSampleSize = Math.max(options.outWidth / 320 + 1, options.outHeight / 240 + 1);
                    options.inJustDecodeBounds = false;
                    Bitmap decoded = BitmapFactory.decodeStream(in, null, options);

                    // The EXIF rotation in degrees is applied with a matrix; createBitmap with
                    // filtering makes an upright copy.
                    int orientation=GetImageOrientation(mImageUri);
                    Matrix mat=new Matrix();
                    mat.postRotate(orientation);
                    resized_bmp = Bitmap.createBitmap(decoded,0,0,decoded.getWidth(),decoded.getHeight(),mat,true);
                    in.close();
            }catch(Exception e){
                Logger.trace("exception");
            }
            ImageView imageView = (ImageView) findViewById(R.id.fare_pic);
			// The URI is recorded as the current picture even when decoding failed, so it is still
			// returned to the caller.
			fare_pic.setTag(mImageUri.toString());
			fare_image_path = mImageUri.toString();
			fareImageUri = mImageUri;
			imageView.setImageBitmap(resized_bmp);
			// Sets the same listener that clickViews set, so a tap opens the picture only while
			// the tag is set.
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//写真があるときのみ呼ぶ
					if(fare_pic.getTag() != null){
						picToGallery(fare_pic);
					}
				}
			});
		}else{ // 非対応機種の場合
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle("非対応機種です。");
	    	builder.setMessage("大変申し訳ありません。\n今お使いの機種ではギャラリーから選択が非対応となっております。");
	    	builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog,int which){
	    		//Itemを選択してない時
	    		}
	    	});
	    	builder.create().show();
		}
	}

	/**
	 * Same decode as setImageView, starting from a URI string; the string itself becomes the tag
	 * and the stored path.
	 */
	private void setImageView(String path) {
		Uri uri = Uri.parse(path);
		mImageUri = uri;		
		Logger.trace("string2" + path);
		Logger.trace("uri2" + mImageUri);
		Bitmap resized_bmp = null;
        try{
            ContentResolver cr = getContentResolver();
            InputStream in = cr.openInputStream(uri);
       
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                in =cr.openInputStream(mImageUri);
                       
                options.inSampleSize = Math.max(options.outWidth / 320 + 1, options.outHeight / 240 + 1);
                options.inJustDecodeBounds = false;
                Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
               
                int orientation=GetImageOrientation(uri);
                Matrix mat=new Matrix();
                mat.postRotate(orientation);
                resized_bmp = Bitmap.createBitmap(decoded,0,0,decoded.getWidth(),decoded.getHeight(),mat,true);
                in.close();
        }catch(Exception e){
                Logger.trace("exception");
        }
	    ImageView imageView = (ImageView) findViewById(R.id.fare_pic);
		fare_pic.setTag(path);
		fare_image_path = path;
		fareImageUri = mImageUri;
		imageView.setImageBitmap(resized_bmp);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			//写真があるときのみ呼ぶ
				if(fare_pic.getTag() != null){
					picToGallery(fare_pic);
				}
			}
		});
	}

	/**
	 * Same decode as setImageView, used when restoring; it sets the tag and path but leaves
	 * mImageUri and fareImageUri as they are.
	 */
	private void setImageViewCamera(Uri imageUri){
		Bitmap resized_bmp = null;
        try{
                ContentResolver cr = getContentResolver();
                InputStream in = cr.openInputStream(imageUri);
           
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                in =cr.openInputStream(imageUri);
                       
                options.inSampleSize = Math.max(options.outWidth / 320 + 1, options.outHeight / 240 + 1);
                options.inJustDecodeBounds = false;
                Bitmap decoded = BitmapFactory.decodeStream(in, null, options);

                int orientation=GetImageOrientation(imageUri);
                Matrix mat=new Matrix();
                mat.postRotate(orientation);
                resized_bmp = Bitmap.createBitmap(decoded,0,0,decoded.getWidth(),decoded.getHeight(),mat,true);
                in.close();
        }catch(Exception e){
                Logger.trace("exception");
        }
		
        ImageView imageView = (ImageView) findViewById(R.id.fare_pic);
		fare_pic.setTag(imageUri.toString());
		fare_image_path = imageUri.toString();
		imageView.setImageBitmap(resized_bmp);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			//写真があるときのみ呼ぶ
				if(fare_pic.getTag() != null){
					picToGallery(fare_pic);
				}
			}
		});
	}
	
	/**
	 * Returns the clockwise rotation in degrees (0, 90, 180 or 270) that turns the stored image
	 * upright, read from the EXIF data of the file that backs the URI.
	 */
	private int GetImageOrientation(Uri uri){
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		cursor.moveToFirst();
		String filePath = cursor.getString(0);
		cursor.close();
		// Picker URIs may have no file-path column. Their document id has the form type:number,
		// and the part after the colon is the MediaStore _ID that finds the file path.
		if(filePath == null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			String[] column = {MediaStore.Images.Media.DATA};
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, MediaStore.Images.Media._ID + "=?", new String[]{id}, null);
			int columnIndex = cursor.getColumnIndex(column[0]);
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();
		}

		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int orientation;
		// When the tag is absent, ORIENTATION_NORMAL is returned, which maps to 0.
		orientation=exifInterface == null ? ExifInterface.ORIENTATION_NORMAL : exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
		// Only the three pure rotations map to degrees; flipped, transposed, normal and unknown
		// orientations all give 0.
		switch(orientation){
			case ExifInterface.ORIENTATION_ROTATE_90:
				orientation=90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				orientation=180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				orientation=270;
				break;
			default:
				orientation=0;
				return orientation;
		}
		return orientation;
	}
	
	/**
	 * Before KitKat ACTION_PICK is used; after it, ACTION_OPEN_DOCUMENT is used so that
	 * onActivityResult can keep a persistable read grant. Both flags are set so the return does
	 * not trigger the password screen.
	 */
	private void useGallery() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_PICK);
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		}
		intent.setType("image/*");
		AppData.DRAWING = true;
		AppData.DRAWING_Email = true;
		startActivityForResult(intent, GALLERY_INTENT);
	}
	
	/**
	 * Returns the URI's string form; the context is not used.
	 */
	public static String getPath(Context context, Uri uri) {
		return uri.toString();
	}
	
	/**
	 * Reads the MediaStore file-path column of the first row for the URI; it is called only for
	 * trace output.
	 */
	public String getPath(Uri uri) {          
		// uri = content://media/.....
		android.database.Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);    
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);       
		cursor.moveToFirst();   
		return cursor.getString(column_index);    
		}
	
    private Bitmap resizeBitmap(String imageString) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageString, opts);
        opts.inSampleSize = Math.max(opts.outWidth / display.getWidth(), opts.outHeight / display.getHeight());
        opts.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imageString, opts);
	}

	/**
	 * 写真を携帯のギャラリーに渡す処理 <proccess> 写真データを読み取り先に方に渡す <pram> なし </pram>
	 * <return> なし </return>
	 */
	private void picToGallery(ImageView view) {

		// The tag holds the URI string set when the picture was shown. The external viewer gets a
		// read grant for it, and both flags are set so coming back skips the password screen.
		Uri uri = Uri.parse((String)view.getTag());
		if(uri != null){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "image/*");
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
			AppData.DRAWING = true;
			AppData.DRAWING_Email = true;
			startActivity(intent);
		}
	}

	/**
	 * ギャラリーのセキュリティのリクエストコード
	 */
	private static final int REQUEST_READ_PERMISSION = 1001;
	/**
	 * Both codes ask for the same storage permission; the code only chooses what happens once it
	 * is granted. READ reloads the stored picture, and WRITE opens the photo menu.
	 */
	private static final int REQUEST_WRITE_PERMISSION = 1002;

	//セキュリティチェック
	@RequiresApi(api = Build.VERSION_CODES.M)
	private void checkPermission(int operationCode) {
		// 既に許可している
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// With permission already held, the action runs at once; otherwise the request is made
			// and the action continues in onRequestPermissionsResult.
			if (operationCode == REQUEST_READ_PERMISSION) {
				mImageUri = Uri.parse(fare_image_path);
				fare_pic.setTag(mImageUri.toString());
				setImageView();
			} else {
				pictureDialog();
			}
		} else {
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, operationCode);
		}
	}

	//セキュリティチェック　許可の有無確認
	@Override
	public void onRequestPermissionsResult(int operationCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// An empty result array, as when the request is interrupted, does nothing; a denial shows
		// a toast and skips the action.
		switch (operationCode) {
			case REQUEST_WRITE_PERMISSION:
			case REQUEST_READ_PERMISSION:
				if (grantResults.length > 0) {
					// 許可されたら
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (operationCode == REQUEST_READ_PERMISSION) {
							mImageUri = Uri.parse(fare_image_path);
							fare_pic.setTag(mImageUri.toString());
							setImageView();
						} else {
							pictureDialog();
						}
						// 拒否されたら
					} else {
						Toast.makeText(this, getString(R.string.permission_error_storage), Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

}
