/*
 * Builds and shows a styled dialog with an optional title, an optional message, optional confirm
 * and cancel buttons, or a caller-supplied content view. Each helper on the outer class fills a
 * Builder, calls create(), shows the result and returns it. create() inflates the dialog layout,
 * sizes its parts through UIUtils, hides the title, buttons or whole button row when their text is
 * missing, and wires each button to call the caller's listener and then dismiss. The helpers read
 * the stored context, which only the public one-argument constructor sets.
 */
package com.zalbera.webaischool.ui.common.window;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.webaischool.R;
import com.zalbera.webaischool.ui.common.ui.UIUtils;

public class TeacherCommonDialog extends Dialog {

	/**
	 * Set only by the public constructor; the themed constructor used by Builder.create leaves it
	 * null, so the create... helpers must be called on an instance built with the public
	 * constructor.
	 */
	private Context context = null;

	public TeacherCommonDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Used only by Builder.create, which passes R.style.CommonDialog as the theme.
	 */
	private TeacherCommonDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Null or blank text is skipped, so a title of "  " leaves the builder's title null and create
	 * hides the title view. A null listener means that button is never configured and create hides
	 * it; passing null for both hides the whole button row. Button captions come from
	 * common_confirm and common_cancel. The dialog is already showing when returned.
	 */
	public TeacherCommonDialog createCommonDialog(String title, String message,
			DialogInterface.OnClickListener positiveClickListener,
			DialogInterface.OnClickListener negativeClickListener) {

		Builder commonBuilder = new Builder(context);

		if (title != null && !"".equals(title.trim())) {
			commonBuilder.setTitle(title);
		}

		if (message != null && !"".equals(message.trim())) {
			commonBuilder.setMessage(message);
		}

		if (positiveClickListener != null) {
			commonBuilder.setPositiveButton(
					context.getResources()
							.getText(R.string.common_confirm)
							.toString(), positiveClickListener);
		}

		if (negativeClickListener != null) {
			commonBuilder.setNegativeButton(
					context.getResources()
							.getText(R.string.common_cancel)
							.toString(), negativeClickListener);
		}
		TeacherCommonDialog dialog = commonBuilder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * Same flow as the String overload, but the text comes from resource ids. The title is checked
	 * after trimming, the message only for being empty, so a message of only spaces is still set.
	 */
	public TeacherCommonDialog createCommonDialog(int title, int message,
			DialogInterface.OnClickListener positiveClickListener,
			DialogInterface.OnClickListener negativeClickListener) {

		Builder commonBuilder = new Builder(context);

		if (context.getResources().getText(title) != null&& !"".equals(context
				.getResources().getText(title).toString().trim())) {
			commonBuilder.setTitle(context.getResources().getText(title).toString());
		}

		if (context.getResources().getText(message) != null && !"".equals(context
				.getResources().getText(message).toString())) {
			commonBuilder.setMessage(context.getResources().getText(message)
					.toString());
		}

		if (positiveClickListener != null) {
			commonBuilder.setPositiveButton(
					context.getResources()
							.getText(R.string.common_confirm)
							.toString(), positiveClickListener);
		}

		if (negativeClickListener != null) {
			commonBuilder.setNegativeButton(
					context.getResources()
							.getText(R.string.common_cancel)
							.toString(), negativeClickListener);
		}
		TeacherCommonDialog dialog = commonBuilder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * With no title, message or button text, create hides the title view and the button row, and v
	 * replaces the children of the content container.
	 */
	public Dialog createDialogWithView(View v) {
		Builder commonBuilder = new Builder(context);
		commonBuilder.setLayoutView(v);
		TeacherCommonDialog dialog = commonBuilder.create();
		dialog.show();
		return dialog;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Collects settings through chaining setters that return this; nothing touches a dialog until
	 * create() is called.
	 */
	public static class Builder {
		private Context context = null;
		private String title = null;
		private String message = null;
		private String positiveBtnTxt = null;
		private String negativeBtnTxt = null;
		private View view = null;
		private View layoutView = null;
		private boolean cancelable = true;
		/**
		 * Both default to true, so a dialog can be cancelled by back or an outside touch unless
		 * the caller turns this off.
		 */
		private boolean isCanceledOnTouchOutside = true ; 

		DialogInterface.OnClickListener positiveBtnClickListener = null;

		DialogInterface.OnClickListener negativeBtnClickListener = null;

		private DialogInterface.OnKeyListener keyListener = null;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getResources().getText(message);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getResources().getText(title);
			return this;
		}

		public Builder setView(View v) {
			this.view = v;
			return this;
		}

		public Builder setLayoutView(View v) {
			this.layoutView = v;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
		public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
			this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
			return this;
		}
		public Builder setPositiveButton(String positiveBtnTxt,
				DialogInterface.OnClickListener listener) {
			this.positiveBtnTxt = positiveBtnTxt;
			this.positiveBtnClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int positiveBtnTxt,
				DialogInterface.OnClickListener listener) {
			this.positiveBtnTxt = (String) context.getText(positiveBtnTxt);
			this.positiveBtnClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeBtnTxt,
				DialogInterface.OnClickListener listener) {
			this.negativeBtnTxt = negativeBtnTxt;
			this.negativeBtnClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeBtnTxt,
				DialogInterface.OnClickListener listener) {
			this.negativeBtnTxt = (String) context.getText(negativeBtnTxt);
			this.negativeBtnClickListener = listener;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			this.keyListener = listener;
			return this;
		}

		/**
		 * setContentView must run first; every findViewById below depends on the inflated layout,
		 * and the casts assume the ids exist with the view types used here.
		 */
		public TeacherCommonDialog create() {
			final TeacherCommonDialog dialog = new TeacherCommonDialog(context,
					R.style.CommonDialog);

			dialog.setContentView(R.layout.teacher_common_dialog);
			
			LinearLayout dialogLayout = (LinearLayout) dialog
					.findViewById(R.id.teacher_dialog_layout);
			// Sizes are design values passed through UIUtils.getInstance(context), for example a
			// minimum height from 300 and a width from 650, rather than raw pixels.
			dialogLayout.setMinimumHeight(UIUtils.getInstance(context).getHeight(300));
			dialogLayout.getLayoutParams().width = UIUtils.getInstance(context).getWidth(650);
			
			LinearLayout topLayout = (LinearLayout) dialog
					.findViewById(R.id.teacher_dialog_top);
			
			LinearLayout.LayoutParams topLayoutParams=(LinearLayout.LayoutParams)topLayout.getLayoutParams();
			topLayoutParams.topMargin=UIUtils.getInstance(context).getHeight(20);
			topLayoutParams.leftMargin=UIUtils.getInstance(context).getWidth(20);
			
			// set the dialog title
			TextView titleTextView = ((TextView) dialog
					.findViewById(R.id.teacher_dialog_title));
			// COMPLEX_UNIT_PX makes the scaled width value the text size in pixels, with no
			// further density conversion.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(context).getWidth(50));
			titleTextView.getLayoutParams().height = UIUtils.getInstance(context).getHeight(60);
			// Only null hides the title; an empty string set directly on the Builder still shows
			// an empty, visible title.
			if (title != null) {
				titleTextView.setText(title);
				titleTextView.setVisibility(View.VISIBLE);
			} else {
				titleTextView.setVisibility(View.GONE);
			}

			// set the dialog message
			TextView messageTextView = ((TextView) dialog
					.findViewById(R.id.teacher_dialog_message));
			messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(context).getWidth(40));
			LinearLayout.LayoutParams messageTextParams = (LinearLayout.LayoutParams) messageTextView
					.getLayoutParams();
			messageTextParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			messageTextParams.topMargin=UIUtils.getInstance(context).getHeight(20);
			messageTextView.setMinHeight(UIUtils.getInstance(context).getHeight(120));

			// With no message, the text view keeps whatever text the layout gives it.
			if (message != null) {
				messageTextView.setText(message);
			}

			LinearLayout dialogBottom = ((LinearLayout) dialog
					.findViewById(R.id.teacher_dialog_bottom));

			LinearLayout.LayoutParams dialogBottomLayoutParams = (LinearLayout.LayoutParams) dialogBottom
					.getLayoutParams();

			dialogBottomLayoutParams.topMargin = UIUtils.getInstance(context).getHeight(20);
			dialogBottomLayoutParams.bottomMargin = UIUtils.getInstance(context).getHeight(15);
			// The row height is fixed here, so both buttons share the height derived from 70.
			dialogBottomLayoutParams.height = UIUtils.getInstance(context).getHeight(70);

			// set the confirm button
			if (positiveBtnTxt != null && !"".equals(positiveBtnTxt)) {
				// This branch runs only for non-null, non-empty text; otherwise the button is
				// hidden below.
				Button positiveBtn = (Button) dialog
						.findViewById(R.id.teacher_dialog_button_ok);
				positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(context).getWidth(40));

				LinearLayout.LayoutParams positiveBtnLayoutParams = (LinearLayout.LayoutParams) positiveBtn
						.getLayoutParams();

				positiveBtn.getLayoutParams().width = UIUtils.getInstance(context).getWidth(175);
				// The right margin spaces the confirm button away from the cancel button beside
				// it.
				positiveBtnLayoutParams.rightMargin = UIUtils.getInstance(context).getWidth(100);
				positiveBtn.setText(positiveBtnTxt);
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (positiveBtnClickListener != null) {
							positiveBtnClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
						// The dialog is dismissed after the listener returns, so listeners need
						// not dismiss it themselves.
						dialog.dismiss();
					}
				});
			} else {
				dialog.findViewById(R.id.teacher_dialog_button_ok).setVisibility(
						View.GONE);
			}

