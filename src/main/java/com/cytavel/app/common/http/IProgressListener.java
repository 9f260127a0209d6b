/*
 * Receives download progress: the amount read so far and the total, which AbstractCallback sends
 * in kilobytes.
 */
package com.cytavel.app.common.http;

public interface IProgressListener {

	void onProgressUpdate(int curPos, int length);

}
