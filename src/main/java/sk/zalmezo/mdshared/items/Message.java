/*
 * Represents one chat message as a list item and builds its row in the message list. The message
 * fields (sender, receiver, date, text, attachment) are named properties, and messages sort by
 * date. getView picks the sent or received layout and styles unread received messages for
 * dispatchers. It wires a checkbox that starts read or unread connectors, and it shows any
 * attachment as an inline image, a download link or an opened file via showAttachment. The static
 * fields oldScroll, attachmentRow and animateView are shared by every row, so animateView must be
 * assigned before any row is tapped.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.requester.ConnectorAttachment;
import sk.zalmezo.mdshared.requester.ConnectorSetMessageAsRead;
import sk.zalmezo.mdshared.requester.ConnectorSetMessageAsUnread;
import sk.zalmezo.mdshared.ui.screens.ScreenRoute;

/**
 * Rows sort oldest first, because compareTo looks only at the date.
 */
public class Message extends ListItem implements Comparable<Message> {
	private static final long serialVersionUID = 1L;
	public PropertyInt id = new PropertyInt("id", 0);
	public static final int TYPE_SENT = 1;
	public static final int TYPE_RECEIVED = 2;
	/**
	 * Decides which layout a newly inflated row gets and whether the read checkbox is handled.
	 */
	public PropertyInt type = new PropertyInt("type", TYPE_RECEIVED);
	public PropertyText name = new PropertyText("name", "");
	public PropertyText nameId = new PropertyText("nameId", "");
	public PropertyInt nameType = new PropertyInt("nameType", 0);
	public PropertyText receiver = new PropertyText("receiver", "");
	public PropertyText receiverId = new PropertyText("receiverId", "");
	public PropertyInt receiverType = new PropertyInt("receiverType", 0);
	public PropertyLong date = new PropertyLong("date", 0);
	public PropertyText content = new PropertyText("content", "");
	public PropertyText attachmentPath = new PropertyText("atachmentPath", "");
	public PropertyText attachmentLabel = new PropertyText("atachmentLabel", "");
	public PropertyText attachmentFileName = new PropertyText("atachmentFileName", "");
	/**
	 * For received messages, true means the message still awaits reading: the row is drawn red and
	 * bold, and the checkbox shows unchecked.
	 */
	public PropertyBoolean isReadable = new PropertyBoolean("isReadable", false);

	@Override
	public int compareTo(Message other) {
		// Equal dates give 0, so messages with the same timestamp keep no defined order between
		// them; for example, dates 5 and 9 give -1.
		if (date.getValue() > other.date.getValue())
			return 1;
		else if (date.getValue() < other.date.getValue())
			return -1;
		return 0;
	}

	/**
	 * For example, name "A" and receiver "B" give "A -> B", while an empty receiver gives just
	 * "A".
	 */
	public String getTitle() {
		String title = name.getValue();
		if (!receiver.getValue().equals(""))
			title += " -> " + receiver.getValue();
		return title;
	}

	/**
	 * Shared by all messages: holds the raw screen Y of the last touch-down on any row, link or
	 * image.
	 */
	public static int oldScroll = 0;
	/**
	 * Holds the layout of the last row whose attachment link was tapped, whether the file was
	 * opened or a download was started.
	 */
	public static LinearLayout attachmentRow = null;

