package sk.zalmezo.framework.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ui.Component;

/**
 * A plain line of text.
 */
public class Text extends Component {
	private final String text;

	public Text(String text) {
		this(R.layout.component_text, text);
	}

	protected Text(int layout, String text) {
		super(layout);
		this.text = text;
	}

	@Override
	public View getView(ViewGroup container) {
		super.getView(container);
		((TextView) view.findViewById(R.id.text)).setText(text);
		return view;
	}
}
