/*
 * Shows a list of image URLs as a swipeable full-screen pager inside a bottom sheet. It opens on
 * the image passed as "IMAGE" and labels each page as "n / total". When the sheet is shown it is
 * forced expanded and cannot be dragged, and the host activity's window goes full screen at the
 * same moment. Closing by the button, by cancel or by dismiss all pass through handleDismiss. If a
 * listener was set with setOnDismissListener, handleDismiss clears the activity's full-screen flag
 * and calls that listener, at most once per instance.
 */
package app.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import app.adapter.FragmentTabAdapter;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;

public class ImageZoomDialogFragment extends BottomSheetDialogFragment {
    private View rootView;
    private ImageView closeButton;
    private ViewPager pager;
    private TextView positionText;
    private DialogInterface.OnDismissListener dismissListener;
    private ArrayList<Fragment> fragments;
    /**
     * Both onCancel and onDismiss can run for one close. This flag stays true after the first
     * call, so later calls do nothing.
     */
    private boolean dismissHandled;

    /**
     * Changes the host activity's window, not the dialog's. The dialog's own window gets the flag
     * in onCreateView.
     */
    private void setFullscreenFlag(boolean addFlag) {
        if (addFlag) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void handleDismiss(DialogInterface dialogInterface) {
        if (dismissHandled)
            return;
        dismissHandled = true;
        // The activity's full-screen flag is restored only when a listener was set.
        if (dismissListener != null) {
            setFullscreenFlag(false);
            dismissListener.onDismiss(dialogInterface);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        handleDismiss(dialog);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        handleDismiss(dialog);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_zoom_pager, container, false);
        // This sets full screen on the dialog's window; the activity's window follows in onShow.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // design_bottom_sheet is the Material bottom sheet container inside the dialog.
                BottomSheetBehavior<?> mBottomSheetBehavior = BottomSheetBehavior.from(((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet));
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // With dragging off, the sheet cannot be swiped down; skipCollapsed means it never
                // rests collapsed.
                mBottomSheetBehavior.setDraggable(false);
                mBottomSheetBehavior.setSkipCollapsed(true);
                setFullscreenFlag(true);
            }
        });

        // This listener takes the place of the fragment's own, so it hands the dismiss to
        // onDismiss: the fragment is removed and the outside listener runs once, via handleDismiss.
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ImageZoomDialogFragment.this.onDismiss(dialog);
            }
        });

        initViews();
    }

    private void initViews() {
        pager = rootView.findViewById(R.id.viewPager);
        closeButton = rootView.findViewById(R.id.buttonClose);
        positionText = rootView.findViewById(R.id.textCurrentPosition);

        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        String image = bundle.getString("IMAGE");
        ArrayList<String> images = bundle.getStringArrayList("result");
        // With no list or a blank IMAGE, the pager stays empty, the indicator is never set and the
        // close button gets no listener.
        if (images == null || images.size() == 0)
            return;
        if (MyApplication.getInstance().isBlank(image))
            return;
        ZoomImageFragment fragment;
        fragments = new ArrayList<>();
        int currentPosition = 0;
        for (int i = 0; i < images.size(); i++) {
            String item = images.get(i);
            // Matching uses string equality, and the last match wins. For example, with images [a,
            // b, a] and image a, the pager opens at position 2. With no match it opens at 0.
            if (item.equals(image)) {
                currentPosition = i;
            }
            fragment = new ZoomImageFragment();
            Bundle pageArgs = new Bundle();
            // Each page receives its URL under "result", the key ZoomImageFragment reads.
            pageArgs.putString("result", images.get(i));
            fragment.setArguments(pageArgs);
            fragments.add(fragment);
        }

        // Pages are added through the child fragment manager, so they belong to this dialog.
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, null);
        pager.setAdapter(adapter);
        // Jumps to the chosen page without a scroll animation.
        pager.setCurrentItem(currentPosition, false);
        updatePageIndicator(currentPosition);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void updatePageIndicator(int position) {
        // Positions are shown 1-based, so position 0 of 5 pages reads "1 / 5".
        String page = (position + 1) + " / " + fragments.size();
        positionText.setText(page);
    }
}
