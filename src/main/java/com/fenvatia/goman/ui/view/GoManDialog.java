/*
 * A configurable dialog that builds its body at runtime inside the content container of an
 * inflated layout. The constructor taking a type inflates a layout and finds the title, content,
 * button-bar and link views that every setter writes to. Callers then fill the body with a
 * message, a single-choice or multi-choice list, a plain list or a progress view, and show the
 * footer buttons by registering listeners. Selection state is kept in the dialog itself, in
 * currentStatus and mapCheck, so both list adapters and the item click handler share it.
 */
package com.fenvatia.goman.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.goman.R;

import java.util.HashMap;
import java.util.List;

public class GoManDialog extends Dialog implements android.view.View.OnClickListener,
		OnItemClickListener {

	public interface ListenerCallBack {
		public void onclick();
	}

	/**
	 * These are final and initialized with constants, so the switch in the constructor can use
	 * them as case labels.
	 */
	public final int TYPE_RADIO = 1;
	public final int TYPE_LIST = 2;
	public final int TYPE_CHECK = 3;

	Context context;
	TextView tvTitle;
	LinearLayout content;
	LinearLayout dialog_button;
	Button btnConfirm;
	Button btnCancle;
	TextView tranlogin;
	LinearLayout dialog_title;
	BaseAdapter adapter;

	public GoManDialog(Context context) {
		super(context);
		this.context = context;
	}

	public GoManDialog(Context context, boolean flag,
			OnCancelListener listener) {
		super(context, flag, listener);
		this.context = context;
	}

	/**
	 * Only this constructor inflates a layout and looks up the views, so the setters below depend
	 * on it. TYPE_RADIO uses the update layout; any other value, including unknown ones, falls
	 * back to the generic dialog layout.
	 */
	public GoManDialog(Context context, int theme, int type) {
		super(context, theme);
		this.context = context;
		View view;

		switch (type) {
		case TYPE_RADIO:
			view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
			break;
		case TYPE_LIST:
		case TYPE_CHECK:
		default:
			view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		}

		tvTitle = (TextView) view.findViewById(R.id.title);
		content = (LinearLayout) view.findViewById(R.id.dialog_content);
		dialog_button = (LinearLayout) view.findViewById(R.id.dialog_button);
		// The footer starts hidden and only appears once a confirm or cancel listener is
		// registered.
		dialog_button.setVisibility(View.GONE);

		btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		btnCancle = (Button) view.findViewById(R.id.btnCancle);
		tranlogin = (TextView) view.findViewById(R.id.tranlogin);
		dialog_title = (LinearLayout) view.findViewById(R.id.dialog_title);

		super.addContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		btnConfirm.setVisibility(View.GONE);
		btnCancle.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = LayoutParams.WRAP_CONTENT;
		// Worked example: on a display 1080 px wide the dialog becomes 1026 px wide, and its
		// height follows its content.
		p.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕的0.95
		getWindow().setAttributes(p);
	}

	@Override
	public void addContentView(View view, LayoutParams params) {
		super.addContentView(view, params);
	}

	/**
	 * Unlike the two-argument override, this appends to the dialog's content area below the title,
	 * not directly to the window.
	 */
	public void addContentView(View view) {
		content.addView(view);
	}

	public void setMessage(String str) {
		// The root of the inflated layout is cast straight to TextView, so that layout's root
		// element must be a TextView.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_list_msg, null);
		TextView tvMessage = (TextView) view;
		tvMessage.setText(str);
		content.addView(tvMessage);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
		dialog_title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		// Clicks are routed by view id, because this dialog is the single click listener for both
		// buttons and the link.
		switch (view.getId()) {
		case R.id.btnConfirm:
			confirmCallBack.onclick();
			break;
		case R.id.btnCancle:
			if (cancleCallBack != null) {
				cancleCallBack.onclick();
			} else {
				dismiss();
			}
			break;
		case R.id.tranlogin:
			tranloginCallBack.onclick();
		default:
		}
	}


	private ListenerCallBack cancleCallBack;
	private ListenerCallBack confirmCallBack;
	private ListenerCallBack tranloginCallBack;
	OnItemClickListener itemCallBack;

	/**
	 * Shows the footer and the confirm button, labels the button with btn1 and routes its clicks
	 * through onClick.
	 */
	public void setOnConfirmListener(String btn1, ListenerCallBack listener) {
		confirmCallBack = listener;
		dialog_button.setVisibility(View.VISIBLE);
		btnConfirm.setVisibility(View.VISIBLE);
		btnConfirm.setText(btn1);
		btnConfirm.setOnClickListener(this);
		btnConfirm.setVisibility(View.VISIBLE);
	}

	public void setOnCancleListener(String btn2, ListenerCallBack listener) {
		cancleCallBack = listener;
		dialog_button.setVisibility(View.VISIBLE);
		btnCancle.setVisibility(View.VISIBLE);
		btnCancle.setText(btn2);
		btnCancle.setOnClickListener(this);
		btnCancle.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the link text and routes its clicks through onClick to the given callback.
	 */
	public void setOnTranloginListener(ListenerCallBack listener) {
		tranloginCallBack = listener;
		tranlogin.setVisibility(View.VISIBLE);
		tranlogin.setOnClickListener(this);
	}

	public void setOnItemClick(OnItemClickListener listener) {
		itemCallBack = listener;
	}

	private String[] status;
	private List<String> list;
	private int dataType;

	@SuppressWarnings("deprecation")
	public void setDialogStyle(int style, String[] statuses) {
		// dataType tells both adapters where to read rows from: 1 means the status array, 2 means
		// the list set by the other overload.
		dataType = 1;
		ListView listview = new ListView(context);
		listview.setCacheColorHint(0);
		listview.setSelector(context.getResources().getDrawable(R.drawable.bg_listitem_pressed));
		listview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		status = statuses;

		// Any style other than TYPE_RADIO or TYPE_LIST attaches no adapter, and the adapter field
		// keeps whatever it held before.
		if (style == TYPE_RADIO) {
			adapter = new SingleAdapter();
			listview.setAdapter(adapter);
		} else if (style == TYPE_LIST) {
			adapter = new MutiAdapter();
			listview.setAdapter(adapter);
		}
		// Row clicks go to this dialog's onItemClick, which updates the selection state before
		// forwarding the click.
		listview.setOnItemClickListener(this);
		content.addView(listview);
	}

	@SuppressWarnings("deprecation")
	public void setDialogStyle(int style, List<String> items) {
		dataType = 2;
		ListView listview = new ListView(context);
		listview.setCacheColorHint(0);
		listview.setSelector(context.getResources().getDrawable(R.drawable.bg_listitem_pressed));
		listview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		list = items;

		if (style == TYPE_RADIO) {
			adapter = new SingleAdapter();
			listview.setAdapter(adapter);
		} else if (style == TYPE_LIST) {
			adapter = new MutiAdapter();
			listview.setAdapter(adapter);
		}
		listview.setOnItemClickListener(this);
		content.addView(listview);
	}

	/**
	 * Index of the row drawn as selected by SingleAdapter. It starts at 0, so the first row
	 * appears selected until a caller or a click changes it.
	 */
	private int currentStatus;

	public void setCurrentStatus(int value) {
		currentStatus = value;
	}

	public int getCurrentStatus() {
		return currentStatus;
	}

	/**
	 * Draws each row with a radio image that is marked only when its position equals
	 * currentStatus.
	 */
	class SingleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataType == 1 ? status.length : list.size();
		}

		@Override
		public Object getItem(int position) {
			return dataType == 1 ? status[position] : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.dialog_list_single, null);
			TextView text = (TextView) layout.findViewById(R.id.tvlist);
			text.setText(dataType == 1 ? status[position] : list.get(position));

			ImageView radioButton = (ImageView) layout.findViewById(R.id.dialogSingleCheck);

			// Example: with currentStatus 2, only row 2 gets radio_select and every other row gets
			// radio.
			if (currentStatus == position) {
				radioButton.setBackgroundResource(R.drawable.radio_select);
			} else {
				radioButton.setBackgroundResource(R.drawable.radio);
			}
			return layout;
		}
	}

	/**
	 * Draws each row with a checkbox whose state comes from mapCheck. A position counts as checked
	 * when it is present as a key.
	 */
	class MutiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataType == 1 ? status.length : list.size();
		}

		@Override
		public Object getItem(int position) {
			return dataType == 1 ? status[position] : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.dialog_list_muti, null);
			TextView text = (TextView) layout.findViewById(R.id.tvlist);
			text.setSingleLine(false);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			if (dataType == 1) {
				text.setText(status[position]);
			} else {
				text.setText(list.get(position));
			}

			final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.dialogCheck);
			// A focusable child inside a list row would take the row's clicks, so the box is made
			// non-focusable to let onItemClick still fire.
			checkBox.setFocusable(false);

			if (mapCheck.containsKey(position)) {
				checkBox.setChecked(true);
				checkBox.setButtonDrawable(R.drawable.ic_checkbox_checked);
			} else {
				checkBox.setChecked(false);
				checkBox.setButtonDrawable(R.drawable.ic_checkbox_unchecked);
			}

			// Ticking the box itself updates mapCheck directly, without going through onItemClick
			// or notifying the adapter.
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton thisButton, boolean check) {
					if (check) {
						mapCheck.put(position, true);
						checkBox.setChecked(true);
						checkBox.setButtonDrawable(R.drawable.ic_checkbox_checked);
					} else {
						if (mapCheck.containsKey(position)) {
							mapCheck.remove(position);
						}
						checkBox.setChecked(false);
						checkBox.setButtonDrawable(R.drawable.ic_checkbox_unchecked);
					}

				}
			});

			return layout;
		}

	}

	/**
	 * The set of checked positions, stored as keys. The stored value is always true and is never
	 * read.
	 */
	private HashMap<Integer, Boolean> mapCheck = new HashMap<Integer, Boolean>();;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// This runs for both adapter types, so it records currentStatus and also toggles mapCheck.
		// Example: clicking row 3 once adds key 3, and clicking it again removes it.
		currentStatus = position;
		if (mapCheck.containsKey(position)) {
			mapCheck.remove(position);
		} else {
			mapCheck.put(position, true);
		}

		// Redraws the rows so the radio image or checkbox shows the new state before the caller's
		// listener runs.
		adapter.notifyDataSetChanged();
		if (itemCallBack != null) {
			itemCallBack.onItemClick(parent, view, position, id);
		}
	}

	/**
	 * Returns the live map rather than a copy, so changes the caller makes affect which rows are
	 * drawn as checked.
	 */
	public HashMap<Integer, Boolean> getCheck() {
		return mapCheck;
	}

	/**
	 * Used by the plain array lists. It only forwards the click and changes no selection state.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (itemCallBack != null) {
				itemCallBack.onItemClick(parent, view, position, id);
			}
		}
	};

	@SuppressWarnings("deprecation")
	public void setArrayDialog(List<String> items) {
		ListView listview = new ListView(context);
				listview.setSelector(context.getResources().getDrawable(R.drawable.bg_listitem_pressed));
		listview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// A standard ArrayAdapter fills each row of the dialog_list layout with the string at its
		// position, so no radio button or checkbox is shown.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dialog_list, items);
		listview.setAdapter(adapter);

		addContentView(listview);
		listview.setOnItemClickListener(itemClickListener);
	}

	@SuppressWarnings("deprecation")
	public void setArrayDialog(String[] items) {
		ListView listview = new ListView(context);
		listview.setCacheColorHint(0);
		listview.setSelector(context.getResources().getDrawable(R.drawable.bg_listitem_pressed));
		listview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dialog_list, items);
		listview.setAdapter(adapter);

		addContentView(listview);
		listview.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Appends a progress layout to the content area with its message in black.
	 */
	public void setProgress(String str) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);

		TextView showmsgTextView = (TextView) view.findViewById(R.id.showmsg);
		showmsgTextView.setText(str);
		showmsgTextView.setTextColor(Color.BLACK);

		addContentView(view);
	}

}
