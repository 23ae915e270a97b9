package com.elnerio.android.lib.view.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.elnerio.android.lib.ui.feedback.FeedbackListener;
import com.elnerio.android.lib.ui.feedback.FeedbackState;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of nodes, numbered 1 to 9 row by row, on which the user draws an unlock pattern with
 * one stroke. When the finger lifts, the listener gets the nodes in drawing order; a node passed
 * over between two others is taken too. The drawing shows in blue, or green and red once the
 * pattern is found correct or wrong.
 */
public class PatternView extends View {

	private static final int MIN_PATTERN_SIZE = 4;
	private static final long CLEAR_DELAY = 2000;

	private final List<Integer> nodes = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private FeedbackListener listener;
	private FeedbackState state = FeedbackState.Animate;
	private boolean inputEnabled = true;
	private boolean drawing;
	private float fingerX, fingerY;

	public PatternView(Context context) {
		super(context);
	}

	/** The fewest nodes a pattern has. */
	public static int getMinPatternSize() {
		return MIN_PATTERN_SIZE;
	}

	/** How long a pattern stays shown before it is cleared, in milliseconds. */
	public static long getClearDelay() {
		return CLEAR_DELAY;
	}

	/** The pattern as the pin sent to the server: its node numbers in order, e.g. "1235". */
	public static String patternToString(List nodeIds) {
		// Each node is one digit, so no separator is needed and the length equals the node count.
		StringBuilder key = new StringBuilder();
		for (Object node : nodeIds) {
			key.append(node);
		}
		return key.toString();
	}

	public void setFeedbackListener(FeedbackListener listener) {
		this.listener = listener;
	}

	/** Shows the drawing in the state's colour; Correct and Wrong are told to the listener. */
	public void setFeedbackState(FeedbackState state) {
		this.state = state;
		invalidate();
		// Animate informs nobody; only the two result states reach the listener.
		if (listener != null && state == FeedbackState.Correct) {
			listener.onCorrect();
		} else if (listener != null && state == FeedbackState.Wrong) {
			listener.onWrong();
		}
	}

	public void clearPattern() {
		nodes.clear();
		drawing = false;
		// The state resets to Animate, so a result colour never carries into the next stroke.
		state = FeedbackState.Animate;
		invalidate();
	}

	public void disableInput() {
		inputEnabled = false;
	}

	public void enableInput() {
		inputEnabled = true;
	}

	private float cellWidth() {
		return getWidth() / 3f;
	}

	private float cellHeight() {
		return getHeight() / 3f;
	}

	private float centerX(int node) {
		return ((node - 1) % 3 + 0.5f) * cellWidth();
	}

	private float centerY(int node) {
		return ((node - 1) / 3 + 0.5f) * cellHeight();
	}

	/** Adds the node under the point, if any and not yet taken, with the node passed over on the way. */
	private void touch(float x, float y) {
		fingerX = x;
		fingerY = y;
		// The cast truncates toward zero, so a point just left of or above the view maps to 0; the
		// radius test below then rejects it.
		int column = (int) (x / cellWidth());
		int row = (int) (y / cellHeight());
		if (column < 0 || column > 2 || row < 0 || row > 2) {
			return;
		}
		// Nodes count row by row from 1: row 1, column 2 is node 6.
		int node = row * 3 + column + 1;
		// Only a circle of 35% of the smaller cell side counts, so a stroke can cross a cell's
		// corner without taking its node.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		if (nodes.contains(node) || Math.hypot(x - centerX(node), y - centerY(node)) > radius) {
			return;
		}
		if (!nodes.isEmpty()) {
			int last = nodes.get(nodes.size() - 1);
			// The middle node's number is the average of its ends: 1 and 9 give 5, 3 and 7 give 5,
			// and 4 and 6 give 5.
			int between = (last + node) / 2;
			// This is true when column and row each differ by 0 or 2, the only cases with a node
			// exactly midway: 1 and 3 pass, 1 and 6 fail.
			boolean straight = (last - 1) % 3 % 2 == (node - 1) % 3 % 2 && (last - 1) / 3 % 2 == (node - 1) / 3 % 2;
			// The passed-over node goes in before node, keeping drawing order, and is never added
			// twice.
			if (straight && !nodes.contains(between)) {
				nodes.add(between);
			}
		}
		nodes.add(node);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on the down event also leaves the rest of that gesture undelivered.
		if (!inputEnabled) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new stroke always starts from an empty pattern.
				clearPattern();
				drawing = true;
				touch(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (drawing) {
					touch(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
				if (drawing) {
					touch(event.getX(), event.getY());
					drawing = false;
					// Any non-empty pattern is reported, even one shorter than getMinPatternSize;
					// the copy stays unchanged when this view clears.
					if (!nodes.isEmpty() && listener != null) {
						listener.showItems(new ArrayList<Integer>(nodes));
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				clearPattern();
				break;
		}
		// The view is redrawn on every event so the line follows the finger.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = state == FeedbackState.Correct ? 0xFF43A047 : state == FeedbackState.Wrong ? 0xFFE53935 : 0xFF1E88E5;
		float dot = Math.min(cellWidth(), cellHeight()) * 0.12f;
		paint.setStrokeWidth(dot / 2);
		paint.setColor(color);
		for (int i = 1; i < nodes.size(); i++) {
			int from = nodes.get(i - 1);
			int to = nodes.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
		}
		// The line to the finger shows only while the stroke is in progress.
		if (drawing && !nodes.isEmpty()) {
			int last = nodes.get(nodes.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
		}
		for (int node = 1; node <= 9; node++) {
			paint.setColor(nodes.contains(node) ? color : 0xFF9E9E9E);
			canvas.drawCircle(centerX(node), centerY(node), dot, paint);
		}
	}
}
