/*
 * Callbacks reporting correct or wrong outcomes and passing a list to show.
 */
package com.elnerio.android.lib.ui.feedback;

import java.util.List;

public interface FeedbackListener
{
	public void onCorrect();
	public void onWrong();
	public void showItems(List items);
}
