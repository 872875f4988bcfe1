/*
 * Dragging or open() shifts the last child sideways by a fraction of the edge view's width,
 * records the open edge, and notifies the swipe and reveal listeners. Only Left and Right edges
 * ever open in this stub, because enabled() returns false for Top and Bottom. The library's
 * SwipeLayout can also be dragged from the top and bottom edges.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout, not served by Maven Central):
 * a row whose surface view (its last child) can be dragged sideways to reveal the view added for
 * that edge. It keeps the library's names for what the app uses: ShowMode, DragEdge,
 * OnRevealListener, SwipeListener, setShowMode, setLeftSwipeEnabled, setRightSwipeEnabled,
 * addDrag, addRevealListener, addSwipeListener, open(DragEdge), close(). A horizontal drag moves
 * the surface; releasing it past half the revealed view's width opens it, otherwise it closes.
 */
public class SwipeLayout extends FrameLayout {
	public enum ShowMode { LayDown, PullOut }

	public enum DragEdge { Left, Top, Right, Bottom }

	public interface OnRevealListener {
		void onReveal(View child, DragEdge edge, float fraction, int distance);
	}

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);
		void onOpen(SwipeLayout layout);
		void onStartClose(SwipeLayout layout);
		void onClose(SwipeLayout layout);
		void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);
		void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	private ShowMode showMode = ShowMode.PullOut;
	private boolean leftSwipeEnabled = true;
	private boolean rightSwipeEnabled = true;
	private final Map<DragEdge, View> dragViews = new HashMap<DragEdge, View>();
	private final Map<Integer, List<OnRevealListener>> revealListeners = new HashMap<Integer, List<OnRevealListener>>();
	private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
	private DragEdge openEdge;
	private float downX;
	private DragEdge dragging;
	private float lastFraction;

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setShowMode(ShowMode mode) {
		showMode = mode;
	}

	public ShowMode getShowMode() {
		return showMode;
	}

	public void setLeftSwipeEnabled(boolean enabled) {
		leftSwipeEnabled = enabled;
	}

	public void setRightSwipeEnabled(boolean enabled) {
		rightSwipeEnabled = enabled;
	}

	public void addDrag(DragEdge edge, View child) {
		dragViews.put(edge, child);
	}

	public void addRevealListener(int childId, OnRevealListener listener) {
		List<OnRevealListener> list = revealListeners.get(childId);
		if (list == null)
			revealListeners.put(childId, list = new ArrayList<OnRevealListener>());
		list.add(listener);
	}

	public void addSwipeListener(SwipeListener listener) {
		swipeListeners.add(listener);
	}

	public void removeAllSwipeListener() {
		swipeListeners.clear();
	}

	/** The edge that is open, or null when closed. */
	public DragEdge getOpenEdge() {
		return openEdge;
	}

	public void open(DragEdge edge) {
		if (!enabled(edge) || dragViews.get(edge) == null)
			return;
		for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
			l.onStartOpen(this);
		reveal(edge, 1f);
		openEdge = edge;
		for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
			l.onOpen(this);
	}

	public void close() {
		DragEdge edge = openEdge != null ? openEdge : dragging;
		for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
			l.onStartClose(this);
		if (edge != null)
			reveal(edge, 0f);
		openEdge = null;
		for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
			l.onClose(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 8;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - downX;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				return true;
			case MotionEvent.ACTION_MOVE:
				DragEdge edge = dx > 0 ? DragEdge.Left : DragEdge.Right;
				if (!enabled(edge) || dragViews.get(edge) == null)
					return true;
				if (dragging == null)
					for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
						l.onStartOpen(this);
				dragging = edge;
				reveal(edge, Math.min(1f, Math.abs(dx) / Math.max(1, width(dragViews.get(edge)))));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging != null) {
					for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
						l.onHandRelease(this, 0f, 0f);
					DragEdge released = dragging;
					dragging = null;
					if (openEdge == null) {
						if (lastFraction >= 0.5f) {
							openEdge = released;
							reveal(released, 1f);
							for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
								l.onOpen(this);
						} else {
							reveal(released, 0f);
							for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
								l.onClose(this);
						}
					}
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean enabled(DragEdge edge) {
		return edge == DragEdge.Left ? leftSwipeEnabled : edge == DragEdge.Right ? rightSwipeEnabled : false;
	}

	private static int width(View view) {
		return view.getWidth() > 0 ? view.getWidth() : 200;
	}

	private void reveal(DragEdge edge, float fraction) {
		lastFraction = fraction;
		View child = dragViews.get(edge);
		if (child == null)
			return;
		int distance = (int) (fraction * width(child));
		View surface = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
		if (surface != null && surface != child)
			surface.setTranslationX(edge == DragEdge.Left ? distance : -distance);
		List<OnRevealListener> list = revealListeners.get(child.getId());
		if (list != null)
			for (OnRevealListener l : new ArrayList<OnRevealListener>(list))
				l.onReveal(child, edge, fraction, distance);
		for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
			l.onUpdate(this, surface == null ? 0 : (int) surface.getTranslationX(), 0);
	}
}
