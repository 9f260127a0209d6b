/*
 * Exposes the remind SQLite table through the ContentResolver API. A static UriMatcher maps each
 * incoming URI to code 1 (the whole table) or code 13 (one row whose autoPk is the trailing
 * number), and query, delete and update each switch on that code. Insert accepts only code 1. The
 * helper is built once in onCreate, and every operation first fetches the writable database from
 * it into the shared db field. Row-level calls put an autoPk filter in front of any caller
 * selection, and each write sends a change notification so cursors returned by query can reload.
 */
package com.cytavel.app.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.cytavel.app.constant.Db;
import com.cytavel.app.db.RemindDbHelper;
import com.cytavel.app.util.StringUtils;

/**
 * Content provider for the "remind" table under the authority "com.cytavel.remind". Code 1
 * addresses the whole table and code 13 addresses one row by its autoPk.
 */
public class RemindProvider extends ContentProvider {

	/**
	 * Built in the static block below. NO_MATCH makes any unregistered URI match -1, which every
	 * switch sends to its default branch, and that branch throws.
	 */
	private static final UriMatcher matcher;

	static {
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("com.cytavel.remind", "remind", 1);// 多条
		// "#" matches only a numeric last segment, so a path like remind/abc falls to NO_MATCH.
		matcher.addURI("com.cytavel.remind", "remind/#", 13);// 单条
	}

	private RemindDbHelper helper;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		helper = new RemindDbHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		db = helper.getWritableDatabase();
		Cursor cursor;
		switch (matcher.match(uri)) {
		case 1:
			cursor = db.query("remind", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case 13:
			// parseId reads the last path segment as a long.
			long _id = ContentUris.parseId(uri);
			// For .../remind/7 with selection "status=1" the where clause becomes "autoPk=7 and
			// status=1"; an empty selection leaves just "autoPk=7". selectionArgs pass through
			// unchanged, so placeholders can only sit in the caller's selection.
			cursor = db.query("remind", projection, "autoPk=" + _id
					+ (StringUtils.isEmpty(selection) ? "" : (" and " +
					selection)), selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("未知的URI" + uri);
		}
		// Registers the cursor on the request URI so the notifyChange calls made by insert, delete
		// and update can make it re-query.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String type = "";
		switch (matcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/vnd.cytavel.remind";
			break;

		case 13:
			type = "vnd.android.cursor.item/vnd.yuntiixng.remind";
			break;
		default:
			throw new IllegalArgumentException("未知的URI" + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		db = helper.getWritableDatabase();
		if (matcher.match(uri) != 1) {
			throw new IllegalArgumentException("未知的URI" + uri);
		}
		// The nullColumnHack "autoPk" lets an empty ContentValues still insert a row.
		// SQLiteDatabase.insert returns -1 on failure, which the rowId > 0 test rejects.
		long rowId = db.insert("remind", "autoPk", values);
		Log.i("云提醒", "RemindProvider中rowId为:" + rowId);
		if (rowId > 0) {
			// The result is built on Db.URI_REMIND rather than on the request uri, so both the
			// returned URI and the notification point at the new row under that base.
			Uri noteUri = ContentUris.withAppendedId(
					Db.URI_REMIND, rowId);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		} else {
			throw new IllegalArgumentException("未知的URI" + uri);
		}

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		db = helper.getWritableDatabase();
		int num = 0;
		switch (matcher.match(uri)) {
		case 1:
			num = db.delete("remind", selection, selectionArgs);
			break;

		case 13:
			long _id = ContentUris.parseId(uri);
			num = db.delete("remind", "autoPk=" + _id
					+ (StringUtils.isEmpty(selection) ? "" : " and " +
					selection), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("未知的URI" + uri);
		}
		// Notifies on the request URI even when num is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return num;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		db = helper.getWritableDatabase();
		int num = 0;
		switch (matcher.match(uri)) {
		case 1:
			num = db.update("remind", values, selection, selectionArgs);
			break;

		case 13:
			long _id = ContentUris.parseId(uri);
			num = db.update("remind", values, "autoPk=" + _id
					+ (StringUtils.isEmpty(selection) ? "" : " and " +
					selection), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("未知的URI" + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return num;
	}

}
