/*
 * Hosts a PRWebView under its own title bar and back button, with a full-screen progress overlay
 * laid over the content. onCreate reads URL, data, theme, font, title and optional ad parameters
 * from the Intent and starts loading. Web view callbacks drive the overlay: page start switches it
 * to a loading state and may start an embedded ad, page finish switches it to a completed state,
 * and complete(true) makes it visible. Back presses go through back(), which closes the overlay
 * first, then steps back in web history, then finishes.
 */
package com.fenvelin.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvelin.library.R;
import com.fenvelin.library.models.EmbeddedParam;
import com.fenvelin.library.util.Util;
import com.fenvelin.library.view.PREmbeddedAdvertisementView;
import com.fenvelin.library.view.PRWebView;

public class PRWebActivity extends Activity implements PRWebView.Listener, PREmbeddedAdvertisementView.AdClickListener, PREmbeddedAdvertisementView.AdLoadListener {

    public static final String INTENT_URL = "url";
    public static final String INTENT_DATA = "data";
    public static final String INTENT_THEME = "theme";
    public static final String INTENT_FONT = "font";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_EMBEDDED = "embedded";


    protected PRWebView webView = null;

    protected View ProgressDialog = null;

    protected String title = "";

    private TextView titleView = null;


    /**
     * Ad parameters from the Intent; when absent, no embedded ad is shown.
     */
    EmbeddedParam param;

    protected PREmbeddedAdvertisementView embeddedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so the layout and the theme attributes read
		// later resolve against it; R.style.PRWebActivity is the default.
		setTheme(getIntent().getIntExtra(INTENT_THEME, R.style.PRWebActivity));

        //レイアウトの設定
        setContentView(R.layout.activity_web);

        //Viewの取得
        webView = (PRWebView)findViewById(R.id.pr_web);
        // initProgress needs the content view already set, and must run before any callback
        // touches ProgressDialog.
        initProgress();

        //タイトルViewの取得
        titleView = (TextView)findViewById(R.id.pr_title);

        //戻るボタンの設定
        TextView leftView = (TextView)findViewById(R.id.pr_left);
        leftView.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// webLeftType is resolved through the theme to a boolean resource: true finishes
    			// at once, skipping overlay and history handling.
    			if( getResources().getBoolean(Util.getResourseIdFromTheme(PRWebActivity.this, R.attr.webLeftType)) ){
    				//orgの遷移機構を使わない場合
    				finish();
    			}else{
    				//戻る機構利用
    				back();
    			}
    		}
    	});


        //Listener登録
        webView.setListener(this);

        //タイトル指定処理
        String title = getIntent().getStringExtra(INTENT_TITLE);
        if( title != null ){
        	titleView.setText(title);
        	this.title = title;
        }

        //パラメータの付加
        webView.setmData(getIntent().getStringExtra(INTENT_DATA));
        //ウェブページのload
        webView.loadUrl(getIntent().getStringExtra(INTENT_URL));
        //フォントが指定されていたら設定
        String font = getIntent().getStringExtra(INTENT_FONT);
        if( font != null ){
        	Typeface face = Typeface.createFromAsset(getAssets(), font);
        	titleView.setTypeface(face);
        	leftView.setTypeface(face);
        }

        // Read after loadUrl, but page callbacks arrive after onCreate returns, so param is set
        // before onPageStartedLogic uses it.
        param = (EmbeddedParam)getIntent().getSerializableExtra(INTENT_EMBEDDED);


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		webView.showImage(requestCode, resultCode, data);
	}
	
	@Override		   
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed on ACTION_DOWN and acted on for any other action, so one press
		// runs back() once and the default back handling never runs.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				return true;
			}else{
				back();
				return true;
			}
		}else{
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void showStore() {
	}

	@Override
	public void showQuestion() {
	}

	@Override
	public void onPageStartedLogic(WebView view, String url, Bitmap favicon) {

		findViewById(R.id.pr_right).setVisibility(View.VISIBLE);

	    ((TextView)ProgressDialog.findViewById(R.id.progress_title)).setText(R.string.web_progress_title);
	    // Only the overlay's contents switch to the loading state here; the overlay itself stays
	    // hidden unless complete(true) shows it.
	    ProgressDialog.findViewById(R.id.progress_progress).setVisibility(View.VISIBLE);
	    ProgressDialog.findViewById(R.id.progress_complete).setVisibility(View.GONE);
	    ProgressDialog.findViewById(R.id.progress_close).setVisibility(View.GONE);

        embeddedView = (PREmbeddedAdvertisementView)ProgressDialog.findViewById(R.id.pr_embedded);
        // The ad starts only when parameters exist, the layout has the ad view, and it is not
        // already showing, so repeated page starts do not restart it.
        if( param != null && embeddedView != null && !embeddedView.isShowing() ){
        	embeddedView.setAdClickListener(this);
        	embeddedView.setAdLoadListener(this);
        	embeddedView.showWithParamter(param.app, param.days, param.eventId);
        }

	}

	@Override
	public void onPageFinishedLogic(WebView view, String url) {

		findViewById(R.id.pr_right).setVisibility(View.GONE);

	    ((TextView)ProgressDialog.findViewById(R.id.progress_title)).setText(R.string.web_progress_complete_title);
	    ProgressDialog.findViewById(R.id.progress_progress).setVisibility(View.GONE);
	    ProgressDialog.findViewById(R.id.progress_complete).setVisibility(View.VISIBLE);
	    ProgressDialog.findViewById(R.id.progress_close).setVisibility(View.VISIBLE);

	}

	@Override
	public void onRedirect(String url, boolean isMarket) {
    	//遷移時の処理
    	if(getResources().getBoolean(Util.getResourseIdFromTheme(this, R.attr.webMode))){
    		//オリジナルの遷移機構を利用する場合
    		back();
    	}
	}

	@Override
	public void complete(boolean isNull) {
		if(isNull){
			ProgressDialog.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Web画面はインナーブラウザなので、プログレスダイアログも独自の物を使う
	 */
	private void initProgress(){

		// Inflated without a parent, sized to fill, and added last to the content root so it draws
		// above the page; its close button only hides it.
		ProgressDialog = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        ProgressDialog.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ProgressDialog.findViewById(R.id.progress_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialog.setVisibility(View.INVISIBLE);
			}
		});

	    ((ViewGroup)findViewById(android.R.id.content)).addView(ProgressDialog);
	    ProgressDialog.setVisibility(View.GONE);
	}

	/**
	 * プログレスダイアログ表示中と、表示しないときの戻るボタンでの処理を切り替える
	 */
	protected void back(){
		// An open overlay takes the first back press, which also removes the embedded ad.
		if( ProgressDialog.getVisibility() == View.VISIBLE ){
			ProgressDialog.setVisibility(View.INVISIBLE);

			if( embeddedView != null ){
				embeddedView.remove();
			}
		}else{
			if( webView.canGoBack() ){
				webView.goBack();
			}else{
				finish();
			}
		}
	}

	@Override
	public void clickAd() {
		ProgressDialog.setVisibility(View.INVISIBLE);
	}

	/**
	 * Activityのタイトルを動的に変える場合に利用する
	 * @param title 変更するタイトル
	 */
	public void setTitle(String title){
		// This overloads Activity.setTitle rather than overriding it, so only calls with a String
		// argument update titleView and the title field.
		titleView.setText(title);
		this.title = title;
	}

}