	@Override
	public View getView(Context context, View convertView, ViewGroup parent) {
		// Remembers where a touch started so the list scroll position is known
		class OnScroll implements View.OnTouchListener {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					oldScroll = (int) event.getRawY();
				}
				// Returning false leaves the touch unconsumed, so clicks and list scrolling still
				// work.
				return false;
			}
		}

		View.OnTouchListener onScroll = new OnScroll();

		View rowView;
		// The sent or received layout is chosen only when a new row is inflated; a recycled
		// convertView is reused as it is.
		if (convertView == null) {
			rowView = LayoutInflater.from(context).inflate(type.getValue() == TYPE_SENT ? R.layout.item_message_sent : R.layout.item_message_received, parent,
					false);
		} else
			rowView = convertView;

		// Both branches set colour and typeface because a reused row may carry the styling of
		// another message.
		if (isReadable.getValue() && type.getValue() == TYPE_RECEIVED && ApplicationMD.isModeDispatcher()) {
			((TextView) rowView.findViewById(R.id.body)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.red));
			((TextView) rowView.findViewById(R.id.body)).setTypeface(null, Typeface.BOLD);
		} else {
			((TextView) rowView.findViewById(R.id.body)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.black));
			((TextView) rowView.findViewById(R.id.body)).setTypeface(null, Typeface.NORMAL);
		}
		((TextView) rowView.findViewById(R.id.date)).setText(Helper.getTimeAsText(date.getValue(), null));
		((TextView) rowView.findViewById(R.id.body)).setText(content.getValue());
		if (type.getValue() == TYPE_RECEIVED) {
			// The listener is cleared before setChecked so that restoring the state does not start
			// a read or unread request; checked means read.
			if (ApplicationMD.isModeDispatcher()) {
				((CheckBox) rowView.findViewById(R.id.accepted)).setOnCheckedChangeListener(null);
				((CheckBox) rowView.findViewById(R.id.accepted)).setChecked(!isReadable.getValue());
				((CheckBox) rowView.findViewById(R.id.accepted)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked)
							new ConnectorSetMessageAsRead(Message.this).start();
						else
							new ConnectorSetMessageAsUnread(Message.this).start();
					}
				});
			} else {
				((CheckBox) rowView.findViewById(R.id.accepted)).setVisibility(View.GONE);
			}
		}
		((ImageView) rowView.findViewById(R.id.attachmentImage)).setImageBitmap(null);

		// The attachment area appears only when the message has a label.
		if (attachmentLabel.getValue().equals(""))
			rowView.findViewById(R.id.layoutAttachment).setVisibility(View.GONE);
		else {
			rowView.findViewById(R.id.layoutAttachment).setVisibility(View.VISIBLE);
			// A reused row may still show another message's image or download progress.
			rowView.findViewById(R.id.attachmentImage).setVisibility(View.GONE);
			rowView.findViewById(R.id.attachmentProgressBar).setVisibility(View.GONE);
			final TextView label = (TextView) rowView.findViewById(R.id.attachmentLink);
			label.setVisibility(View.VISIBLE);
			final LinearLayout layout = (LinearLayout) rowView;
			String lowerPath = attachmentFileName.getValue().toLowerCase(Locale.getDefault());
			// Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole
			// name is used, e.g. "Trip.RFV" gives "rfv".
			String ext = lowerPath.substring(lowerPath.lastIndexOf(".") + 1);
			// .rfv attachments are routes, marked with a route icon
			if (ext.equals("rfv")) {
				Drawable routeIcon = ActivityMD.getActivity().getResources().getDrawable(R.drawable.route);
				// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be
				// set first.
				routeIcon.setBounds(0, 0, 32, 32);
				label.setCompoundDrawables(routeIcon, null, null, null);
			} else {
				label.setCompoundDrawables(null, null, null, null);
			}
			label.setText(attachmentLabel.getValue());
			label.setOnTouchListener(onScroll);
			label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The file is looked up again at click time because it may have been
					// downloaded after the row was built.
					File dirAttachments = ActivityMD.getAttachments(v.getContext());

					File file = getAttachmentFile(dirAttachments);
					if (file.exists()) {
						attachmentRow = layout;
						String lowerPath = file.getAbsolutePath().toLowerCase(Locale.getDefault());
						String ext = lowerPath.substring(lowerPath.lastIndexOf(".") + 1);
						// Images replace the link with an inline picture; tapping the picture
						// opens it, while other files open at once.
						if (ext.equals("jpg") || ext.equals("gif") || ext.equals("png") || ext.equals("jpeg") || ext.equals("bmp")) {
							layout.findViewById(R.id.attachmentLink).setVisibility(View.GONE);
							try {
								Bitmap b = Helper.getBitmap(file.getAbsolutePath());
								ImageView imageAttach = ((ImageView) layout.findViewById(R.id.attachmentImage));
								imageAttach.setImageBitmap(b);
								imageAttach.setVisibility(View.VISIBLE);
								final String filePath = file.getAbsolutePath();
								imageAttach.setOnTouchListener(onScroll);
								imageAttach.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showAttachment(filePath);
									}
								});
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else
							showAttachment(file.getAbsolutePath());
					} else {
						// Not downloaded yet: fetch it and show progress meanwhile
						final ConnectorAttachment connector = new ConnectorAttachment(attachmentPath.getValue(), attachmentLabel.getValue(), attachmentFileName.getValue());
						// The row is remembered, the progress bar is shown and the link is hidden
						// before the download connector starts.
						attachmentRow = layout;
						layout.findViewById(R.id.attachmentProgressBar).setVisibility(View.VISIBLE);
						label.setVisibility(View.GONE);
						connector.start();
					}
				}
			});
			// When the row is built, an image that is already downloaded is shown inline at once;
			// other file types keep the link.
			File dirAttachments = ActivityMD.getAttachments(context);
			File file = getAttachmentFile(dirAttachments);
			if (file.exists()) {
				lowerPath = file.getAbsolutePath().toLowerCase(Locale.getDefault());
				ext = lowerPath.substring(lowerPath.lastIndexOf(".") + 1);
				if (ext.equals("jpg") || ext.equals("gif") || ext.equals("png") || ext.equals("jpeg") || ext.equals("bmp")) {
					rowView.findViewById(R.id.attachmentLink).setVisibility(View.GONE);
					try {
						ImageView imageAttach = ((ImageView) rowView.findViewById(R.id.attachmentImage));
						imageAttach.setImageBitmap(Helper.getBitmap(file.getAbsolutePath()));
						imageAttach.setVisibility(View.VISIBLE);
						final String filePath = file.getAbsolutePath();
						imageAttach.setOnTouchListener(onScroll);
						imageAttach.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showAttachment(filePath);
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}

		}

		// Tapping the row copies the message text into the shared input field and resets
		// animateView's top margin to 0.
		rowView.setOnTouchListener(onScroll);
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText messageField = (EditText) ActivityMD.getActivity().findViewById(R.id.message);
				messageField.setText(content.getValue());
				// animateView is static and must be set elsewhere before any row is clicked.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) animateView.getLayoutParams();
				layoutParams.topMargin = 0;
				animateView.setLayoutParams(layoutParams);
			}
		});
		return rowView;
	}

	public static LinearLayout animateView = null;

	/**
	 * With an empty attachmentPath, the file name alone is used as the path. Otherwise the file is
	 * resolved inside dirAttachments, and a name whose canonical path leaves that folder (e.g.
	 * "../x.jpg") or cannot be resolved falls back to the folder plus the bare name "x.jpg".
	 */
	private File getAttachmentFile(File dirAttachments) {
		if (attachmentPath.getValue().equals(""))
			return new File(attachmentFileName.getValue());
		File file = new File(dirAttachments, attachmentFileName.getValue());
		try {
			String base = dirAttachments.getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/att2/f" from matching the base
			// "/data/att".
			if (!base.endsWith(File.separator))
				base += File.separator;
			if (file.getCanonicalPath().startsWith(base))
				return file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new File(dirAttachments, file.getName());
	}

	/**
	 * Opens a file: ".rfv" files are parsed as routes and shown in ScreenRoute, and any other file
	 * goes to another app through a FileProvider view intent. Every failure is only printed, and
	 * nothing is shown.
	 */
	public static void showAttachment(String path) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			File f = new File(path);
			String ext = f.getName().substring(f.getName().lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
			if (ext.equals("rfv")) {
				// Route file: JSON with start, end, waypoints and encoded path
				String result = null;
				if (f.exists()) {
					try {
						FileReader reader = new FileReader(f);
						// The whole file is read in one call into a buffer sized from the file
						// length.
						char[] content = new char[(int) f.length()];
						reader.read(content);
						result = new String(content);
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					Route r = new Route();
					JSONObject obj = new JSONObject(result);
					JSONObject start = obj.getJSONObject("start");
					JSONObject end = obj.getJSONObject("end");
					JSONArray waypoints = obj.getJSONArray("waypoints");
					String encodedPath = obj.getString("encodedPath");
					// The JSON stores coordinates as lng and lat, but LatLng takes latitude first.
					double lng = start.getDouble("lng");
					double lat = start.getDouble("lat");
					r.start = new LatLng(lat, lng);
					// Waypoints become viapoints in the same order as in the file, between start
					// and end.
					for (int i = 0; i < waypoints.length(); i++) {
						JSONObject p = waypoints.getJSONObject(i);
						lng = p.getDouble("lng");
						lat = p.getDouble("lat");
						r.viapoints.add(new LatLng(lat, lng));
					}
					lng = end.getDouble("lng");
					lat = end.getDouble("lat");
					r.end = new LatLng(lat, lng);
					r.route = encodedPath;
					// The route screen opens on top of the current screen.
					new ScreenRoute(r, Screen.getCurrentScreen()).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// The MIME type comes from the lowercased extension, so an unknown extension gives
				// a null type.
				intent.setDataAndType(FileProvider.getUriForFile(ActivityMD.getActivity().getApplicationContext(), ApplicationMD.getFileProviderAuthority(), f),
						MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
				// Without this grant, the receiving app could not read the content URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				ActivityMD.getActivity().startActivity(intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
