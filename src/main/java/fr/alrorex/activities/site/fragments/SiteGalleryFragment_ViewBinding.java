/*
 * Wires SiteGalleryFragment to its views through ButterKnife: the constructor fills floatingMenu
 * and makes the camera and gallery buttons call the fragment's click handlers through debouncing
 * listeners, which drop rapid repeat taps. unbind undoes all of this.
 */
package fr.alrorex.activities.site.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.alrorex.R;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class SiteGalleryFragment_ViewBinding implements Unbinder {

	private SiteGalleryFragment target;

	private View cameraButton;
	private View galleryButton;

	public SiteGalleryFragment_ViewBinding(SiteGalleryFragment target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the view is missing or of another type, naming the
		// field in the message.
		target.floatingMenu = (FloatingActionsMenu) Utils.findRequiredViewAsType(source, R.id.floating_actions_menu, "field 'floatingMenu'", FloatingActionsMenu.class);

		cameraButton = Utils.findRequiredView(source, R.id.camera_button, "method 'onCameraButtonClick'");
		cameraButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onCameraButtonClick();
			}
		});

		galleryButton = Utils.findRequiredView(source, R.id.gallery_button, "method 'onGalleryButtonClick'");
		galleryButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onGalleryButtonClick();
			}
		});
	}

	@Override
	public void unbind() {
		SiteGalleryFragment target = this.target;
		// A second unbind call throws, because target is cleared on the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.floatingMenu = null;

		cameraButton.setOnClickListener(null);
		cameraButton = null;
		galleryButton.setOnClickListener(null);
		galleryButton = null;
	}
}
