/*
 * Shows one pager page: once its view is created, it loads the URL from its "result" argument into
 * a touch-zoomable image view. A missing bundle or a blank URL leaves the image empty.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ortiz.touchview.TouchImageView;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;

public class ZoomImageFragment extends Fragment {

    private TouchImageView imageView;

    private View rootView;

    private void loadImage() {
        // The view is looked up before the argument checks, so the field is set even when no image
        // loads.
        imageView = rootView.findViewById(R.id.imageView);
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        String url = bundle.getString("result");
        if (MyApplication.getInstance().isBlank(url))
            return;
        MyApplication.getInstance().loadImage(requireActivity(), imageView, url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_image_zoom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadImage();
    }
}
