package sk.zalmezo.framework.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ui.Component;

/**
 * A tappable icon with a label; subclasses say what a tap does in onClick().
 */
public class Link extends Component {
	private String text = "";
	private int imageId = 0;

	public Link() {
		super(R.layout.component_link);
	}

	@Override
	public View getView(ViewGroup container) {
		super.getView(container);
		((TextView) view.findViewById(R.id.link_text)).setText(text);
		if (imageId != 0) ((ImageView) view.findViewById(R.id.link_image)).setImageResource(imageId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Link.this.onClick();
			}
		});
		return view;
	}

	public void onClick() {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
}
