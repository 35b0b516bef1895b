/*
 * A compound widget with two buttons that show the date and the time of one Calendar, formatted
 * with the supplied DateFormats. Tapping a button opens the platform date dialog or the 24-hour
 * time dialog, seeded from that Calendar. The chosen fields are written back into the same
 * Calendar instance, then the button texts are refreshed and every registered listener is
 * notified. setDateAndTime must run before any button text refresh or dialog, because dateAndTime
 * starts out null.
 */
package com.fensalix.bfolders.android;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.fensalix.bfolders.base.DateFormats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.List;

public class DateTimePicker extends LinearLayout
{
	public interface DateTimeChangeListener extends EventListener
	{
		public void onDateTimeChanged(Calendar date);
	}

	/**
	 * Listeners are kept in registration order; the same listener can be added twice and is then
	 * called twice.
	 */
	List<DateTimeChangeListener> changeListeners = new ArrayList<DateTimeChangeListener>(2);

	private Button dateButton;
	private Button timeButton;

	/**
	 * Holds the caller's Calendar itself, not a copy, so the dialogs mutate the object the caller
	 * passed to setDateAndTime.
	 */
	private Calendar dateAndTime;

	private DateFormats formats;

	public DateTimePicker(Context context, DateFormats formats)
	{
		super(context);
		this.formats = formats;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated buttons become children of this layout and the
		// findViewById calls below can find them.
		inflater.inflate(ResourceIds.LayoutIds.date_time_picker, this, true);

		dateButton = (Button)findViewById(ResourceIds.IdIds.date_button);
		dateButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new DatePickerDialog(
					getContext(), new DatePickerDialog.OnDateSetListener()
					{

						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
						{
							// DatePicker months are zero-based like Calendar.MONTH, so the value
							// is stored unchanged; for example, March arrives as 2.
							calendarOf(DateTimePicker.this).set(Calendar.YEAR, year);
							calendarOf(DateTimePicker.this).set(Calendar.MONTH, monthOfYear);
							calendarOf(DateTimePicker.this).set(Calendar.DATE, dayOfMonth);
							refreshFromCalendar(DateTimePicker.this);
							DateTimePicker.this.notifyChangeListeners();
						}
					},
					calendarOf(DateTimePicker.this).get(Calendar.YEAR),
					calendarOf(DateTimePicker.this).get(Calendar.MONTH),
					calendarOf(DateTimePicker.this).get(Calendar.DATE))
				.show();
			}
		});

		timeButton = (Button)findViewById(ResourceIds.IdIds.time_button);
		timeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new TimePickerDialog(
					getContext(),
					new TimePickerDialog.OnTimeSetListener()
					{
						public void onTimeSet(TimePicker view, int hour, int minute)
						{
							// The dialog is in 24-hour mode, so hour is 0 to 23 and maps directly
							// onto HOUR_OF_DAY; seconds and milliseconds are left as they were.
							calendarOf(DateTimePicker.this).set(Calendar.HOUR_OF_DAY, hour);
							calendarOf(DateTimePicker.this).set(Calendar.MINUTE, minute);
							refreshFromCalendar(DateTimePicker.this);
							DateTimePicker.this.notifyChangeListeners();
						}
					},
					calendarOf(DateTimePicker.this).get(Calendar.HOUR_OF_DAY),
					calendarOf(DateTimePicker.this).get(Calendar.MINUTE),
					true) // 24hr
					.show();
			}
		});
	}

	static Calendar calendarOf(DateTimePicker picker)
	{
		return picker.dateAndTime;
	}

	/**
	 * Update the buttons of the picker to show the current state of its calendar
	 * 
	 * @param picker
	 */
	static void refreshFromCalendar(DateTimePicker picker)
	{
		picker.updateButtonTexts();
	}

	/**
	 * Both texts are formatted from the same instant, so the date and time buttons always agree;
	 * this requires dateAndTime to be set.
	 */
	private void updateButtonTexts()
	{
		Date date = dateAndTime.getTime();
		dateButton.setText(formats.dateFormat.format(date));
		timeButton.setText(formats.timeFormat.format(date));
	}

	/**
	 * Event handling
	 */
	public void addChangeListener(DateTimeChangeListener listener)
	{
		changeListeners.add(listener);
	}

	protected void notifyChangeListeners()
	{
		// Listeners receive the live Calendar, so any change a listener makes also changes what
		// the widget holds.
		Calendar date = getDateAndTime();
		for (DateTimeChangeListener listener : changeListeners) {
			listener.onDateTimeChanged(date);
		}
	}

	public void removeChangeListener(DateTimeChangeListener listener)
	{
		changeListeners.remove(listener);
	}

	/***
	 * Accessors/mutators
	 */
	public Calendar getDateAndTime()
	{
		return dateAndTime;
	}

	/**
	 * Replaces the Calendar and redraws both buttons, but does not notify listeners; only the
	 * dialogs do that.
	 */
	public void setDateAndTime(Calendar dateAndTime)
	{
		this.dateAndTime = dateAndTime;
		updateButtonTexts();
	}
}
