/*
 * Lets the user pick one day on a CalendarView and hands it back to the caller. initView finds the
 * calendar, wires the back button and sets the day-change listener. initData then reads the
 * optional bounds and the opening day from the intent, so it depends on calendarView having been
 * found first. The first day change sets RESULT_OK with the day as yyyy-MM-dd and finishes; the
 * back button finishes without a result.
 */
package com.selnorio.client.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CalendarView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a day between the extras "start_date" and "end_date" (yyyy-MM-dd), opening on "date" when
 * given. The picked day comes back with RESULT_OK as extra "date", yyyy-MM-dd.
 */
public class CalendarActivity extends BaseCommonActivity {

	/**
	 * One formatter serves both for parsing the extras and for formatting the result, so both
	 * sides use the same yyyy-MM-dd pattern.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	private CalendarView calendarView;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_calendar);
	}

	@Override
	protected void initView() {
		HeadNavigateView head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		calendarView = (CalendarView) findViewById(R.id.calendar_view);
		calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				Calendar cal = Calendar.getInstance();
				// CalendarView reports zero-based months, as Calendar expects, so month passes
				// straight through: month 0 is formatted as 01. The time of day keeps the current
				// clock, which the pattern drops.
				cal.set(year, month, dayOfMonth);
				// The day goes back as the extra "date" in the result intent, and the screen
				// closes at once, so only the first tap counts.
				setResult(RESULT_OK, new Intent().putExtra("date", format.format(cal.getTime())));
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		try {
			String start = intent.getStringExtra("start_date");
			String end = intent.getStringExtra("end_date");
			String date = intent.getStringExtra("date");
			// Each extra is optional; a missing or empty one leaves the CalendarView's own default
			// in place.
			if (!TextUtils.isEmpty(start)) {
				calendarView.setMinDate(format.parse(start).getTime());
			}
			if (!TextUtils.isEmpty(end)) {
				calendarView.setMaxDate(format.parse(end).getTime());
			}
			if (!TextUtils.isEmpty(date)) {
				// animate false and center true jump straight to the day and centre it, with no
				// scrolling animation.
				calendarView.setDate(format.parse(date).getTime(), false, true);
			}
		} catch (ParseException e) {
			// A malformed date leaves that bound open.
		}
	}

}
