/*
 * Maps the image file names used by reminder data to bundled drawable resource ids, and back. Both
 * tables are filled once in the static block; the five birthday images live in BIRTHDAY_PIC_MAPS
 * and are also copied into PIC_MAPS, so lookups by name or id see them, while getDefBirthdayIcon
 * draws only from the birthday table.
 */
package com.cytavel.app.util;

import com.cytavel.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

public class LocalPicType {
	/**
	 * Name-to-drawable table read by getDrawable, getDrawableNotNull and getName.
	 */
	private final static Map<String,Integer> PIC_MAPS=new HashMap<String, Integer>();
	/**
	 * Pool for random default birthday images.
	 */
	private final static Map<String,Integer> BIRTHDAY_PIC_MAPS=new HashMap<String, Integer>();
	static{
		PIC_MAPS.put("icon.png", R.drawable.icon);
		PIC_MAPS.put("1001.png", R.drawable.ic_weather);
		PIC_MAPS.put("1003.png", R.drawable.ic_birthday);
		PIC_MAPS.put("1007.png", R.drawable.ic_traffic);
		PIC_MAPS.put("1006.png", R.drawable.ic_job);
		PIC_MAPS.put("1010.png", R.drawable.ic_movie);
		PIC_MAPS.put("1011.png", R.drawable.ic_tv);
		PIC_MAPS.put("1013.png", R.drawable.ic_yanchanghui);
		PIC_MAPS.put("1016.png", R.drawable.ic_zhongyi);
		PIC_MAPS.put("1017.png", R.drawable.ic_dongman);
		PIC_MAPS.put("1015.png", R.drawable.ic_car);
		PIC_MAPS.put("1005.png", R.drawable.ic_custom);
		PIC_MAPS.put("1005_water.png", R.drawable.ic_water);
		PIC_MAPS.put("1005_pill.png", R.drawable.ic_capsule);
		PIC_MAPS.put("1005_ta.png", R.drawable.ic_add_ta);
		PIC_MAPS.put("1005_alerm.png", R.drawable.ic_alarm);
		PIC_MAPS.put("1005_loop_alarm.png", R.drawable.ic_loop_alarm);
		PIC_MAPS.put("1003_mama.png", R.drawable.ic_mama_head);
		PIC_MAPS.put("1003_dad.png", R.drawable.ic_dad_head);
		PIC_MAPS.put("1003_wife.png", R.drawable.ic_wife_head);
		PIC_MAPS.put("1003_husband.png", R.drawable.ic_husband_head);
		
		
		BIRTHDAY_PIC_MAPS.put("1003_1.png", R.drawable.ic_birthday01);
		BIRTHDAY_PIC_MAPS.put("1003_2.png", R.drawable.ic_birthday02);
		BIRTHDAY_PIC_MAPS.put("1003_3.png", R.drawable.ic_birthday03);
		BIRTHDAY_PIC_MAPS.put("1003_4.png", R.drawable.ic_birthday04);
		BIRTHDAY_PIC_MAPS.put("1003_5.png", R.drawable.ic_birthday05);
		// Runs after the birthday entries are added, so PIC_MAPS holds them too.
		PIC_MAPS.putAll(BIRTHDAY_PIC_MAPS);
	}
	/**
	 * 获取默认的生日头像
	 */
	public static String getDefBirthdayIcon(){
		
		// Copies the birthday names into a list for index access; with five entries nextInt(5)
		// yields 0 to 4, each equally likely.
		List<String> birthdayicons=new ArrayList<String>();
		for(Entry<String, Integer> entry:BIRTHDAY_PIC_MAPS.entrySet()){
			birthdayicons.add(entry.getKey());
		}
		Random ran=new Random();
		return birthdayicons.get(ran.nextInt(birthdayicons.size()));
	}
	/**
	 * 获取图片的drawable资源id
	 * @param picName 图片的名称
	 * @return 没找到返回null
	 */
	public static Integer getDrawable(String picName){
		// An unknown name gives null.
		return PIC_MAPS.get(picName);
	}
	public static Integer getDrawableNotNull(String picName) {
		Integer pic = PIC_MAPS.get(picName);
		if(pic==null){
			// Falls back to the app icon, the id also stored for icon.png.
			pic = R.drawable.icon;
		}
		return pic;
	}
	/**
	 * 获取图片的文件名称
	 * @param drawable 图片的id
	 * @return 没找到返回null
	 */
	public static String getName(int drawable){
		for(Entry<String, Integer> entry:PIC_MAPS.entrySet()){
			// The Integer is unboxed, so ids compare by value; the scan returns the first name
			// whose id matches.
			if(entry.getValue()==drawable){
				return entry.getKey();
			}
		}
		return null;
	}
}
