package com.cytavel.app.util.time;

import com.cytavel.app.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Birthday helpers; every method takes either a gregorian or a lunar date string, picked by the
 * boolean flag, and returns null, "" or 0 rather than throwing on bad input.
 */
public class BirthdayDateUtil {
  /**
   * Shared SimpleDateFormat instance; SimpleDateFormat is not thread-safe, so concurrent
   * getNextBirthday calls can corrupt each other's output.
   */
  private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
  /**
   * Indexed by digit for years (0-9) and by month number (1-12), so index 0 is only reached
   * through years.
   */
  private static String[] number = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
  // 農曆日期的十位字首, 以 day / 10 取得
  private static String[] dnum = {"初", "十", "廿", "卅"};

  public static void main(String[] args) {
    String s = "04-12";
    System.out.println(BirthdayDateUtil.formatBirthday(s, true, true));
    System.out.println(BirthdayDateUtil.getConstellation(s, true));
    System.out.println(BirthdayDateUtil.getAge(s, true));
    System.out.println(BirthdayDateUtil.getInterval(s, true));
    System.out.println(BirthdayDateUtil.getZodiac(s, true));
  }

  /**************對外提供的方法*****************/

  /**
   * Get zodiac
   * @param birthday  birthday string, normalized by CalendarUtil.YMDFormat
   * @param isSolar   true if the birthday is a gregorian date, false if lunar
   * @return the animal of the year, or null if it cannot be determined
   */
  public static String getZodiac(String birthday, boolean isSolar) {
    String r = null;
    String b = CalendarUtil.YMDFormat(birthday);

    if (b == null || b.length() != 10) {
      return r;
    }

    CalendarUtil cu = new CalendarUtil();
    // b has passed the length-10 check, so the split yields exactly year, month and day.
    String[] s = b.split("-");
    try {
      int year = Integer.parseInt(s[0]);
      int month = Integer.parseInt(s[1]);
      int day = Integer.parseInt(s[2]);
      if (isSolar) {
        // Calendar months are zero-based while the string is one-based.
        cu.setTimeByGregorian(year, month - 1, day);
      } else {
        if (!CalendarUtil.isLegalLunar(b, false)) {
          return r;
        }
        cu.setTimeByLunar(year, month, day, false);
      }
      r = cu.getAnimalsYear();
    } catch (Exception e) {
    }

    return r;
  }

