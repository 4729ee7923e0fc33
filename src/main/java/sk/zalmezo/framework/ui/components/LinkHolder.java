/*
 * Lays out its links in rows inside the inflated layout. The number of links per row comes from
 * the display width divided by a minimum width in dp. A last row that is not full is padded with
 * invisible links.
 */
package sk.zalmezo.framework.ui.components;

import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Component;

public class LinkHolder extends Component {

	public 	ArrayList<Link> links;
	private int linksPerRow = 0;
	private int minWidth = 150;

	public LinkHolder() {
		super(R.layout.component_link_holder);
		links = new ArrayList<Link>();
	}

	@Override
	public View getView(ViewGroup container) {
		Display display = ActivityFramework.getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		
		// For example, a 1080-pixel display with 150 dp converting to 300 px gives 3 per row. A
		// display narrower than minWidth gives 0; the loop then resets after every link, so each
		// link gets its own row.
		linksPerRow = (width  / (int) Helper.convertDpToPixel(minWidth));
		
		//Put all links into one row when each of them would get
		//between minWidth and minWidth+20 dp
		int linkWidth = links.isEmpty() ? 0 : width  / links.size();
		// With the same numbers and 4 links, each link would get 270 px, which is below 300, so
		// the count stays at 3.
		if ((linkWidth <= (int) Helper.convertDpToPixel(minWidth+20))&&(linkWidth >= (int) Helper.convertDpToPixel(minWidth))) {
			linksPerRow = links.size();
		}
		// If all links fit, they share a single row. With no links the count is 0 and no row is
		// built.
		if (linksPerRow > links.size()) linksPerRow = links.size();
		
		super.getView(container);
		
		((LinearLayout)view).removeAllViews();
		int currentInRow = 0;
		LinkHolderRow currentRow = null;
		for (Link link: links){
			if (currentInRow == 0){
				currentRow = new LinkHolderRow();
				currentRow.getView((LinearLayout)view);
			}
			link.getView((LinearLayout)currentRow.getView());
			currentInRow++;
			if (currentInRow>=linksPerRow){
				currentInRow = 0;
			}
		}
		// Fills the partial last row with invisible placeholder links, which still take layout
		// space. In the example above, the row holding the fourth link gets two placeholders.
		if (currentInRow!=0){
			for (int i = currentInRow; i < linksPerRow; i++){
				Link link = new Link();
				link.getView((LinearLayout)currentRow.getView());
				link.getView().setVisibility(View.INVISIBLE);
			}
			
		}
		
		return view;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
	

}
