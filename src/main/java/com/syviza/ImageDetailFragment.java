/*
 * Shows one image in a fragment. newInstance stores the URL in the arguments bundle, and onCreate
 * reads it back. onCreateView inflates the layout and makes a tap on the image finish the host
 * activity. onActivityCreated then hands the URL and the image view to ImageLoader with a
 * placeholder.
 */
package com.syviza;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.util.ImageLoader;

public class ImageDetailFragment extends Fragment{
    private String imageUrl;
    private ImageView imageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView)v.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return v;
    }

    /**
     * Passing the URL through arguments rather than a constructor lets the system rebuild the
     * fragment with the same URL.
     */
    static public ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when no arguments were set, for example when the fragment is built without
        // newInstance.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so imageView is already set; the mipmap resource is passed as
        // the placeholder image.
        ImageLoader.loadImageWithThumbnail(getContext(),imageUrl,imageView,R.mipmap.default_big_bg);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

}
