/*
 * Three feedback states, Correct, Animate and Wrong, carrying no data.
 */
package com.elnerio.android.lib.ui.feedback;

public enum FeedbackState
{
	Correct,
	Animate,
	Wrong
	
}
