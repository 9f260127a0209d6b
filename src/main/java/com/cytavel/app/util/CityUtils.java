/*
 * Loads a space-separated city list from an app asset into an ordered province-to-cities map, then
 * answers province lists, per-province city lists and name searches from it. The constructor runs
 * init once, which reads the lines through readTextsFile, and every public lookup reads the citys
 * map built there. Each city is kept as a four-entry map of full name, short name, spelling and
 * short spelling, and search matches the query against any of those four values.
 */
package com.cytavel.app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CityUtils {

	/**
	 * Province name to its cities, in file order because init builds a LinkedHashMap.
	 */
	private Map<String, List<Map<String, String>>> citys = null;
	/**
	 * When false, init drops every city whose full name contains the "·" separator.
	 */
	private boolean isShowCounty;
	private static final String NAME = "NAME";
	private static final String SIMPLE_NAME = "SIMPLE_NAME";
	private static final String SIMPLE_SPELL = "SIMPLE_SPELL";
	private static final String SPELL = "SPELL";

	/**
	 * 
	 * @param context
	 * @param filePath
	 *            city file in filePath
	 */
	public CityUtils(Context context, String filePath) {
		// Defaults to keeping county entries.
		this(context, filePath, true);
	}

	/**
	 * 
	 * @param context
	 * @param filePath
	 *            city file in filePath
	 * @param isShowCounty
	 *            is show county
	 */
	public CityUtils(Context context, String filePath, boolean isShowCounty) {
		this.isShowCounty = isShowCounty;
		this.init(context.getApplicationContext(), filePath);
	}

	/**
	 * @param city
	 *            参数
	 * @return simplily format city name
	 */
	public static String getSimpleName(String city) {
		// Keeps the text after the first "·", so "A·B" returns "B"; a name without the separator
		// comes back unchanged.
		if (city.contains("·")) {
			city = city.split("·")[1];
		}
		return city;
	}

	public List<String> getCitys(String proName) {
		List<String> citysAll = new ArrayList<String>();
		for (Map<String, String> city : citys.get(proName)) {
			citysAll.add(city.get(NAME));
		}
		return citysAll;
	}

	public List<String> getProvinces() {
		// Copies the key set, so the list follows file order and changing it leaves the map
		// untouched.
		List<String> pros = new ArrayList<String>(this.citys.keySet());
		return pros;
	}

	public List<String> search(String cityInfo) {
		List<String> resCities = new ArrayList<String>();
		List<String> likeCities = new ArrayList<String>();
		for (Entry<String, List<Map<String, String>>> proEntry : this.citys
				.entrySet()) {
			for (Map<String, String> cityMap : proEntry.getValue()) {
				// The first of the city's values, in the map's iteration order, that equals the
				// query puts the city among exact matches, or that contains it among partial ones;
				// the break means each city is added at most once.
				for (Entry<String, String> entry : cityMap.entrySet()) {
					if (entry.getValue().equals(cityInfo)) {
						resCities.add(cityMap.get(NAME));
						break;
					}
					if (entry.getValue().contains(cityInfo)) {
						likeCities.add(cityMap.get(NAME));
						break;
					}
				}
			}
		}
		// Exact matches come first, then partial ones, each group in file order.
		resCities.addAll(likeCities);
		return resCities;
	}

	public List<String> search(String cityInfo, String province) {
		List<String> resCities = new ArrayList<String>();
		List<String> likeCities = new ArrayList<String>();
		for (Entry<String, List<Map<String, String>>> proEntry : this.citys
				.entrySet()) {
			// A null province searches every province, otherwise only the one whose key equals it.
			if (province == null || (province != null && proEntry.getKey().equals(province))) {
				for (Map<String, String> cityMap : proEntry.getValue()) {
					for (Entry<String, String> entry : cityMap.entrySet()) {
						if (entry.getValue().equals(cityInfo)) {
							resCities.add(cityMap.get(NAME));
							break;
						}
						if (entry.getValue().contains(cityInfo)) {
							likeCities.add(cityMap.get(NAME));
							break;
						}
					}
				}
			}
		}
		resCities.addAll(likeCities);
		return resCities;
	}

	private void init(Context context, String path) {
		citys = new LinkedHashMap<String, List<Map<String, String>>>();
		List<String> list = readTextsFile(context, path, "UTF-8");
		// Starts at 1, so the file's first line is skipped.
		for (int i = 1; i < list.size(); i++) {
			String row = list.get(i);
			// A row starting with "0" opens a province: its second space-separated field becomes a
			// new, empty key.
			if (row.startsWith("0")) {
				this.citys.put(row.split(" ")[1], new ArrayList<Map<String, String>>());
			} else {
				// Other rows read as province key, short name, full name, spelling, short
				// spelling; their province must have been opened by an earlier "0" row.
				String[] cityMsgs = row.split(" ");
				String cityName = cityMsgs[2];
				if (isShowCounty || !cityName.contains("·")) {
					Map<String, String> cityMap = new HashMap<String, String>();
					cityMap.put(SIMPLE_NAME, cityMsgs[1]);
					cityMap.put(NAME, cityName);
					cityMap.put(SPELL, cityMsgs[3]);
					cityMap.put(SIMPLE_SPELL, cityMsgs[4]);
					this.citys.get(cityMsgs[0]).add(cityMap);
				}
			}
		}
	}

	/**
	 * Reads the asset at path with the given encoding into a list of lines, or returns null when
	 * reading fails.
	 */
	private List<String> readTextsFile(Context context, String path, String encoding) {
		if (StringUtils.isEmail(path)) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		InputStream is;
		BufferedReader br = null;
		try {
			is = context.getResources().getAssets().open(path);
			br = new BufferedReader(new InputStreamReader(is, encoding));
			String line = null;
			while ((line = br.readLine()) != null) {
				list.add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return list;
	}
}