  /**
   * Get constellation
   * @param solar       yyyy-MM-dd
   * @param isSolar     true if the date is gregorian, false if lunar
   * @return the constellation name, or null
   */
  public static String getConstellation(String solar, boolean isSolar) {
    String r = null;
    // Only a full yyyy-MM-dd string of length 10 gets past here, so the MM-dd branch below is
    // reached only from lunar conversion output.
    if (solar == null || solar.trim().isEmpty() || solar.length() != 10) {
      return null;
    }
    solar = solar.trim();
    if (!isSolar) {
      if (!CalendarUtil.isLegalLunar(solar, false)) {
        return null;
      }
      String[] s = solar.split("-");
      int year = Integer.parseInt(s[0]);
      int month = Integer.parseInt(s[1]);
      int day = Integer.parseInt(s[2]);
      CalendarUtil cu = new CalendarUtil();
      cu.setTimeByLunar(year, month, day, false);
      solar = cu.getFormatedGregorianDate();
    }
    // 為西元
    if (!solar.matches("^\\d{1,2}-\\d{1,2}$") && !solar.matches("^\\d+-\\d{1,2}-\\d{1,2}$")) {
      r = null;
    } else {
      String[] s = solar.split("-");
      // Month and day are taken from the end so both yyyy-M-d and M-d split the same way.
      int month = Integer.parseInt(s[s.length - 2]);
      int day = Integer.parseInt(s[s.length - 1]);
      String[] consta = {"水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "摩羯"};
      // First day of each month's second sign, e.g. January 20 is before 21 and yields 摩羯, January
      // 21 yields 水瓶.
      int[] dArr = {21, 20, 21, 21, 22, 22, 23, 24, 23, 24, 23, 22};
      if (month >= 1 && month <= 12) {
        if (day >= dArr[month - 1]) {
          r = consta[month - 1];
        } else {
          // Before the cutoff the sign belongs to the previous month; January wraps to index 11
          // (摩羯).
          r = consta[month == 1 ? month + 10 : month - 2];
        }
      }
    }
    return r;
  }

  /**
   * Get interval
   * @param birthday yyyy-MM-dd or MM-dd
   * @param isSolar  true if the birthday is gregorian, false if lunar
   * @return days until the next birthday, 0 for today or a birthday that cannot be read
   */
  public static int getInterval(String birthday, boolean isSolar) {
    Calendar c    = getNextBirthGregorian(birthday, isSolar);
    if (c == null) {
      return 0;
    }
    CalendarUtil cu = new CalendarUtil();
    cu.setTimeByGregorian(c);
    return getInterval(c);
  }

  /**
   * 輸出要顯示的生日文字
   * @param bir       yyyy-MM-dd, MM-dd or dd
   * @param isSolar   true 顯示西元生日, 否則顯示農曆生日
   * @param showYear  是否顯示年份
   * @return          e.g. 2014年01月02日 / 01月02日 / 二零一四年一月初二 / 一月初二
   */
  public static String formatBirthday(String bir, boolean isSolar, boolean showYear) {
    String r = "";
    // All branches here need a two-digit month and day; other shapes end as "".
    if (StringUtils.isEmpty(bir)) {
      return "未设置生日";
    }

    // 西元生日
    if (isSolar) {
      if (bir.trim().matches("^\\d+-\\d{2}-\\d{2}$")) {
        String[] s = bir.trim().split("-");
        if (showYear) {
          r = s[0] + "年" + s[1] + "月" + s[2] + "日";
        } else {
          r = s[1] + "月" + s[2] + "日";
        }
        return r;
      } else if (bir.trim().matches("^\\d{2}-\\d{2}$")) {
        String[] s = bir.trim().split("-");
        r = s[0] + "月" + s[1] + "日";
        return r;
      } else if (bir.trim().matches("^\\d{2}$")) {
        r = bir.trim() + "日";
        return r;
      }
    }

    // 中文農曆
    if (bir.trim().matches("^\\d+-\\d{2}-\\d{2}$")) {
      String[] s = bir.trim().split("-");
      String y = getChinaYear(Integer.parseInt(s[0]));
      String m = getChinaMonth(Integer.parseInt(s[1]));
      String d = getChinaDay(Integer.parseInt(s[2]));

      if (y == null || m == null || d == null) {
        r = "";
      } else if (showYear) {
        r = y + "年" + m + "月" + d;
      } else {
        r = m + "月" + d;
      }
    } else if (bir.trim().matches("^\\d{2}-\\d{2}$")) {
      String[] s = bir.trim().split("-");
      String m = getChinaMonth(Integer.parseInt(s[0]));
      String d = getChinaDay(Integer.parseInt(s[1]));

      if (m == null || d == null) {
        r = "";
      } else {
        r = m + "月" + d;
      }
    } else if (bir.trim().matches("^\\d{2}$")) {
      String d = getChinaDay(Integer.parseInt(bir.trim()));
      r = d == null ? "" : d;
    } else {
      r = "";
    }
    return r;
  }

  /**
   * 計算下次生日時的年齡
   * @param birthday   yyyy-MM-dd
   * @param isGregorian   是否是新歷, 否則以農曆年計算
   * @return age, or 0 if it cannot be determined
   */
  public static int getAge(String birthday, boolean isGregorian) {
    if (birthday == null || birthday.trim().isEmpty() || birthday.length() != 10) {
      return 0;
    }
    String normalized = CalendarUtil.YMDFormat(birthday);
    if (normalized == null) {
      return 0;
    }
    // Birth year is everything before the first dash of the normalized string.
    int birthYear = Integer.parseInt(normalized.substring(0, normalized.indexOf("-")));
    Calendar c = getNextBirthGregorian(normalized, isGregorian);
    if (c == null) {
      return 0;
    }
    // 公元
    if (isGregorian) {
      // Age is counted at the next birthday, so it is already one higher on the birthday's eve.
      return c.get(Calendar.YEAR) - birthYear;
    } else {
      CalendarUtil cu = new CalendarUtil();
      cu.setTimeByGregorian(c);

      // Lunar age subtracts from the lunar year that contains the next birthday's gregorian date.
      return cu.getLunarYearNum() - birthYear;
    }
  }

  // 下次生日的西元日期, birthday type "1" 為西元
  public static String getNextBirthday(String birthdayType, String bir) {
    Calendar c = getNextBirthGregorian(bir, "1".equals(birthdayType));
    if (c == null) {
      return null;
    }
    return SDF.format(c.getTime());
  }

  /**************自建工具方法*******************/
  //寫農曆日
  private static String getChinaDay(int d) {
    // Days 1-30 only; 0 and anything above 30 give null, and negative days are not caught here.
    if (d > 30 || d == 0) {
      return null;
    } else {
      switch (d) {
        case 20:
          return "廿";
        case 30:
          return "卅";
        case 10:
          return "初十";
        default:
          // Day 15 gives dnum[1] + number[5] = 十五, day 23 gives 廿三; tens are covered by the cases
          // above.
          return dnum[d / 10] + number[d % 10];
      }
    }
  }

  private static String getChinaYear(int y) {
    StringBuffer sb = new StringBuffer();
    sb.append(y);
    // Each decimal digit is swapped in place for one character, so the length stays the same and
    // indexing stays valid, e.g. 2014 becomes 二零一四.
    for (int i = 0; i < sb.length(); i++) {
      int n = Integer.parseInt(sb.substring(i, i + 1));
      sb.replace(i, i + 1, (number[n]));
    }
    return sb.toString();
  }

  private static String getChinaMonth(int m) {
    if (m > 12 || m == 0) {
      return null;
    } else {
      return number[m];
    }
  }

  public static Calendar getNextBirthGregorian(String bir, boolean isSolar) {
    Calendar c = null;

    if (StringUtils.isEmpty(bir)) {
      return null;
    }

    bir = bir.trim();
    if (!bir.matches("^\\d+-\\d{1,2}-\\d{1,2}$") && !bir.matches("^\\d{1,2}-\\d{1,2}$")) {
      return null;
    }
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    c = Calendar.getInstance();
    Calendar today = Calendar.getInstance();
    String[] s = bir.split("-");
    int month = Integer.parseInt(s[s.length - 2]);
    int day = Integer.parseInt(s[s.length - 1]);

    try {
      // Formats then reparses today to drop the time of day, so the comparison below is by date
      // only.
      today.setTime(sdf.parse(sdf.format(new Date())));

      // 公元
      if (isSolar) {
        int year = today.get(Calendar.YEAR);
        c.clear();
        c.set(year, month - 1, day);
        // Calendar is lenient, so a day the month lacks (Feb 29) rolls over; later years are tried
        // until the day exists and is not past.
        for (int i = 1; i <= 8 && (c.get(Calendar.DATE) != day || c.before(today)); i++) {
          c.clear();
          c.set(year + i, month - 1, day);
        }
        return c;
      } else {
        CalendarUtil cu = new CalendarUtil();
        cu.setTimeByGregorian(today);
        int year = cu.getLunarYearNum();

        // Searches lunar years from the current one up to but not including 2050, returning null
        // if none fits.
        for (int i = year; i < 2050; i++) {
          String iDay = i + "-" + month + "-" + day;
          if (CalendarUtil.isLegalLunar(iDay, false)) {
            cu.setTimeByLunar(i, month, day, false);
            if (!cu.getGregorianDate().before(today.getTime())) {
              c.setTime(cu.getGregorianDate());
              return c;
            }
          }
          // 判閏月
          if (CalendarUtil.isLegalLunar(iDay, true)) {
            cu.setTimeByLunar(i, month, day, true);
            if (!cu.getGregorianDate().before(today.getTime())) {
              c.setTime(cu.getGregorianDate());
              return c;
            }
          }
        }
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return null;
  }

  public static int getInterval(Calendar c) {
    long birthDate = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
    Calendar today = Calendar.getInstance();
    long todayTime = today.getTimeInMillis() + today.get(Calendar.ZONE_OFFSET) + today.get(Calendar.DST_OFFSET);//由於只需要2者的dd差 所以time忽略
    // Whole days in local time, so a birthday today gives 0.
    return (int) (birthDate / (1000 * 60 * 60 * 24)) -
            (int) (todayTime / (1000 * 60 * 60 * 24));
  }
}
