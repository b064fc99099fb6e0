package com.qiyukf.unicorn.widget.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.qiyukf.unicorn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date and time between a start and an end; the result is the time in the given format and
 * its epoch milliseconds.
 */
public class TimeSelector {

    /** time: the pick in the selector's format; replyDate: its epoch milliseconds. */
    public interface ResultHandler {
        void handle(String time, String replyDate);
    }

    private final Dialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    /** start and end are "yyyy-MM-dd HH:mm:ss"; the flags show the year, month, day, hour and minute. */
    public TimeSelector(Context context, final ResultHandler handler, String start, String end, boolean year,
                        boolean month, boolean day, boolean hour, boolean minute, final String format, String title) {
        dialog = new Dialog(context, R.style.ysf_popup_dialog_style);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(context.getColor(R.color.ysf_white));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        layout.addView(titleView);
        // The pickers scroll between the title and OK, so OK keeps its place on a short screen.
        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(pickers);
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        datePicker = new DatePicker(context);
        datePicker.setMinDate(parse(start));
        datePicker.setMaxDate(parse(end));
        datePicker.setVisibility(year || month || day ? View.VISIBLE : View.GONE);
        pickers.addView(datePicker);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setVisibility(hour || minute ? View.VISIBLE : View.GONE);
        pickers.addView(timePicker);
        Button done = new Button(context);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute(), 0);
            picked.set(Calendar.MILLISECOND, 0);
            handler.handle(new SimpleDateFormat(format, Locale.getDefault()).format(picked.getTime()),
                    String.valueOf(picked.getTimeInMillis()));
            dialog.dismiss();
        });
        layout.addView(done);
        dialog.setContentView(layout);
    }

    /** The pick the selector opens on. */
    public void setCurrentData(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
    }

    public void show() {
        dialog.show();
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }
}
