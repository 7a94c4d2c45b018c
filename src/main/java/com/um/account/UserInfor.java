/*
 * Holds one user's profile as pairs of tag and value in a TreeMap keyed by the T_ tag numbers, for
 * exchange in the TLV format of the account packets. instanceFromParser fills an instance from a
 * TLVParser reply, fillData writes the stored values into a TLVBuilder in ascending tag order, and
 * buildTest makes random sample data. The typed getters return -1 or null instead of throwing when
 * a tag is missing or holds another type.
 */
package com.um.account;

import android.util.Log;

import com.um.http.TLVBuilder;
import com.um.http.TLVParser;
import com.um.youpai.tv.utils.CrashHandler;

import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;

public class UserInfor {

    public final static int USER_INFOR_TYPE_ACCOUNT = 0X00;
    public final static int USER_INFOR_TYPE_BASE = 0X02;
    public final static int USER_INFOR_TYPE_DETAIL = 0X04;

    /**
     * Tags count in hex, so the base range 0x0201 to 0x0211 jumps from 0x0209 to 0x0210, leaving
     * 0x020A to 0x020F unused inside it; the detail range 0x0301 to 0x0316 has the same gaps.
     */
    public final static int BASE_START = UserInfor.T_NICK_NAME;
    public final static int BASE_END = UserInfor.T_SIGNATURE;

    public final static int DETAIL_START = UserInfor.T_NAME;
    public final static int DETAIL_END = UserInfor.T_POST;

    /**
     * Sorted by tag number, so fillData walks it in ascending order; values may be Integer, Long,
     * String, byte[] or null.
     */
    private TreeMap<Integer, Object> mDataMap;

    public static final int T_NICK_NAME = 0x0201;           // 昵称
    public static final int T_SEX = 0x0202;                 // 性别
    public static final int T_AGE = 0x0203;                 // 年龄
    public static final int T_PHOTO_SYS = 0x0204;           // 头像系统
    public static final int T_PHONE = 0x0205;               // 手机号
    public static final int T_EMAIL = 0x0206;               // 邮箱
    public static final int T_BIRTHDAY = 0x0207;            // 生日
    public static final int T_COUNTRY = 0x0208;             // 国家
    public static final int T_PROVINCE = 0x0209;            // 省或直辖市
    public static final int T_AREA = 0x0210;                // 地区
    public static final int T_SIGNATURE = 0x0211;           // 签名
    public static final int T_NAME = 0x0301;                // 姓名
    public static final int T_NAME_ENGLISH = 0x0302;        // 英文名
    public static final int T_BLOOD_TYPE = 0x0303;          // 血型
    public static final int T_COUNTRY_HOMETOWN = 0x0304;    // 国籍
    public static final int T_PROVINCE_HOMETOWN = 0x0305;   // 省份
    public static final int T_CITY_HOMETOWN = 0x0306;       // 城市
    public static final int T_ADDRESS = 0x0307;             // 地址
    public static final int T_ZIP = 0x0308;                 // 邮编
    public static final int T_IM_QQ = 0x0309;               // QQ号
    public static final int T_IM_MSN = 0x0310;              // MSN
    public static final int T_BLOG_ADDRESS = 0x0311;        // 博客网址
    public static final int T_EDUCATION = 0x0312;           // 教育 学历
    public static final int T_SCHOOL = 0x0313;              // 学校
    public static final int T_PROFESSIONAL = 0x0314;        // 专业
    public static final int T_JOB_TYPE = 0x0315;            // 工种
    public static final int T_POST = 0x0316;                // 职务

    /**
     * Only stored and returned; no method in this class branches on this field.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public UserInfor() {
        mDataMap = new TreeMap<Integer, Object>();
    }

    public void putInteger(int key, int value) {
        mDataMap.put(key, value);
    }

    /**
     * The value is boxed and stored as a Long, so getAsLong reads it back and fillData writes it
     * through putLong.
     */
    public void putLong(int key, long value) {
        mDataMap.put(key, value);
    }

    public void putString(int key, String value) {
        mDataMap.put(key, value);
    }

    public void putByteArray(int key, byte[] value) {
        mDataMap.put(key, value);
    }

    public int getAsInteger(int key) {
        // -1 comes back when the tag is absent, holds a non-Integer, or holds null (unboxing then
        // throws and is caught), so it can't be told apart from a stored -1.
        int result = -1;
        if (mDataMap.containsKey(key)) {
            try {
                result = (Integer) mDataMap.get(key);
            } catch (Exception e) {
                CrashHandler.recordNorMalException(e);
            }
        }
        return result;
    }

    public long getAsLong(int key) {
        long result = -1L;
        if (mDataMap.containsKey(key)) {
            try {
                result = (Long) mDataMap.get(key);
            } catch (Exception e) {
                CrashHandler.recordNorMalException(e);
            }
        }
        return result;
    }

