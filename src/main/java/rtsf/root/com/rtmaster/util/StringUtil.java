/*
 * Static helpers that check phone-number and serial-code formats and format timestamps and dates
 * in the device's default time zone and locale.
 */
package rtsf.root.com.rtmaster.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	/**
	 * Whole-string match: a 1 followed by exactly ten digits, eleven in all, such as 10000000000.
	 */
	public static final String  MOBILE     = "^1\\d{10}$";
	
	public static boolean isMobile(String text){		
        Pattern p = Pattern.compile(MOBILE);
        Matcher m = p.matcher(text);
        return m.matches();		
	}
	
	// 13 digits are milliseconds, anything else is taken as seconds
	public static String parserTime(String mDate, String aDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// For example "1700000000" has 10 digits, so it takes the seconds path and becomes
		// 1700000000000 ms. Text that cannot be parsed reaches toLong as 0 and formats as the
		// epoch.
		if (mDate.length() == 13) {
			return format.format(new Date(toLong(mDate)));
		}
		return format.format(new Date(toLong(mDate) * 1000L));
	}
	
    public static String getCurrentDate(){    	
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd");
        Calendar c = Calendar.getInstance();
        return  sdf.format(c.getTime());
    }
    
    public static String getIncreasesDate(int years){    	
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd");
        Calendar c = Calendar.getInstance();
        // Negative years move back in time; Calendar turns February 29 into February 28 when the
        // target year is not a leap year.
        c.add(Calendar.YEAR, years);
        return  sdf.format(c.getTime());
    }
     
	public static long toLong(String targetText) {
		// Any parse failure, including null, extra characters or overflow, returns 0, so a failure
		// looks the same as the text "0".
		try {
			return Long.parseLong(targetText);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getCurrentDateTime(){    	
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return  sdf.format(new Date());
    }
	public static boolean isSnCode(String sn) {
		// Accepts an uppercase letter plus 20 digits, a letter, three digits, a hyphen and ten
		// digits, or exactly "110". Each test must match the whole string, and a null sn throws.
		return (Pattern.compile("[A-Z][0-9]{20}").matcher(sn)).matches()
				|| (Pattern.compile("[A-Z][0-9][0-9][0-9]-[0-9]{10}")
						.matcher(sn)).matches() 
						|| sn.matches("110");
	}
}
