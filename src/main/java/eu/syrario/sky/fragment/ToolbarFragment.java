/*
 * Builds a toolbar with a title, a menu image and a row of action icons, and reports clicks to a
 * host that implements ToolbarListener. onAttach picks up the host as listener. onCreateView binds
 * the views and then asks the listener for its actions, inflating one tinted icon per action. A
 * map from each icon view to its action lets one shared click listener report which action was
 * tapped. onDestroy unbinds every action from its icon and drops the map.
 */
package eu.syrario.sky.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.syrario.sky.R;

import java.util.HashMap;

public class ToolbarFragment extends Fragment {
	private ToolbarListener listener;
	private TextView titleView;
	private ImageView menuImage;
	private ViewGroup actionHolder;
	private LayoutInflater inflater;

	/**
	 * Fixed when the fragment is constructed; keeps onAttach(Activity) from assigning the listener
	 * on API 23 and later, where onAttach(Context) does it.
	 */
	private boolean isPreMarshmallow = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

	private ToolbarAction[] actions;
	/**
	 * Keys are the ImageViews returned by createActionIcon, not their wrappers, since the icons
	 * are the views that carry the click listener.
	 */
	private HashMap<View, ToolbarAction> actionViews = new HashMap<>();

	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (listener != null)
				listener.onActionClicked(ToolbarFragment.this, actionViews.get(view));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_toolbar, container, false);
		bindViews(view);
		// Must follow bindViews, because setActions adds its icons into actionHolder.
		setupListeners();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(isPreMarshmallow && activity instanceof ToolbarListener) {
			listener = (ToolbarListener) activity;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if(context instanceof ToolbarListener) {
			listener = (ToolbarListener) context;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		releaseActions();
	}

	private void setupListeners() {
		if(listener != null) {
			setActions(listener.getActions(this));
		}

		if(menuImage != null) {
			menuImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(listener != null) {
						listener.onMenuClicked(ToolbarFragment.this);
					}
				}
			});
		}
	}

	private void releaseActions() {
		if(actions != null && actions.length > 0) {
			// Slots are cleared in place, and setActions keeps the caller's array without copying,
			// so the caller's array holds nulls afterwards.
			for(int i = actions.length - 1; i > -1; i--) {
				actions[i].unbindView();
				actions[i] = null;
			}

			actionViews = new HashMap<>();
		}
	}

	protected void bindViews(View view) {
		titleView = (TextView) view.findViewById(R.id.toolbar_text_view);
		menuImage = (ImageView) view.findViewById(R.id.toolbar_menu_image);

		actionHolder = (ViewGroup) view.findViewById(R.id.toolbar_action_icon_holder);
		// Emptying the holder and the map means a recreated view starts without icons left from an
		// earlier one.
		actionHolder.removeAllViews();
		actionViews.clear();
	}

	protected void setActions(ToolbarAction[] actions) {
		// Null or empty input leaves any earlier actions and icons as they were.
		if(actions == null || actions.length == 0)
			return;
		this.actions = actions;

		for(ToolbarAction action : actions) {
			ImageView tool = createActionIcon(action.getIconRes());

			tool.setOnClickListener(actionClickListener);

			actionViews.put(tool, action);

			action.bindView(tool);
		}
	}

	private ImageView createActionIcon(int iconRes) {
		// The wrapper is inflated without attaching and then added, so it gets layout params from
		// actionHolder; the caller receives the inner icon, not the wrapper.
		ViewGroup wrapper = (ViewGroup) getInflater().inflate(R.layout.toolbar_action_icon, actionHolder, false);
		actionHolder.addView(wrapper);

		ImageView icon = (ImageView) wrapper.findViewById(R.id.toolbar_item_icon);
		icon.setImageResource(iconRes);

		return icon;
	}

	private LayoutInflater getInflater() {
		if(inflater == null) {
			inflater = LayoutInflater.from(getActivity());
		}

		return inflater;
	}

	public void setTitle(CharSequence text) {
		// Needs onCreateView to have run first; before that titleView is null.
		titleView.setText(text);
	}

	public void setTitleResource(int resId) {
		titleView.setText(resId);
	}

	public void setMenuImage(int resId) {
		if(menuImage != null) {
			menuImage.setImageResource(resId);
		}
	}

	public static final class ToolbarAction {
		private final int id;
		private final String label;
		private final int iconRes;
		private ImageView view;
		/**
		 * Zero means no tint; any other colour is multiplied over the icon in bindView.
		 */
		private int tint;

		public ToolbarAction(int id, String label, int iconRes, int tint) {
			this.id = id;
			this.label = label;
			this.iconRes = iconRes;
			this.tint = tint;
		}

		public int getId() {
			return id;
		}
		public int getIconRes() {
			return iconRes;
		}

		@SuppressWarnings("ConstantConditions")
		private void bindView(ImageView view) {
			this.view = view;

			if(tint != 0 && view != null)
				this.view.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
		}

		private void unbindView() {
			// Clears the click listener and tag set on the icon and drops the reference; a second
			// call does nothing.
			if(view != null) {
				view.setOnClickListener(null);
				view.setTag(null);
				view = null;
			}
		}
	}

	public interface ToolbarListener {
		void onMenuClicked(ToolbarFragment fragment);
		void onActionClicked(ToolbarFragment fragment, ToolbarAction action);
		ToolbarAction[] getActions(ToolbarFragment fragment);
	}
}