    public String getAsString(int key) {
        String result = null;
        if (mDataMap.containsKey(key)) {
            try {
                // String.valueOf accepts any value, so an Integer 25 comes back as "25" and a
                // stored null as the text "null"; only a missing tag gives null.
                result = String.valueOf(mDataMap.get(key));
            } catch (Exception e) {
                CrashHandler.recordNorMalException(e);
            }
        }
        return result;
    }

    public byte[] getAsByteArray(int key) {
        byte[] result = null;
        if (mDataMap.containsKey(key)) {
            try {
                // A value of any other type falls into the empty catch and yields null without
                // being recorded.
                result = (byte[]) mDataMap.get(key);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public void fillData(TLVBuilder builder) {
        Iterator<Integer> iter = mDataMap.keySet().iterator();
        Integer tmp;
        Object obj;
        while (iter.hasNext()) {
            tmp = iter.next();
            if (tmp == null) {
                continue;
            }
            obj = mDataMap.get(tmp);
            // Only Integer, Long and String values are written; byte[] entries and nulls match no
            // branch and never reach the builder.
            if (obj instanceof Integer) {
                builder.putInteger(tmp, (Integer) obj);
            } else if (obj instanceof Long) {
                builder.putLong(tmp, (Long) obj);
            } else if (obj instanceof String) {
                builder.putString(tmp, String.valueOf(obj));
            }
        }
    }

    public static UserInfor instanceFromParser(TLVParser parser, int type) {
        UserInfor result = null;
        // A null parser gives a null result, not an empty instance.
        if (parser != null) {
            result = new UserInfor();
            TreeMap<Integer, Object> map = result.mDataMap;
            // The type is only recorded; the same 26 tags are read whatever it is.
            result.type = type;
            int[] typeInteger = new int[] { T_SEX, T_AGE, T_PHOTO_SYS,
                    T_BLOOD_TYPE };

            for (int i : typeInteger) {
                map.put(i, parser.getAsInteger(i));
                if (UMAccount.DEBUG) {
                    Log.i("UserInfor", "tag " + i + " value "
                            + parser.getAsInteger(i));
                }
            }

            // T_SIGNATURE is not in this list, so a parsed instance never holds a signature.
            int[] typeString = new int[] { T_NICK_NAME, T_PHONE, T_EMAIL,
                    T_BIRTHDAY, T_COUNTRY, T_PROVINCE, T_AREA, T_NAME,
                    T_NAME_ENGLISH, T_COUNTRY_HOMETOWN, T_PROVINCE_HOMETOWN,
                    T_CITY_HOMETOWN, T_ADDRESS, T_ZIP, T_IM_QQ, T_IM_MSN,
                    T_BLOG_ADDRESS, T_EDUCATION, T_SCHOOL, T_PROFESSIONAL,
                    T_JOB_TYPE, T_POST };

            for (int i : typeString) {
                // Every listed tag gets an entry even when the reply lacks it, holding whatever
                // the parser returns for that tag.
                map.put(i, parser.getAsString(i));
                if (UMAccount.DEBUG) {
                    Log.i("UserInfor", "tag " + i + " value "
                            + parser.getAsString(i));
                }
            }
        }
        return result;
    }

    public static UserInfor buildTest(int type) {
        UserInfor result = new UserInfor();
        TreeMap<Integer, Object> map = result.mDataMap;
        result.type = type;
        // For the base type, tags above T_SIGNATURE (0x0211) are skipped, e.g. T_BLOOD_TYPE
        // 0x0303, which leaves three integer tags and seven string tags.
        final boolean base = type == USER_INFOR_TYPE_BASE;
        int[] typeInteger = new int[] { T_SEX, T_AGE, T_PHOTO_SYS,
                T_BLOOD_TYPE };
        Random ran = new Random();

        for (int i : typeInteger) {
            if (base) {
                if (i > T_SIGNATURE) {
                    continue;
                }
            }

            // Random values from 0 to 4.
            map.put(i, ran.nextInt(5));
        }

        int[] typeString = new int[] { T_NICK_NAME, T_PHONE, T_EMAIL,
                T_BIRTHDAY, T_COUNTRY, T_PROVINCE, T_AREA, T_NAME,
                T_NAME_ENGLISH, T_COUNTRY_HOMETOWN, T_PROVINCE_HOMETOWN,
                T_CITY_HOMETOWN, T_ADDRESS, T_ZIP, T_IM_QQ, T_IM_MSN,
                T_BLOG_ADDRESS, T_EDUCATION, T_SCHOOL, T_PROFESSIONAL,
                T_JOB_TYPE, T_POST };

        for (int i : typeString) {

            if (base) {
                if (i > T_SIGNATURE) {
                    continue;
                }
            }

            if (i != T_BIRTHDAY) {
                // Length 11 to 15, and each char has code 71 to 95, 'G' through '_'.
                char[] str = new char[ran.nextInt(5) + 11];

                for (int j = 0; j < str.length; j++) {
                    str[j] = (char) (ran.nextInt(25) + 71);
                }

                map.put(i, new String(str));
            } else {
                // The birthday gets a fixed date instead of random text.
                map.put(i, "2012-02-13");
            }

        }

        return result;
    }

}
