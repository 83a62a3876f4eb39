/*
 * Collects the fixed keys and labels the app shares across screens: extra keys for flags passed
 * between screens by Intent, the preferences file name and its keys, a request code with its extra
 * key, the Japanese labels sent as analytics categories and actions, and the notification channel
 * id. As an interface, every field is implicitly public static final, so any class can read them
 * through AppConst or by implementing it. These values are what gets stored and sent, so changing
 * a string leaves data saved or reported under the old one unmatched.
 */
package core;

// アプリの定数
public interface AppConst {
	
	// アプリコード
	String CODE = "DZatIsMAkcaHOFVk";
	
	//==== Intent関連
    
    // パスワード解除のintent
    String INTENT_SET_PASS = "SET_PASS";
    // シークレット解除のintent
    String INTENT_SET_INFO = "INFO_MODE";
    // アラームのintent
    String INTENT_SET_ALARM = "SET_ALARM";
    // uid変更のintent
    String INTENT_UID = "UID";
    // 開始日変更のintent
    String INTENT_DATE = "Date";
    
	// 画面遷移フラグのintentの登録文字列
	String INTENT_PASS_SPLASH = "SPLASH";
    // 初回起動のintentの登録文字列
    String INTENT_FIRST_START = "START";
    
    //==== 起動時＋平常時フラグ
    
	// プリファレンス名
    String PREFERENCES_NAME = "Tsuinnote";
    // 次回起動時フラグ文字列
    String PREFERENCES_FIRST_START ="START";
    String PREFERENCES_FIRST_COUNT ="FIR_COUNT";
    String PREFERENCES_WoM_GUIDE ="wordofmonth_guide";

    //==== 初回起動時のプリファレンスキー
    
    // 期間フラグ
    String PREFERENCES_TERM = "LAST_TERM";
    // 最後のUID
    String PREFERENCES_UID = "LAST_UID";
    //設定した西暦
    String PREFERENCES_SET_YEAR = "YEAR";
    //設定した月
    String PREFERENCES_SET_MONTH = "MONTH";
    //設定した総数
    String PREFERENCES_SET_COUNT = "COUNT";

    
    //==== 他画面遷移フラグ（リスタート含む）
 
    // 詳細画面　移動し終わったID保持
    int REQUEST_CODE_MOKUHYOU = 1;
    String INTENT_MOKUHYOU_NO	 = "MokuhyouNo";


    //==== Analytics関連
    
    // AnalyticsのCATEGORY　名前は理解しやすい日本語表記
 	String FA_CATEGORY_CALENDAR = "カレンダー";
 	/**
 	 * Each category pairs with the action strings below that share its Japanese prefix, e.g. 通院記録
 	 * with 通院記録_表示 and 通院記録_保存.
 	 */
 	String FA_CATEGORY_TSUIN_KIROKU = "通院記録";
 	String FA_CATEGORY_TSUIN_YOTEI = "通院予定日";
 	String FA_CATEGORY_TSUIN_REPORT = "通院レポート";
 	String FA_CATEGORY_SETTING = "設定";

 	// AnalyticsのACTIONは理解しやすい日本語表記
 	// カレンダー関係
 	String FA_ACTION_CALENDAR_SHOW = "カレンダー_表示";

	// 通院記録関連
	String FA_ACTION_TSUIN_KIROKU_SHOW = "通院記録_表示";
	String FA_ACTION_TSUIN_KIROKU_SAVE = "通院記録_保存";
	
	// 通院予定日関連
	String FA_ACTION_TSUIN_YOTEI_SHOW = "通院予定日_表示";
	String FA_ACTION_TSUIN_YOTEI_SAVE = "通院予定日_保存";
	String FA_ACTION_TSUIN_YOTEI_TAP = "通院予定日_予定日取り込み_タップ";
	String FA_ACTION_TSUIN_YOTEI_RUN = "通院予定日_予定日取り込み_実行";
	/**
	 * The three announce actions differ only in how many days before the scheduled visit the
	 * notice is set, 1, 2 or 3, giving one action per lead time.
	 */
	String FA_ACTION_TSUIN_YOTEI_ANNOUNCE_1 = "通院予定日_お知らせ_1日前";
	String FA_ACTION_TSUIN_YOTEI_ANNOUNCE_2 = "通院予定日_お知らせ_2日前";
	String FA_ACTION_TSUIN_YOTEI_ANNOUNCE_3 = "通院予定日_お知らせ_3日前";
	
	/**
	 * Alarm on and off are sent as two separate actions rather than one action carrying a value.
	 */
	String FA_ACTION_TSUIN_YOTEI_ALARM_ON = "通院予定日_通院アラーム_ON";
	String FA_ACTION_TSUIN_YOTEI_ALARM_OFF = "通院予定日_通院アラーム_OFF";

	// 通院レポート関連
	String FA_ACTION_TSUIN_REPORT_SHOW = "通院レポート_表示";
	String FA_ACTION_TSUIN_REPORT_UPDATE = "通院レポート_月変更";
	String FA_ACTION_TSUIN_REPORT_UPDATE_SEND = "通院レポート_月変更_送信";
	String FA_ACTION_TSUIN_REPORT_SEND = "通院レポート_送信";
	String FA_ACTION_TSUIN_REPORT_SEND_JUNBI = "通院レポート_送信準備";

	// 設定
	String FA_ACTION_SETTING_SHOW = "設定_表示";
	
	String FA_ACTION_SETTING_FAMILY_LIST = "設定_家族リスト";
	String FA_ACTION_SETTING_FAMILY_LIST_ADD = "設定_家族リスト_追加";
	String FA_ACTION_SETTING_HOSPITAL_LIST = "設定_病院薬局リスト";
	String FA_ACTION_SETTING_HOSPITAL_LIST_ADD = "設定_病院薬局リスト_追加";

	String FA_ACTION_SETTING_YOTEI_TORIKOMI = "設定_予定取り込み";
	String FA_ACTION_SETTING_YOTEI_TORIKOMI_COMPLETE = "設定_予定取り込み_完了";

	String FA_ACTION_SETTING_REPORT_SEND_JUNBI = "設定_送信準備";
	String FA_ACTION_SETTING_REPORT_SEND = "設定_送信";

	String FA_ACTION_SETTING_PASSWORD_ON = "設定_パスワード設定_ON";
	String FA_ACTION_SETTING_PASSWORD_OFF = "設定_パスワード設定_OFF";
	String FA_ACTION_SETTING_SHINKOKU = "設定_確定申告について";

    // プッシュ通知用
    String CHANNEL_ID = "channel";


}
