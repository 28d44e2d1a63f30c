// Stand-in for the codbking date picker's com.codbking.widget.DatePickDialog (not served here): an
// AlertDialog with a DatePicker and a 24-hour TimePicker limited to the year limit around now,
// starting at the date given (setStartDate), showing the picked moment in the message format
// (setMessageFormat) and handing it to OnSureLisener.onSure(Date) on "确定".
package com.codbking.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickDialog extends AlertDialog {
    private int yearLimit = 5;
    private DateType type = DateType.TYPE_ALL;
    private String messageFormat;
    private Date startDate = new Date();
    private OnSureLisener onSureLisener;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public DatePickDialog(Context context) {
        super(context);
    }

    /** Years before and after the current one that can be picked. */
    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    /** The format of the message line that shows the picked moment, e.g. "yyyy-MM-dd HH:mm". */
    public void setMessageFormat(String format) {
        this.messageFormat = format;
    }

    /** The moment the pickers start at. */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        Calendar now = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        min.set(now.get(Calendar.YEAR) - yearLimit, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar max = Calendar.getInstance();
        max.set(now.get(Calendar.YEAR) + yearLimit, Calendar.DECEMBER, 31, 23, 59, 59);
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);

        datePicker = new DatePicker(context);
        datePicker.setMinDate(min.getTimeInMillis());
        datePicker.setMaxDate(max.getTimeInMillis());
        datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> showPicked());
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(start.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener((view, hour, minute) -> showPicked());
        timePicker.setVisibility(type == DateType.TYPE_ALL ? android.view.View.VISIBLE : android.view.View.GONE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(timePicker);
        setView(content);
        if (messageFormat != null) {
            setMessage(format(startDate));
        }
        setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> dismiss());
        setButton(BUTTON_POSITIVE, "确定", (dialog, which) -> {
            if (onSureLisener != null) {
                onSureLisener.onSure(getPicked());
            }
            dismiss();
        });
        super.onCreate(savedInstanceState);
    }

    private Date getPicked() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        return picked.getTime();
    }

    private String format(Date date) {
        return new SimpleDateFormat(messageFormat, Locale.getDefault()).format(date);
    }

    private void showPicked() {
        if (messageFormat != null) {
            setMessage(format(getPicked()));
        }
    }
}
