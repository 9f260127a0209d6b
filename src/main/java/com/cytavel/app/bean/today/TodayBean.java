/*
 * Turns one day's JSON payload into a fortune, previous and next date strings, and three lists of
 * history entries, movies and star birthdays. Only the JSON constructor fills the fields; the
 * no-arg constructor leaves every field null until the setters are called. Each list key may hold
 * either an array of objects or a single object, and both forms end up as a list.
 */
package com.cytavel.app.bean.today;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodayBean {

	/**
	 * fortune : {} lastDate historys : [] movies : [] starBirthdays
	 * : [] nextDate
	 */

	private Fortune fortune = null;
	private String lastDate;
	private ArrayList<Historys> historys;
	private ArrayList<Movies> movies;
	private ArrayList<StarBirthdays> starBirthdays;
	private String nextDate;

	public TodayBean() {
	};

	/**
	 * Missing keys do not throw: fortune stays null, the two dates become empty strings through
	 * optString, and each list is created empty, so after this constructor the lists are never
	 * null.
	 */
	public TodayBean(JSONObject json) {
		JSONObject fortuneJson = json.optJSONObject("fortune");
		if (fortuneJson != null) {
			fortune = new Fortune(fortuneJson);
		}
		lastDate = json.optString("lastDate");

		historys = new ArrayList<Historys>();
		// An array keeps only its object entries, so [{...}, 5, {...}] yields two Historys. When
		// the key holds a plain object instead, e.g. "historys": {...}, the else branch wraps it
		// in a one-element list.
		JSONArray array = json.optJSONArray("historys");
		JSONObject item = null;
		if (array != null) {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				item = array.optJSONObject(i);
				if (item != null) {
					historys.add(new Historys(item));
				}
			}
		} else {
			item = json.optJSONObject("historys");
			if (item != null) {
				historys.add(new Historys(item));
			}
		}

		movies = new ArrayList<Movies>();
		// The variables array and item are reused from the previous block; a missing "movies" key
		// gives null here and falls through to the single-object check.
		array = json.optJSONArray("movies");
		item = null;
		if (array != null) {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				item = array.optJSONObject(i);
				if (item != null) {
					movies.add(new Movies(item));
				}
			}
		} else {
			item = json.optJSONObject("movies");
			if (item != null) {
				movies.add(new Movies(item));
			}
		}

		starBirthdays = new ArrayList<StarBirthdays>();
		// Same array-or-single-object handling as for historys and movies.
		array = json.optJSONArray("starBirthdays");
		item = null;
		if (array != null) {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				item = array.optJSONObject(i);
				if (item != null) {
					starBirthdays.add(new StarBirthdays(item));
				}
			}
		} else {
			item = json.optJSONObject("starBirthdays");
			if (item != null) {
				starBirthdays.add(new StarBirthdays(item));
			}
		}

		nextDate = json.optString("nextDate");

	}

	public Fortune getFortune() {
		return fortune;
	}

	public void setFortune(Fortune fortune) {
		this.fortune = fortune;
	}

	public String getLastDate() {
		return lastDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}

	public ArrayList<Historys> getHistorys() {
		return historys;
	}

	public void setHistorys(ArrayList<Historys> historys) {
		this.historys = historys;
	}

	public ArrayList<Movies> getMovies() {
		return movies;
	}

	public void setMovies(ArrayList<Movies> movies) {
		this.movies = movies;
	}

	public ArrayList<StarBirthdays> getStarBirthdays() {
		return starBirthdays;
	}

	public void setStarBirthdays(ArrayList<StarBirthdays> starBirthdays) {
		this.starBirthdays = starBirthdays;
	}

	public String getNextDate() {
		return nextDate;
	}

	public void setNextDate(String nextDate) {
		this.nextDate = nextDate;
	}

}
