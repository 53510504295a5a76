/*
 * Static helpers that turn timestamps and Date values into display strings and intervals.
 * formatLoginTime and formatLoginTimeV1 first convert second-based input to milliseconds. They
 * then use isThisYear, isToday and isYestoday, which compare calendar fields against the current
 * device clock in the default time zone, to choose between relative text and a date pattern.
 * getTimeStringAutoShort builds its result through getTimeString, and the remaining methods
 * format, parse or subtract dates with fixed patterns. No state is shared; each call reads the
 * clock or builds its own formatter.
 */
package com.qm.marry.module.destiny.logic;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class QMDate {

	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_MILLIS = 60000;
	private static final int HOUR_MILLIS = 3600000;
	private static final int DAY_MILLIS = 86400000;
	/**
	 * Thirty days, 30 × 86,400,000 = 2,592,000,000 ms, held in a long because it exceeds the int
	 * range.
	 */
	private static final long Month_MILLIS = 2592000000L;


	public static String formatLoginTime(long millis) {
		// Values under 10^12 are taken as seconds and scaled to milliseconds, so 1,600,000,000
		// becomes 1,600,000,000,000; larger values are treated as milliseconds already.
		if(millis < 1000000000000L) {
			millis *= SECOND_MILLIS;
		}
		
		long long_now = System.currentTimeMillis();
		// A non-positive input, or a time later than the device clock, yields the unknown-time
		// text.
		if (millis <= 0)
			return "未知时间";

		long _time = long_now - millis;
		if (_time < 0)
		{
			return "未知时间";
		}
		
		String f_time = "";
	
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 // flag marks the branches that format with a pattern; when it stays false, the relative
		 // text in f_time is returned instead.
		 boolean flag = false;
		boolean thisYear = isThisYear(millis);
        boolean today = isToday(millis);
        boolean yestoday = isYestoday(millis);
        if(thisYear){
            if (today)
            {
                // Within today, whole hours are floored: 7,500,000 ms elapsed gives 7,500,000 /
                // 3,600,000 = 2 hours ago. Under one hour it counts minutes, and under 60,000 ms
                // it shows just now.
                if (_time >= HOUR_MILLIS)
                {
                    long tmp_time = _time / HOUR_MILLIS;

                    f_time = tmp_time + "小时前";
                }
                else if (_time >= MINUTE_MILLIS)
                {
                    long tmp_time = _time / MINUTE_MILLIS;
                    f_time = tmp_time + "分钟前";
                }
                else
                {
                    f_time = "刚刚";
                }
            }
            else {
            	if(yestoday){

            		// Yesterday is shown as a fixed prefix plus HH:mm, older dates in this year as
            		// MM/dd HH:mm, and earlier years as yyyy-MM-dd only.
            		formatter = new SimpleDateFormat("昨天 HH:mm");
            		flag = true;
            		
            	}else{

            		formatter = new SimpleDateFormat("MM/dd HH:mm");
            		flag = true;
            	}

            }


        }else{
        	
        	formatter = new SimpleDateFormat("yyyy-MM-dd");
        	flag =true ;	
	
        }
        

        
        if(flag){
        	f_time = formatter.format(millis);
			return f_time; 
        }else{
			return f_time;
        }
 

	}
    

    /**
     * Unlike formatLoginTime, the year is not checked, and past days are counted as elapsed
     * durations rather than shown as calendar dates.
     */
    public static String formatLoginTimeV1(long millis) {
        if(millis < 1000000000000L) {
            millis *= SECOND_MILLIS;
        }

        long long_now = System.currentTimeMillis();
        if (millis <= 0)
            return "未知时间";

        long _time = long_now - millis;
        if (_time < 0)
        {
            return "未知时间";
        }

        String f_time = "";

        boolean thisYear = isThisYear(millis);
        boolean today = isToday(millis);
        boolean yestoday = isYestoday(millis);
        if(today){
            if (_time >= HOUR_MILLIS)
            {
                long tmp_time = _time / HOUR_MILLIS;

                f_time = tmp_time + "小时前";
            }
            else if (_time >= MINUTE_MILLIS)
            {
                long tmp_time = _time / MINUTE_MILLIS;
                f_time = tmp_time + "分钟前";
            }
            else
            {
                f_time = "刚刚";
            }
        }else{
            // For earlier days, 30 days or more returns a fixed one-month text; otherwise
            // 200,000,000 ms gives 200,000,000 / 86,400,000 = 2 days ago. A gap under one hour
            // that falls on a previous day returns the empty f_time.
            if (_time >= Month_MILLIS){
                return "1个月前";
            }else if(_time >= DAY_MILLIS){
                long tmp_time = _time / DAY_MILLIS;

                return tmp_time + "天前";
            }else if(_time >= HOUR_MILLIS){
                long tmp_time = _time / HOUR_MILLIS;
                return tmp_time + "小时前";
            }
        }


        return f_time;
    }



    /**
     * True when the time has the same calendar year and the same day-of-year as now, in the
     * default time zone.
     */
    public static boolean isToday(long time)
    {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR) && ((now.get(Calendar.DAY_OF_YEAR)-c.get(Calendar.DAY_OF_YEAR))==0)) {
			return true;
		}
		return false;
	}
    
  /**
   * True only when both times are in the same calendar year and their day-of-year values differ by
   * exactly one.
   */
  public static boolean isYestoday(long time)
    {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR) && ((now.get(Calendar.DAY_OF_YEAR)-c.get(Calendar.DAY_OF_YEAR))==1)) {
			return true;
		}
		return false;
	}

   public static boolean isThisYear(long time)
    {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
			return true;
		}
		return false;
	}

	
	
	/**
	 * Today's dates give HH:mm, yesterday and the day before give fixed words, other dates less
	 * than 168 hours back give a weekday name, and anything else gives yyyy/M/d. The HH:mm suffix
	 * is added to the non-today forms only when bOnlyTime is true, and any exception leaves the
	 * empty string.
	 */
	public static String getTimeStringAutoShort(Date mDate, boolean bOnlyTime){
		String complete = "";
		try {
			GregorianCalendar gc=new GregorianCalendar();
			gc.setTime(new Date());
			int yearC = gc.get(Calendar.YEAR);
			int monthC = gc.get(Calendar.MONTH) + 1;
			int todayZ = gc.get(Calendar.DATE);
			
			GregorianCalendar gcDate=new GregorianCalendar();
			gcDate.setTime(mDate);
			int year = gcDate.get(Calendar.YEAR);
			int month = gcDate.get(Calendar.MONTH) + 1;
			int day = gcDate.get(Calendar.DAY_OF_MONTH);
			
			String endStr = "";
			if (bOnlyTime)
				endStr = " " + getTimeString(mDate, "HH:mm");
			if(yearC == year ){
				long elapsed = gc.getTimeInMillis() - gcDate.getTimeInMillis();
				if(monthC==month && todayZ == day)
				{
					complete = getTimeString(mDate, "HH:mm");
				}
				else{
					// Fresh calendars shifted back one and two days supply the month and day of
					// yesterday and the day before, which are compared field by field with the
					// target.
					gc=new GregorianCalendar();
					gc.add(GregorianCalendar.DAY_OF_MONTH, -1);
					GregorianCalendar gc2=new GregorianCalendar();
					gc2.add(GregorianCalendar.DAY_OF_MONTH, -2);
					if (month==gc.get(Calendar.MONTH)+1 && day==gc.get(Calendar.DAY_OF_MONTH)){
						complete = "昨天" + endStr;
					}
					else if (month==gc2.get(Calendar.MONTH)+1 && day==gc2.get(Calendar.DAY_OF_MONTH))
						complete = "前天" + endStr;
					else{
						// Elapsed hours are truncated: 100 hours back is below 24 × 7 = 168, so
						// the weekday name is used. DAY_OF_WEEK runs from 1 (Sunday) to 7, hence
						// the minus one.
						long elapsedHours = elapsed/1000/60/60;
						if(elapsedHours<24*7){
							String[] weekDays = new String[]{"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
							complete = weekDays[gcDate.get(Calendar.DAY_OF_WEEK)-1] + endStr;
							
						}
						else{
							complete = getTimeString(mDate,"yyyy/M/d") + endStr;
						}
					}
				}
			}
			else
			{
				complete = getTimeString(mDate,"yyyy/M/d") + endStr;
			}
		} catch (Exception e) {
		}
		return complete;
	}

	/**
	 * Any failure, such as an invalid pattern, returns an empty string instead of throwing.
	 */
	public static String getTimeString(Date date,String format) {
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.setTimeZone(TimeZone.getDefault());
			return sdf.format(date);
		}catch(Exception e){
			return "";
		}
	}



	//  获取当前时间戳
    public static long getTimestamp() {
    	return System.currentTimeMillis();
    }


    public static String getDayFormatWithTimestamp(long time) {
    	DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    	return format.format(new Date(time));
    }


	public static String getToday() {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date());
	}

	/**
	 * Gives whole seconds from begin to end, truncated toward zero, so 2,500 ms gives 2; the
	 * result is negative when end is earlier.
	 */
	public static int getInterval(Date begin, Date end) {
		long interval = end.getTime() - begin.getTime();
		return (int) (interval / SECOND_MILLIS);
	}

	public static String StringFromDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	public static String StringFromTimeStamp(long time) {
        // Applies the same seconds-to-milliseconds rule as formatLoginTime before formatting.
        if(time < 1000000000000L) {
            time *= SECOND_MILLIS;
        }
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(time));
	}


	// 日期之间的分钟差
	public static int getMinuteInterval(String start, String end) {
		// Both strings must match yyyy-MM-dd HH:mm:ss; if parsing fails, the stack trace is
		// printed and 0 is returned. The result is the absolute whole-minute gap, so 150,000 ms in
		// either direction gives 2.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long diff = 0;
		int min = 0;
		try {
			Date d1 = format.parse(start);
			Date d2 = format.parse(end);
			diff = d2.getTime() - d1.getTime();
			min = (int) (diff / MINUTE_MILLIS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		min = Math.abs(min);
		return min;
	}


	/**
	 * Parses in the fixed GMT+8 zone rather than the device zone, and returns null when the text
	 * does not parse.
	 */
	public static Date dateFromeString(String dateStr) {

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (Exception ignored) {
        }

        return date;



	}

}
