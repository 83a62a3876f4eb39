package com.fenvelin.library.core;

import com.fenvelin.library.util.ApplicationFactory;

/**
 * ライブラリ共通の定数
 */
public class PRSystemConsts {

    /** インストール状況を調べる自社アプリのパッケージ */
    public static final String[] INSTALL_MY_APP_LIST = ApplicationFactory.APP_PACKAGES;
}
