/*
 * Static helper over Android's RingtoneManager that lists ring titles by type, plays rings by list
 * position or by system default, and turns stored sound strings into Uris. A position is an index
 * into a RingtoneManager cursor of one type, so that cursor must be loaded before getRingtone is
 * called. The playing map is shared state. Rings that playRing(position, ringType) and
 * playSystemDefalutRing record in it can later be found and stopped by stopRing and
 * stopSystemDefalutNotificationRing. playAlarmAndNotifyRing treats the alarm list followed by the
 * notification list as one list, the same order that getAllSystemRings returns.
 */
package com.cytavel.app.common;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.cytavel.app.R;
import com.cytavel.app.app.AppContext;
import com.cytavel.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingEngine {
	/**
	 * Application context for every method that takes no Context; it is set once, when the class
	 * loads.
	 */
	private static Context context = AppContext.getInstance();
	/**
	 * The rings started here, by "type" for a default ring and "type:position" otherwise, so the stop
	 * methods stop the one that plays.
	 */
	private static final Map<String, Ringtone> playing = new HashMap<String, Ringtone>();
	private RingEngine(){}
	
	/**
	 * Builds a new manager on each call and reads column 1, the title column, of its cursor. The
	 * list is therefore in the same order as the positions getRingtone takes for that type, and it
	 * is empty when there are no rings.
	 */
	private static List<String> getSystemRings(int ringType) {
		List<String> names = new ArrayList<String>(); 
		RingtoneManager rm=new RingtoneManager(context); 
		rm.setType(ringType);
		Cursor cursor = rm.getCursor(); 
		while(cursor.moveToNext()) {  
			String title = cursor.getString(1);
			names.add(title);
		}
		return names;
	}
	
	public static List<String> getAllRings(){
		return getSystemRings(RingtoneManager.TYPE_ALL);
	}
	
	/**
	 * Plays the ring at this position in the all-types list and returns it. Returns null if any
	 * step throws. The ring is not stored in playing, so stopRing cannot reach it.
	 */
	public static Ringtone playRing(int position){
		Ringtone ringtone = null;
		try {
			RingtoneManager rm=new RingtoneManager(context); 
			rm.setType(RingtoneManager.TYPE_ALL); 
			// getRingtone(position) moves through the manager's cursor, so the cursor has to be
			// loaded first even though its value is not kept.
			rm.getCursor(); 
			ringtone = rm.getRingtone(position);        
			ringtone.play();
		} catch (Exception e) {
			e.printStackTrace();
			ringtone = null;
		}
		return ringtone;
	}
	
	/**
	 * Same lookup, but with the caller's context. Errors are printed and swallowed, and the ring
	 * is neither returned nor recorded.
	 */
	public static void playRing(Context context, int position) {
		try {
			RingtoneManager rm=new RingtoneManager(context); 
			rm.setType(RingtoneManager.TYPE_ALL); 
			rm.getCursor(); 
			Ringtone ringtone = rm.getRingtone(position);        
			ringtone.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Alarm titles come first, then notification titles; playAlarmAndNotifyRing expects this
	 * order.
	 */
	public static List<String> getAllSystemRings(){
		List<String> list = new ArrayList<String>();
		list.addAll(getSystemRings(RingtoneManager.TYPE_ALARM));
		list.addAll(getSystemRings(RingtoneManager.TYPE_NOTIFICATION));
		return list;
	}
	
	/**
	 * Splits a position in getAllSystemRings by type. With 5 alarm rings, position 3 plays alarm 3
	 * and position 7 plays notification 2. Each count call queries the alarm list again.
	 */
	public static void playAlarmAndNotifyRing(int position){
		if(position < getSystemAlarmRingsCount()){
			playRing(position , RingtoneManager.TYPE_ALARM);
		}else{
			playRing(position - getSystemAlarmRingsCount() , RingtoneManager.TYPE_NOTIFICATION);
		}
	}
	
	/**
	 * Unlike the other overloads that take a context, exceptions reach the caller here and the
	 * ring is not recorded.
	 */
	public static void playAlarmRing(Context context, int position){
		RingtoneManager rm = new RingtoneManager(context);
		rm.setType(RingtoneManager.TYPE_ALARM);
		rm.getCursor();
		Ringtone ringtone = rm.getRingtone(position);
		ringtone.play();
	}
	
	
	public static List<String> getSystemNotificationRings(){
		return getSystemRings(RingtoneManager.TYPE_NOTIFICATION);
	}
	
	public static List<String> getSystemAlarmRings(){
		return getSystemRings(RingtoneManager.TYPE_ALARM);
	}
	
	public static int getSystemNotificationRingsCount(){
		return getSystemNotificationRings().size();
	} 
	
	/**
	 * Builds the full title list just to count it.
	 */
	public static int getSystemAlarmRingsCount(){
		return getSystemAlarmRings().size();
	}
	
	/**
	 * Plays the ring the system has set as default for ringType and stores it under that type's
	 * number as the key.
	 */
	public static Ringtone playSystemDefalutRing(int ringType){
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, ringType);
		Ringtone ringtone = RingtoneManager.getRingtone(context,uri);
		 playing.put(String.valueOf(ringType), ringtone);
		 ringtone.play();
		 return ringtone;
	}
	
	public static void playSystemDefalutRing(Context context, int ringType){
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, ringType);
		Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
		playing.put(String.valueOf(ringType), ringtone);
		ringtone.play();
	}
	
	public static Ringtone playDefaultRing() {
		return playSystemDefalutRing(RingtoneManager.TYPE_ALL);
	}
	
	public static void playDefaultRing(Context context) {
		playSystemDefalutRing(context, RingtoneManager.TYPE_ALL);
	}
	
	/**
	 * Stored under the notification type key, which is the key stopSystemDefalutNotificationRing
	 * removes.
	 */
	public static void playSystemDefalutNotificationRing(){
		playSystemDefalutRing(RingtoneManager.TYPE_NOTIFICATION);
	}
	
	/**
	 * Stops the instance that playSystemDefalutRing started for the type, if any.
	 */
	private static void stopSystemDefalutRing(int ringType){
		Ringtone ringtone = playing.remove(String.valueOf(ringType));
		if (ringtone != null) {
			ringtone.stop();
		}
	}
	
	public static void stopSystemDefalutNotificationRing(){
		stopSystemDefalutRing(RingtoneManager.TYPE_NOTIFICATION);
	}
	
	/**
	 * Stops the ring that playRing(position, ringType) stored under the same "type:position" key.
	 * Does nothing if no ring is stored, for example after it has already been stopped.
	 */
	public static void stopRing(int position , int ringType){
		Ringtone ringtone = playing.remove(ringType + ":" + position);
		if (ringtone != null) {
			ringtone.stop();
		}
	}
	
	/**
	 * The ring is recorded before it plays, so stopRing called with the same pair finds it.
	 */
	public static void playRing(int position , int ringType){
		Ringtone ringtone = getRing(position , ringType);
		playing.put(ringType + ":" + position, ringtone);
		ringtone.play();
	}
	
	/**
	 * Each call builds a new manager and Ringtone; playRing keeps the one it starts for stopRing.
	 */
	public static Ringtone getRing(int position ,  int ringType){
		RingtoneManager rm = new RingtoneManager(context);
		rm.setType(ringType);
		// Without this cursor, getRingtone(position) has no rows to move through.
		rm.getCursor();
		return rm.getRingtone(position);
	}
	
	public static void playNotificationRing(int position){
		playRing(position, RingtoneManager.TYPE_NOTIFICATION);
	}
	
	public static void playAlarmRing(int position){
		playRing(position, RingtoneManager.TYPE_ALARM);
	}
	
	/**
	 * Gives the title at this position, in the same order as getSystemNotificationRings.
	 */
	public static String getNotificationRingName(int position){
		RingtoneManager rm = new RingtoneManager(context);
		rm.setType(RingtoneManager.TYPE_NOTIFICATION);
		// As in getRing, positions index the cursor, which must be read first.
		rm.getCursor();
		Ringtone ringtone = rm.getRingtone(position ) ;
		return ringtone.getTitle(context);
	}
	
	/**
	 * 根据URI的字符获取对应的铃声Uri
	 * @param soundStr 例如 ：“0:num” , “1:num”
	 */
	public static Uri getSoundUri(String soundStr){
		// Input rejected as empty by StringUtils.isEmpty gives null, and so does any type other
		// than "0" or "1". Type "0" gives an android.resource Uri for a bundled sound chosen by
		// getRawId.
		Uri uri = null;
		if(!StringUtils.isEmpty(soundStr)){
			String[] soundTypeAndIndex = soundStr.split(":");
			String soundType = soundTypeAndIndex[0];
			// Input with no ':' or with a non-numeric index throws here, and nothing in this
			// method catches it.
			int position = Integer.parseInt(soundTypeAndIndex[1]);
			if("0".equals(soundType)){
				uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + getRawId(position));
			}else if ("1".equals(soundType)){
				RingtoneManager rm=new RingtoneManager(context);
				// Positions index getAllRings, so the cursor of that type is read first.
				rm.setType(RingtoneManager.TYPE_ALL);
				rm.getCursor();
				// Position 0 stands for the system default, so list entries are shifted by one:
				// "1:3" gives the ring at index 2.
				if(position == 0){
					uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL);
				}else{
					uri = rm.getRingtoneUri(position-1);
				}
			}
		}
		return uri;
	}
	
	/**
	 * 根据rawId 的 索引返回对应的rawId
	 * @param position
	 */
	private static int getRawId(int position){
		// Indexes 0 to 9 map to bundled sounds; any other index returns 0.
		int rawId = 0;
		switch (position) {
		case 0:
			rawId = R.raw.ytx_d1;
			break;
		case 1:
			rawId = R.raw.ytx_c2;
			break;
		case 2:
			rawId = R.raw.ytx_c3;
			break;
		case 3:
			rawId = R.raw.ytx_d4;
			break;
		case 4:
			rawId = R.raw.ytx_d5;
			break;
		case 5:
			rawId = R.raw.ytx_d6;
			break;
		case 6:
			rawId = R.raw.ytx_d7;
			break;
		case 7:
			rawId = R.raw.ytx_d8;
			break;
		case 8:
			rawId = R.raw.ytx_d9;
			break;
		case 9:
			rawId = R.raw.ytx_d10;
			break;

		default:
			break;
		}
		return rawId;
	}
	
}
