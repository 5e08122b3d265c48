package com.yf.smart.lenovo.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.lenovo.R;

/**
 * The views of one row: a setting (name, switch, value text, arrow), a personal-page entry (icon,
 * title, detail, value, unit icon) or a ranking entry (rank, photo, nickname, steps). A view the
 * row does not hold stays null.
 */
public class LabeledTextRow {
	public final TextView labelView;
	public final TextView title;
	public final TextView valueView;
	public final TextView value;
	public final TextView detail;
	public final OptionToggleButton toggle;
	public final View arrow;
	public final ImageView icon;
	public final ImageView unitIcon;
	public final TextView rankText;
	public final TextView nicknameText;
	public final TextView stepText;
	public final ImageView headImage;

	private LabeledTextRow(View row) {
		labelView = title = (TextView) row.findViewById(R.id.option_name);
		valueView = value = (TextView) row.findViewById(R.id.option_name_tip);
		detail = (TextView) row.findViewById(R.id.option_detail);
		toggle = (OptionToggleButton) row.findViewById(R.id.option_toggle);
		arrow = row.findViewById(R.id.option_arrow);
		icon = (ImageView) row.findViewById(R.id.option_icon);
		unitIcon = (ImageView) row.findViewById(R.id.option_unit_icon);
		rankText = (TextView) row.findViewById(R.id.friend_rank_number);
		nicknameText = (TextView) row.findViewById(R.id.fri_name);
		stepText = (TextView) row.findViewById(R.id.fri_value);
		headImage = (ImageView) row.findViewById(R.id.fri_iv_photo);
	}

	public static LabeledTextRow from(View row) {
		return new LabeledTextRow(row);
	}

	/** The row with the given id inside parent. */
	public static LabeledTextRow find(View parent, int rowId) {
		return from(parent.findViewById(rowId));
	}

	public static LabeledTextRow fromParent(View parent, int rowId) {
		return find(parent, rowId);
	}

	public static LabeledTextRow create(View parent, int rowId) {
		return find(parent, rowId);
	}
}
