/*
 * Pairs an app's display name with its package name; both are final, set once by the constructor
 * and only read afterwards.
 */
package com.fenvelin.library.util;

/**
 * 自社アプリ（名前とパッケージ）
 */
public class MyCompanyApplication {

    private final String name;
    private final String packageName;

    public MyCompanyApplication(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
