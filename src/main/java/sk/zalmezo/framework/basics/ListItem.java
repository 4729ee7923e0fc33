package sk.zalmezo.framework.basics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * A row of a List component; rows of one view type share recycled views.
 */
public abstract class ListItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int viewType = 0;

	public abstract View getView(Context context, View convertView, ViewGroup parent);

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
