/*
 * Static helpers used across the library: a sleep that swallows interrupts, storage and comparison
 * of the app's version code in PRSystemDatabase under key 1000, install checks through
 * PackageManager, and a theme attribute lookup. The version-code helpers work as a set:
 * initUpdateMessageVersionCode writes "0", setUpdateMessageVersionCode writes the installed
 * versionCode, and checkUpdateMessageVersionCode is true only when the stored text equals that
 * versionCode. The install checks count a package as installed when getApplicationInfo finds it,
 * and as absent when it throws NameNotFoundException.
 */
package com.fenvelin.library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;

import com.fenvelin.library.core.PRSystemConsts;
import com.fenvelin.library.core.PRSystemDatabase;

/**
 * ライブラリ内ではこのクラスにユーティリティ系をまとめる
 *
 */
public class Util {

    /**
     * インストール状況を調べる他社アプリのパッケージ名
     */
    private static final String[] INSTALL_APP_LIST = {
            "org.amd.baby",
            "com.iaine.pregnancy",
            "jp.co.benesse.maitama",
            "com.hp.pregnancy.lite",
            "com.mas.apps.pregnancy",
            "com.tsuyuguchi.laborclock",
            "jp.co.benesse.android.tamahiyo.tamacounter",
            "com.mmbsrv.plife.jintu",
            "jp.co.stnet.medicinehandbook3",
            "jp.co.nicho.jpokusuri",
            "com.nttdocomo.medicine.notebook",
            "jp.qlife.qlifemedsappv2"
    };

    /**
     * INSTALL_APP_LIST に対応するアプリ名
     */
    private static final String[] INSTALL_APP_NAME_LIST = {
            "いま何週？",
            "妊娠週数",
            "たまひよ妊娠",
            "妊娠＋",
            "妊娠・Sprout",
            "陣痛時計",
            "たまひよの胎動・陣痛カウンター",
            "陣痛／お腹の張りカウンター",
            "e-お薬手帳",
            "「お薬手帳プラス」",
            "アインお薬手帳",
            "総合お薬検索"
    };

    /**
     * Thread.sleep
     *
     * @param millis ミリ秒
     */
    public static void sleep(long millis) {
        try {
            // An interrupt ends the wait early and is swallowed, so the caller may return before
            // millis has passed.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // 発生しないっすよ
        }
    }

    /**
     * 保存済みのバージョンコードが現在のバージョンコードと一致すればtrue
     *
     * @param context コンテキスト
     * @return 一致すればtrue
     */
    public static boolean checkUpdateMessageVersionCode(Context context) {
        try {
            // The stored text is compared as a string: stored "12" with versionCode 12 gives true,
            // but "0" after initUpdateMessageVersionCode gives false until
            // setUpdateMessageVersionCode runs. This method goes through createInstance(context),
            // where the others use getInstance().
            return (PRSystemDatabase.createInstance(context).selectSystem(1000L).equals(String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(),
                                                                                                                       PackageManager.GET_META_DATA).versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            // 発生しないっすよ
        }
        // Reached only when looking up the app's own package throws NameNotFoundException.
        return false;
    }

    /**
     * Versionコードを取得
     *
     * @return versionCode
     */
    public static String getUpdateMessageVersionCode() {
        return PRSystemDatabase.getInstance().selectSystem(1000L);
    }

    /**
     * バージョンコードをセット
     *
     * @param context コンテキスト
     */
    public static void setUpdateMessageVersionCode(Context context) {
        try {
            PRSystemDatabase db = PRSystemDatabase.getInstance();
            // An empty stored value is treated as no row yet, so the first call inserts and later
            // calls update the same key.
            if (db.selectSystem(1000L).equals("")) {
                db.insertSystem(1000L, String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode));
            } else {
                db.updateSystem(1000L, String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(),
                                                                                                               PackageManager.GET_META_DATA).versionCode));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 発生しないっすよ
        }
    }

    /**
     * バージョンコード初期化
     */
    public static void initUpdateMessageVersionCode() {
        // Writes "0", which checkUpdateMessageVersionCode finds unequal to any versionCode other
        // than 0.
        PRSystemDatabase.getInstance().insertSystem(1000L, "0");
    }

    /**
     * 他社アプリのインストール状況を「1」「0」の並びで返す
     *
     * @param context コンテキスト
     * @return ステータス
     */
    public static String getAppInstallStatus(Context context) {
        PackageManager pm = context.getPackageManager();
        StringBuilder sb = new StringBuilder();
        // Adds one character per INSTALL_APP_LIST entry in array order, "1" if found and "0" if
        // not. For example, with only the first and third packages present, the 12-entry list
        // yields "101000000000".
        for (int i = 0; i < INSTALL_APP_LIST.length; i++) {
            try {
                pm.getApplicationInfo(INSTALL_APP_LIST[i], PackageManager.GET_META_DATA);
                sb.append("1");
            } catch (PackageManager.NameNotFoundException e) {
                sb.append("0");
            }
        }

        return sb.toString();
    }

    /**
     * 自社アプリのインストール状況を「1」「0」の並びで返す
     *
     * @param context コンテキスト
     * @return ステータス
     */
    public static String getMyAppInstallStatus(Context context) {
        PackageManager pm = context.getPackageManager();
        StringBuilder sb = new StringBuilder();
        // Uses the same encoding as getAppInstallStatus, but over
        // PRSystemConsts.INSTALL_MY_APP_LIST, so the result has as many characters as that array
        // has entries.
        for (int i = 0; i < PRSystemConsts.INSTALL_MY_APP_LIST.length; i++) {
            try {
                pm.getApplicationInfo(PRSystemConsts.INSTALL_MY_APP_LIST[i], PackageManager.GET_META_DATA);
                sb.append("1");
            } catch (PackageManager.NameNotFoundException e) {
                sb.append("0");
            }
        }

        return sb.toString();
    }


    /**
     * String型でパッケージのインストール可否判定
     *
     * @param context コンテキスト
     * @return インストールステータス
     */
    public static String isInstalledwithStringReturn(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // Returns the fixed words "Installed" or "None" rather than a boolean; a missing
            // package also prints its stack trace.
            pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            return "Installed";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "None";
        }
    }


    /**
     * テーマ管理用
     *
     * @return id
     */
    public static int getResourseIdFromTheme(Context context, int id) {
        TypedValue tv = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // The boolean result of resolveAttribute is not checked, and with resolveRefs true a
        // reference attribute yields its final resource id. The resourceId of a freshly made
        // TypedValue starts at 0.
        theme.resolveAttribute(id, tv, true);
        return tv.resourceId;
    }

}
