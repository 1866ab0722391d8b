/*
 * Shows one image in a TouchImageView. onCreateView reads the image_url string from the fragment
 * arguments and hands it to Glide, which loads it into the view using MainActivity.context. The
 * host activity must implement AddFragmentCallBack, which onAttach checks. The listener is held
 * only between onAttach and onDetach.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.utility.TouchImageView;

public class ImagesViewFragment extends Fragment {
    
    View rootView;
    private AddFragmentCallBack mListener;
    
    TouchImageView im_image;
    
    String image_url;
    
    public ImagesViewFragment() {
        // Required empty public constructor
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_images_view, container, false);
        Bundle bundle = getArguments();
        // Without arguments, image_url stays null and is passed to Glide as null.
        if (bundle != null) {
            image_url = bundle.getString("image_url");
        }
        im_image = rootView.findViewById(R.id.iv_image);
        Glide.with(MainActivity.context).load(image_url).into(im_image);
        return rootView;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host makes attaching throw a RuntimeException.
        if (context instanceof AddFragmentCallBack) {
            mListener = (AddFragmentCallBack) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
