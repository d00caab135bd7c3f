/*
 * Static helpers for applying the stored theme and language, converting dp to pixels, shaping
 * display strings, formatting and checking numbers, sorting unit and ingredient arrays, and
 * finding units by id. Calculate relies on roundFormat, setSpaceInStr and getPosById. roundFormat
 * and setSpaceInStr both depend on the '.' separator that getDecimalFormat fixes.
 */
package com.lordeza.kylinaria.othermodules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.TypedValue;

import com.lordeza.kylinaria.R;
import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.myobject.Unit;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class Utils {

    /**
     * Any unknown theme code falls back to the dark style, and then the stored language is
     * applied. A theme set on a context affects only views created afterwards.
     */
    public static void setThemes(Context cnt) {
        DbSetting dbSetting = DbSetting.getInstance(cnt);
        switch (dbSetting.theme) {
            case CONST.APP_THEME_DARK:
                cnt.setTheme(R.style.AppTheme_dark);
                break;
            case CONST.APP_THEME_LIGHT:
                cnt.setTheme(R.style.AppTheme_light);
                break;
            default:
                cnt.setTheme(R.style.AppTheme_dark);
                break;
        }
        setLanguages(cnt, dbSetting.lang);
    }

    /**
     * Locale.setDefault changes the process-wide default, and the resources are updated with a
     * configuration that carries only this locale.
     */
    public static void setLanguages(Context cnt, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        cnt.getResources().updateConfiguration(config, cnt.getResources().getDisplayMetrics());
    }

    public static int DPtoPX(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Picks the word boundary where the prefix length comes closest to half the text. It returns
     * the rest when that is longer than the prefix, and the prefix otherwise. Example: "ab cd ef"
     * gives "ab cd", "a bcdefgh" gives "bcdefgh", and text with no spaces is returned whole.
     */
    public static String getBigSubString(String text) {
        String temps = "";
        String[] temp = text.split(" ");
        if (temp.length > 1) {
            int sum1 = 0, i = 0;
            int raznica1 = 0, raznica2 = -1;
            int count = 0;
            for (i = 0; i < temp.length; i++) {
                if (sum1 > 0) sum1++;
                sum1 += temp[i].length();
                raznica1 = raznica2;
                raznica2 = Math.abs(text.length() - sum1 - sum1);
                if (raznica1 != -1 && raznica2 != -1 && raznica1 < raznica2) {
                    count = i;
                    break;
                }
            }
            for (i = 0; i < count; i++) {
                if (temps.length() > 0) temps += " ";
                temps += temp[i];
            }
            if ((text.length() - temps.length()) > temps.length())
                temps = text.substring(temps.length()).trim();
        } else temps = text;
        return temps;
    }

    /**
     * Turns each "^2" to "^5" into superscript markup, recursing after every replacement until
     * none remain. A marker at index 0 is left as it is. Example: "m^2" becomes
     * "m<sup><small>2</small></sup>".
     */
    public static String replaceToStepen(String str) {
        if (str.length() > 0) {
            for (int i = 2; i <= 5; i++) {
                if (str.indexOf("^" + i) > 0) {
                    str = replaceToStepen(str.substring(0, str.indexOf("^" + i))
                            + "<sup><small>" + i + "</small></sup>"
                            + str.substring(str.indexOf("^" + i) + 2));
                    break;
                }
            }
            return str;
        } else return str;
    }

    /**
     * When rounding turns a nonzero number into 0, widens the decimals to reach the first
     * significant digit. Example: 0.0004 with round 2 formats as "0". The 100-place form "0.0004"
     * is then scanned, i counts up to 4 past the zeros, and the result is "0.0004".
     */
    public static String roundFormat(double number, int round) {
        DecimalFormat f = getDecimalFormat(round);
        if (number != 0 && Double.parseDouble(f.format(number)) == 0) {
            char[] val = getDecimalFormat(100).format(number).toCharArray();
            int i=1;
            boolean t = false;
            for (char c : val) {
                if (t) {
                    if (c != '0') break;
                    i++;
                }
                if (c == '.') t=true;
            }
            return getDecimalFormat(i).format(number);
        } else return f.format(number);
    }


    /**
     * Finishes and relaunches the activity with its own intent, suppressing transition animations
     * on both steps.
     */
    public static void restart(Activity activity) {
        Intent intent = activity.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Builds "0" plus up to round optional decimals, so round 3 gives "0.###" and 2.50 prints
     * "2.5". Round 0 or less gives whole numbers. US symbols fix '.' as the separator, and the
     * pattern adds no grouping.
     */
    public static DecimalFormat getDecimalFormat(int round) {
        String form = "0";
        if (round > 0) {
            form += ".";
            form += new String(new char[round]).replace("\0", "#");
        }
        return new DecimalFormat(form, new DecimalFormatSymbols(new Locale("en", "US")));
    }

    /**
     * After spaces are removed, accepts an optional leading sign, digits, an optional point and an
     * exponent with an optional sign and required digits. A digit must precede a point or 'e', and
     * a point needs a digit after it before an exponent. So "5.", "-1e3" and "2.5E-4" pass, while
     * ".5", "5.e3" and "5e" fail.
     */
    public static boolean isDouble(String s) {
        boolean b = false;
        if (s == null) return b;
        s = s.replaceAll(" ", "");
        byte fnumber = 0, tochka = 0, tnumber = 0, bykvae = 0, enumber = 0;
        int posbykvae = 0;
        int len = s.length(), i = 0;
        char c;
        if (len == 0) return b;
        for (i = 0; i < len; i++) {
            c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                if (bykvae == 1) enumber = 1;
                else if (tochka == 1) tnumber = 1;
                else fnumber = 1;
            } else if (c == '.') {
                if (fnumber == 0 || tochka == 1 || bykvae == 1) return b;
                else tochka = 1;
            } else if (c == 'E' || c == 'e') {
                if (bykvae == 1 || fnumber == 0 || (tochka == 1 && tnumber == 0)) return b;
                else {
                    bykvae = 1;
                    posbykvae = i;
                }
            } else if (c == '+' || c == '-') {
                boolean correct = false;
                if (i == 0) {
                    if (len > 1) correct = true;
                } else correct = (bykvae == 1 && i - 1 == posbykvae);
                if (!correct) return b;
            } else return b;
        }
        b = (bykvae != 1 || enumber != 0);
        return b;
    }

    /**
     * Groups digits in threes with spaces, working outward from the point on both sides, and never
     * puts a space right after a leading minus. Example: "-1234567.12345" becomes "-1 234 567.123
     * 45", and "-123" stays "-123".
     */
    public static String setSpaceInStr(String text) {
        String result1 = "", result2 = "", s;

        text = text.replaceAll(" ", "");

        if (text.length() > 0) {
            int o = -1, start = text.length();
            if (text.contains(".")) start = text.indexOf(".");

            for (int i = start - 1; i >= 0; i--) {
                if (++o == 3 && text.charAt(i) != '-') {
                    result1 = (Character.toString(text.charAt(i)) + " " + result1);
                    o = 0;
                } else result1 = (Character.toString(text.charAt(i)) + result1);
            }
            if (text.contains(".")) {
                result2 = ".";
                o = -1;
                for (int i = start + 1; i < text.length(); i++) {
                    if (++o == 3) {
                        result2 = result2 + " " + Character.toString(text.charAt(i));
                        o = 0;
                    } else result2 = result2 + Character.toString(text.charAt(i));
                }
            }
            s = result1 + result2;
        } else s = "";
        return s;
    }

    /**
     * Sorts in place, with visible units first and then ascending npp.
     */
    public static void sortedDataConverter(Unit[] data) {
        Comparator<Unit> sort = new Comparator<Unit>() {
            @Override
            public int compare(Unit a, Unit b) {
                int i = -1;
                if (a.visible && !b.visible) {
                    i = -1;
                } else if (!a.visible && b.visible) {
                    i = 1;
                } else if (a.npp < b.npp) {
                    i = -1;
                } else if (a.npp > b.npp) {
                    i = 1;
                } else if (a.npp == b.npp) {
                    i = 0;
                }
                return i;
            }
        };
        if (data != null && data.length > 0)
            Arrays.sort(data, sort);
    }

    /**
     * Sorts by most views first, and equal views are ordered by name.
     */
    public static void sortedDataIngrids(Ingrid[] data) {
        Comparator<Ingrid> sort = new Comparator<Ingrid>() {
            @Override
            public int compare(Ingrid a, Ingrid b) {
                if (a.views > b.views) return -1;
                else if (a.views < b.views) return 1;
                else return a.name.compareTo(b.name);
            }
        };
        if (data != null && data.length > 0)
            Arrays.sort(data, sort);
    }

    /**
     * Returns the first index with a matching id, or -1 for null, empty or not found. It is a
     * linear scan, so calc repeats it for each unit on every sweep.
     */
    public static int getPosById(int id, Unit[] data) {
        if (data != null && data.length > 0)
            for (int i = 0; i < data.length; i++) {
                if (data[i].id == id) return i;
            }
        return -1;
    }

    public static int getPosById(int id, ArrayList<Unit> data) {
        if (data != null && data.size() > 0)
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).id == id) return i;
            }
        return -1;
    }
}
