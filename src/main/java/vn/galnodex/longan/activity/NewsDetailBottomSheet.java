/*
 * Hosts one of two child fragments inside a bottom sheet dialog, chosen from its arguments: with
 * no "comment" parcelable it shows VideoCommentFragment for the news item, otherwise
 * NewsCommentFragment for that comment. onViewCreated makes the sheet open fully expanded when
 * shown, then reads the arguments, which calls the matching show method. Both children get the
 * same theme flag and news item, and the constructor's callback is handed to whichever child is
 * built. Later calls to updateFragments and onActivityResult go to whichever child field is
 * non-null.
 */
package vn.galnodex.longan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.home.NewsCommentFragment;
import app.home.VideoCommentFragment;
import app.callback.CommentNewsCallback;

import vn.galnodex.longan.R;
import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemNews;

public class NewsDetailBottomSheet extends BottomSheetDialogFragment {
	private ItemNews news;
	private ItemComment comment;
	/**
	 * Set only by showNewsFragment, so it stays null while the sheet shows the comment child; the
	 * forwarding methods check it before use.
	 */
	private VideoCommentFragment newsFragment;
	/**
	 * Set only by showCommentFragment; null while the news child is shown.
	 */
	private NewsCommentFragment commentFragment;
	private boolean isLightTheme;
	private View rootView;
	/**
	 * Stays null when the no-argument constructor is used, and is passed to the child as is.
	 */
	private CommentNewsCallback listener;
	
	public NewsDetailBottomSheet() {}
	
	public NewsDetailBottomSheet(CommentNewsCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * Puts the theme flag under "IS_LIGHT_THEME" and the item under "result", then adds the child
	 * to R.id.frameLayout through this fragment's child manager.
	 */
	private void showNewsFragment() {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		
		newsFragment = new VideoCommentFragment();
		newsFragment.setListener(listener);
		
		Bundle b = new Bundle();
		b.putBoolean("IS_LIGHT_THEME", isLightTheme);
		b.putParcelable("result", news);
		
		newsFragment.setArguments(b);
		
		// The frame gets only one of the two child fragments, since loadArguments calls just one
		// of the two show methods.
		transaction.add(R.id.frameLayout, newsFragment);
		// Committing while allowing state loss means the add does not throw if the host's state
		// was already saved, but the change may then be missing after a restore.
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Works like showNewsFragment, but also passes the comment under "comment" and registers the
	 * callback as a reply listener.
	 */
	private void showCommentFragment() {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		
		commentFragment = new NewsCommentFragment();
		commentFragment.setReplyListener(listener);
		
		Bundle b = new Bundle();
		b.putBoolean("IS_LIGHT_THEME", isLightTheme);
		b.putParcelable("result", news);
		b.putParcelable("comment", comment);
		commentFragment.setArguments(b);
		
		transaction.add(R.id.frameLayout, commentFragment);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Reads the item, comment and theme flag back out of the arguments. The theme falls back to
	 * the field's current value, which is false unless set earlier. With no arguments, nothing is
	 * added and the frame stays empty.
	 */
	private void loadArguments() {
		Bundle b = getArguments();
		if (b == null) {
			return;
		}
		
		news = b.getParcelable("result");
		comment = b.getParcelable("comment");
		isLightTheme = b.getBoolean("IS_LIGHT_THEME", isLightTheme);
		
		// Only the comment's presence decides the child. For example, arguments with a "result"
		// item but no "comment" show the news child.
		if (comment == null) {
			showNewsFragment();
		} else {
			showCommentFragment();
		}
	}
	
	/**
	 * False while no dialog has been created, because getDialog() returns null then.
	 */
	public boolean isShowing() {
		return getDialog() != null && getDialog().isShowing();
	}
	
	/**
	 * Pushes the stored news item to each existing child so it can redraw. Does nothing when the
	 * arguments never supplied an item, since loadArguments is the only place news is set.
	 */
	public void updateFragments() {
		if (news == null) return;
		
		if (commentFragment != null) {
			commentFragment.refresh(news);
		}
		
		if (newsFragment != null) {
			newsFragment.refresh(news);
		}
	}
	
	/**
	 * Hands each result on to whichever child was built, after the base handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (newsFragment != null) {
			newsFragment.onActivityResult(requestCode, resultCode, data);
		}
		
		if (commentFragment != null) {
			commentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false);
		return rootView;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listener is set before the dialog shows, so on first show the sheet opens fully
		// expanded instead of at its peek height.
		getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				final BottomSheetDialog dialog = (BottomSheetDialog) d;
				View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
				BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		});
		// Arguments are read only after the view exists, because the show methods add the child
		// into R.id.frameLayout inside the inflated layout.
		loadArguments();
	 }
}
