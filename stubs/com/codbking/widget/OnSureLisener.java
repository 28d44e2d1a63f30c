// Stand-in for the codbking date picker's com.codbking.widget.OnSureLisener (not served here): onSure(date)
// receives the date and time picked when the dialog's confirm button is pressed.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
