package com.ixdadex.triad.rsobaseomron.interfaces;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activity that hosts the fragments; a fragment asks it to show another one.
 */
public interface AddFragmentCallBack {

    void replaceFragment(Fragment newFragment, boolean isAddToBeStack, String tagInBeStack, String Tag);
}
