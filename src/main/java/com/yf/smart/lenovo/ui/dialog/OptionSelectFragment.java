/*
 * A dialog base that shows a title bar and a single-choice list of string options. Subclasses must
 * call the setters (options, title, starting position) before the content view is built, because
 * createContentView reads them only once. Both the title-bar back button and the hardware back key
 * go to onBackPressed, which dismisses by default. Clicks on rows other than the starting one go
 * to onItemClick. onConfirm receives the answer to the "select" confirmation, and both are empty
 * hooks for subclasses to fill.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.smart.lenovo.R;

public class OptionSelectFragment extends WindowDialogFragment
	implements AdapterView.OnItemClickListener, ConfirmDialogFragment.ConfirmListener {
	private ListView optionList;
	private String optionsTitle;
	private String optionsKey;
	/**
	 * An empty array makes the adapter report zero rows if setOptions is never called.
	 */
	private String[] options = new String[0];
	private DialogFragment loadingDialog;
	/**
	 * The starting row; it is never updated after setup.
	 */
	private int selectedItemPosition;

	protected void setKey(String key) {
		optionsKey = key;
	}

	protected void setSelectedPosition(int position) {
		selectedItemPosition = position;
	}

	protected void setTitleText(String titleText) {
		optionsTitle = titleText;
	}

	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_option, null);
		View titleBar = view.findViewById(R.id.title_bar);
		// The shared title bar has an edit button that this dialog hides.
		titleBar.findViewById(R.id.at_edit).setVisibility(View.GONE);
		((TextView) titleBar.findViewById(R.id.at_tv_title)).setText(optionsTitle);
		titleBar.findViewById(R.id.at_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ListView optionList = (ListView) view.findViewById(R.id.option_list);
		this.optionList = optionList;
		optionList.setAdapter(new OptionAdapter());
		// Scrolls to the starting row and marks it as checked, so subclasses reading
		// getCheckedItemPosition see it until another row is tapped.
		optionList.setSelection(selectedItemPosition);
		optionList.setItemChecked(selectedItemPosition, true);
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the starting row is filtered, because selectedItemPosition keeps its
				// initial value even after other rows are tapped.
				if (selectedItemPosition != position) {
					OptionSelectFragment.this.onItemClick(parent, view, position, id);
				}
			}
		});
		return view;
	}

	@Override
	protected void onDialogCreated(Dialog dialog) {
		super.onDialogCreated(dialog);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean eatKey = false;
				// Only ACTION_DOWN is handled, so one press acts once. Returning true consumes the
				// back key, so the dialog closes only if onBackPressed dismisses it.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed();
					eatKey = true;
				}
				return eatKey;
			}
		});
	}

	protected void onBackPressed() {
		dismissSafely();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void onConfirm(String tag, boolean result) {

	}

	protected void noteStateNotSaved() {
		// This class implements ConfirmListener, whose onConfirm subclasses override to act on the
		// "select" answer.
		ConfirmDialogFragment.show(getChildFragmentManager(), "select", getString(R.string.sure_to_save_modifying));
	}

	protected void showLoading(String message) {
		loadingDialog = MessageDialogFragment.showMessage(getChildFragmentManager(), message);
	}

	private class OptionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return options.length;
		}

		@Override
		public Object getItem(int position) {
			return options[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Each row is cast to TextView, so the select_item layout's root must be a
				// TextView.
				view = LayoutInflater.from(getActivity()).inflate(R.layout.select_item, parent, false);
			}
			((TextView) view).setText(options[position]);
			return view;
		}
	}

	protected ListView getOptionList() {
		return optionList;
	}

	protected void setOptions(String[] options) {
		this.options = options;
	}
}
