package sk.zalmezo.framework.ui.components;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ui.Component;

/**
 * One horizontal row of a LinkHolder.
 */
public class LinkHolderRow extends Component {
	public LinkHolderRow() {
		super(R.layout.component_link_holder_row);
	}
}
