/*
 * Launches the film version of the fun-remind screen after storing the remind type statically, and
 * supplies the popup's by-film, by-star and by-category labels with a movie icon.
 */
package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;

import com.cytavel.app.R;

public class FilmRemindActivity extends AFunRemindActivity {

	public static void start(Context context, String remindType) {
		AStickyListRemindActivity.type = remindType;
		Intent intent = new Intent(context, FilmRemindActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected PopAddRemindBean getPopAddRemindBean() {
		return new PopAddRemindBean("按影片", "按影星", "按类别", R.drawable.ic_movie_pop);
	}

}