			// set the cancel button
			if (negativeBtnTxt != null && !"".equals(negativeBtnTxt)) {
				// Mirrors the confirm button, passing BUTTON_NEGATIVE, with no extra margin.
				Button negativeBtn = (Button) dialog
						.findViewById(R.id.teacher_dialog_button_cancel);

				negativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(context).getWidth(40));
				negativeBtn.getLayoutParams().width = UIUtils.getInstance(context).getWidth(175);
				negativeBtn.setText(negativeBtnTxt);
				negativeBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeBtnClickListener != null) {
							negativeBtnClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
						dialog.dismiss();
					}
				});
			} else {
				dialog.findViewById(R.id.teacher_dialog_button_cancel)
						.setVisibility(View.GONE);
			}

			// When neither button has text, the whole bottom row is hidden, as happens for
			// createDialogWithView.
			if ((positiveBtnTxt == null || "".equals(positiveBtnTxt))
					&& (negativeBtnTxt == null || "".equals(negativeBtnTxt))) {
				((LinearLayout) dialog.findViewById(R.id.teacher_dialog_bottom))
						.setVisibility(View.GONE);
			}

			if (keyListener != null) {
				dialog.setOnKeyListener(keyListener);
			}

			// A layout view replaces every child the inflated layout put in the content container,
			// and the container loses its background and minimum size so that view alone sets the
			// size.
			if (layoutView != null) {
				LinearLayout mainLayout = (LinearLayout) dialog
						.findViewById(R.id.teacher_layout_content);
				
				LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) mainLayout
						.getLayoutParams();
				
				mainLayoutParams.topMargin = UIUtils.getInstance(context).getHeight(20);
				mainLayoutParams.gravity=Gravity.LEFT;
				mainLayout.removeAllViews();
				mainLayout.setBackgroundColor(Color.TRANSPARENT);
				mainLayout.setMinimumHeight(0);
				mainLayout.setMinimumWidth(0);
				mainLayout.addView(layoutView);
				// This value is overwritten by the setCanceledOnTouchOutside call at the end, so
				// the builder field decides the final behaviour.
				dialog.setCanceledOnTouchOutside(true);
			}

			// Applied last so these settings override anything set earlier in create.
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
			return dialog;
		}
	}
}
