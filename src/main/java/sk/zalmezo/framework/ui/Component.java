package sk.zalmezo.framework.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A piece of UI inflated from one layout into a container.
 */
public class Component {
	private final int layout;
	protected View view;

	public Component(int layout) {
		this.layout = layout;
	}

	public View getView(ViewGroup container) {
		view = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
		container.addView(view);
		return view;
	}

	public View getView() {
		return view;
	}
}
