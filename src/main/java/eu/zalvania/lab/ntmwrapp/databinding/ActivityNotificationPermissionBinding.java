/*
 * Binds the notification-permission screen's layout to typed view fields. inflate builds the view
 * tree and passes it to bind. bind looks up each required child by id and either returns a binding
 * holding them all or throws, naming the first id it could not find. The container field is the
 * root view itself, not a looked-up child.
 */
package eu.zalvania.lab.ntmwrapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.zalvania.lab.ntmwrapp.R;

	/**
	 * Every field is set once and is non-null, because bind only calls the constructor after every
	 * lookup has succeeded.
	 */
	public final class ActivityNotificationPermissionBinding implements ViewBinding {
		@NonNull
		private final LinearLayout rootView;
		@NonNull
		public final TextView descriptionLabel;
		@NonNull
		public final TextView headerLabel;
		@NonNull
		public final LinearLayout locationPermissionContainer;
		@NonNull
		public final ImageView permissionIcon;
		@NonNull
		public final Button requestPermissionButton;
		@NonNull
		public final TextView secondaryDescriptionLabel;

		/**
		 * Private, so bind is the only way to create an instance; this keeps the all-found
		 * guarantee.
		 */
		private ActivityNotificationPermissionBinding(@NonNull LinearLayout rootView, @NonNull TextView descriptionLabel, @NonNull TextView headerLabel, @NonNull LinearLayout locationPermissionContainer, @NonNull ImageView permissionIcon, @NonNull Button requestPermissionButton, @NonNull TextView secondaryDescriptionLabel) {
			this.rootView = rootView;
			this.descriptionLabel = descriptionLabel;
			this.headerLabel = headerLabel;
			this.locationPermissionContainer = locationPermissionContainer;
			this.permissionIcon = permissionIcon;
			this.requestPermissionButton = requestPermissionButton;
			this.secondaryDescriptionLabel = secondaryDescriptionLabel;
		}

		@Override
		@NonNull
		public LinearLayout getRoot() {
			// This is the same LinearLayout object that locationPermissionContainer holds.
			return this.rootView;
		}

		@NonNull
		public static ActivityNotificationPermissionBinding inflate(@NonNull LayoutInflater inflater) {
			// With no parent, the root gets no parent-derived layout params and is left
			// unattached.
			return inflate(inflater, null, false);
		}

		@NonNull
		public static ActivityNotificationPermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
			// The layout is inflated unattached and added by hand. A non-null parent still
			// supplies its LayoutParams. When attachToParent is true, parent must be non-null.
			View root = inflater.inflate(R.layout.activity_notification_permission, parent, false);
			if (attachToParent) {
				parent.addView(root);
			}

			return bind(root);
		}

		@NonNull
		public static ActivityNotificationPermissionBinding bind(@NonNull View rootView) {
			// id keeps the id of the latest lookup, so the failure path can report which view was
			// missing.
			int id;
			id = R.id.descriptionLabel;
			TextView descriptionLabel = ViewBindings.findChildViewById(rootView, id);
			if (descriptionLabel != null) {
				id = R.id.headerLabel;
				TextView headerLabel = ViewBindings.findChildViewById(rootView, id);
				if (headerLabel != null) {
					// The root is cast rather than searched for. A layout whose root is not a
					// LinearLayout throws ClassCastException here.
					LinearLayout locationPermissionContainer = (LinearLayout)rootView;
					id = R.id.permissionIcon;
					ImageView permissionIcon = ViewBindings.findChildViewById(rootView, id);
					if (permissionIcon != null) {
						id = R.id.requestPermissionButton;
						Button requestPermissionButton = ViewBindings.findChildViewById(rootView, id);
						if (requestPermissionButton != null) {
							id = R.id.secondaryDescriptionLabel;
							TextView secondaryDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
							if (secondaryDescriptionLabel != null) {
								return new ActivityNotificationPermissionBinding((LinearLayout)rootView, descriptionLabel, headerLabel, locationPermissionContainer, permissionIcon, requestPermissionButton, secondaryDescriptionLabel);
							}
						}
					}
				}
			}

			// For example, if the permissionIcon lookup returns null, id still holds
			// R.id.permissionIcon, so the message names that resource.
			String missingId = rootView.getResources().getResourceName(id);
			throw new NullPointerException("Missing required view with ID: ".concat(missingId));
		}
	}
