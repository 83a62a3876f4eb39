/*
 * Base fragment that logs a screen-name analytics event each time its view is created, then lets
 * the subclass build the view. onCreateView is final, so subclasses supply their layout through
 * onCreateViewLogic. The analytics singleton must already exist, normally from the application's
 * onCreate.
 */
package com.fenvelin.library.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * PRFragment
 */
public abstract class PRAbstractFragment extends Fragment {

    /**
     * Sent as the analytics action every time the view is created, not once per fragment.
     */
    protected abstract String getScreenName();
    protected abstract int getScreenId();

    /**
     * createView
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        //analytics
        PRAnalytics.getInstance().log(this.getScreenName());


        // The logging happens before the subclass builds anything, so it is logged even if view
        // building later fails.
        return onCreateViewLogic(inflater, container, savedInstanceState);
    }

    /**
     * onCreateViewLogic
     */
    protected View onCreateViewLogic(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        // Default gives no view, so a subclass that does not override this shows nothing.
        return null;
    }

    /**
     * onViewCreated
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
