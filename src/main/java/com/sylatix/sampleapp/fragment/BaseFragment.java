/*
 * Gives each screen two ways to reach shared application state: the library status through the
 * hosting activity's application object, and the data manager through the static application
 * instance.
 */
package com.sylatix.sampleapp.fragment;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.sylatix.sampleapp.models.MposLibraryStatus;
import com.sylatix.sampleapp.mpos.MposApplication;
import com.sylatix.sampleapp.utils.DataManager;

/**
 * A screen of the app, with the application's state at hand.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Needs an activity whose application is the MposApplication.
     */
    protected MposLibraryStatus getMposLibraryStatus(Activity activity) {
        return ((MposApplication) activity.getApplication()).getMposLibraryStatus();
    }

    protected DataManager getDataManager() {
        return MposApplication.INSTANCE.getDataManager();
    }
}
