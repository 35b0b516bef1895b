package com.fensalix.bfolders.android;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventListener;
import java.util.List;

/**
 * A date field: one button shows the date and opens the system date dialog. A start date is set
 * to the first moment of the chosen day, an end date to its last moment. The date may be null,
 * and the button then shows no date.
 */
public class DatePicker extends LinearLayout
{
	public interface DateChangeListener extends EventListener
	{
		public void onDateChanged(Calendar date);
	}

	List<DateChangeListener> changeListeners = new ArrayList<DateChangeListener>(2);

	private Button dateButton;

	private Calendar date;

	private final boolean startOfDay;

	/**
	 * startOfDay is true for a start date, false for an end date.
	 */
	public DatePicker(Context context, boolean startOfDay)
	{
		super(context);
		this.startOfDay = startOfDay;
		dateButton = new Button(context);
		addView(dateButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dateButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Prefilled from the date, or today when there is none.
				Calendar shown = date != null ? date : Calendar.getInstance();
				new DatePickerDialog(
					getContext(), new DatePickerDialog.OnDateSetListener()
					{
						@Override
						public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth)
						{
							Calendar chosen = Calendar.getInstance();
							chosen.clear();
							chosen.set(year, monthOfYear, dayOfMonth);
							if (!DatePicker.this.startOfDay) {
								chosen.add(Calendar.DATE, 1);
								chosen.add(Calendar.MILLISECOND, -1);
							}
							date = chosen;
							updateButtonText();
							notifyChangeListeners();
						}
					},
					shown.get(Calendar.YEAR),
					shown.get(Calendar.MONTH),
					shown.get(Calendar.DATE))
				.show();
			}
		});
		updateButtonText();
	}

	private void updateButtonText()
	{
		dateButton.setText(date == null ? ""
				: android.text.format.DateFormat.getMediumDateFormat(getContext()).format(date.getTime()));
	}

	public void addChangeListener(DateChangeListener listener)
	{
		changeListeners.add(listener);
	}

	protected void notifyChangeListeners()
	{
		for (DateChangeListener listener : changeListeners) {
			listener.onDateChanged(date);
		}
	}

	public Calendar getDate()
	{
		return date;
	}

	/**
	 * The button updates, but listeners are not notified.
	 */
	public void setDate(Calendar date)
	{
		this.date = date;
		updateButtonText();
	}
}
