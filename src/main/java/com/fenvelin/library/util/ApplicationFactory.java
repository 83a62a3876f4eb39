/*
 * Builds a fresh list of MyCompanyApplication objects from two parallel string arrays, pairing
 * each display name with the package at the same index.
 */
package com.fenvelin.library.util;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリ情報リスト組み立てクラス
 *
 */
public class ApplicationFactory {

    public static final String[] APP_NAMES = {
            "妊娠なう",
            "陣痛きたかも",
            "にんぷ体重",
            "妊娠なうマネー",
            "妊娠したかも",
            "ステップ離乳食",
            "ラブ育ノート",
            "授乳ノート",
            "ママひろば",
            "ぐっすリンベビー"
    };

    /**
     * Must keep the same order as APP_NAMES and be at least as long, because createApplicationList
     * reads APP_PACKAGES[i] for every index of APP_NAMES; both arrays hold ten entries.
     */
    public static final String[] APP_PACKAGES = {
            "jp.co.plusr.android.ninshin",
            "jp.co.plusr.android.jintsu",
            "jp.co.plusr.WeightNote",
            "jp.co.plusr.android.ninshin_money",
            "jp.co.plusr.android.ninshin_shitakamo",
            "jp.co.plusr.android.stepbabyfood",
            "jp.co.plusr.android.love_iku_note",
            "jp.co.plusr.android.babynote",
            "jp.co.plusr.android.mamahiroba",
            "jp.co.plusr.android.gussurinbaby"
    };

    public static List<MyCompanyApplication> createApplicationList() {
        // A new ArrayList is made on every call.
        List<MyCompanyApplication> list = new ArrayList<MyCompanyApplication>();
        for (int i = 0; i < APP_NAMES.length; i++) {
            list.add(new MyCompanyApplication(APP_NAMES[i], APP_PACKAGES[i]));
        }
        return list;
    }

}
