// Stand-in for the codbking date picker's com.codbking.widget.bean.DateType (not served here): which
// fields the picker offers; TYPE_ALL is date and time (year, month, day, hour, minute).
package com.codbking.widget.bean;

public enum DateType {
    TYPE_ALL
}
