/*
 * Abstract base for the overview page fragments. It gives each page a title, a Handler that routes
 * messages to handleMessage for subclasses to override, a progress database helper and an
 * analytics tracker created in onCreate, and a shared click listener that animates a tagged button
 * before calling onViewClicked. refresh posts message 1, which subclasses use to reload what they
 * show; before onCreate, handler is null and refresh does nothing.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.overview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.AnalyticsTracker;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;

public abstract class BaseFragment extends Fragment implements Handler.Callback {
	protected int animDuration;
	protected AnalyticsTracker analytics;
	protected DatabaseHelper progressStore;
	protected Handler handler;
	protected String title;
	protected View.OnClickListener buttonClickListener;

	public BaseFragment() {
		// The animation length is in milliseconds, as ViewPropertyAnimator.setDuration expects.
		this.animDuration = 300;
		// Spins and shrinks the tile's button first, then handles the click once the animation ends.
		this.buttonClickListener = new View.OnClickListener() {
			public void onClick(final View view) {
				// Without a child tagged "main_page_button", the click is handled at once with no
				// animation.
				final ImageView button = (ImageView) view.findViewWithTag("main_page_button");
				if(button == null) {
					onViewClicked(view);
					return;
				}
				button.animate().setDuration(animDuration).rotation(360.0f).scaleX(0.75f).scaleY(0.75f).withEndAction(new Runnable() {
					public void run() {
						BaseFragment.this.onViewClicked(view);
						// rotation(360) animates to an absolute angle, so without this reset the
						// next click would animate from 360 to 360 and not spin.
						button.setRotation(0.0f);
						button.setScaleX(1.0f);
						button.setScaleY(1.0f);
					}
				}).start();
			}
		};
	}

	public void refresh() {
		if(this.handler != null) {
			this.handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Does nothing by default; subclasses override it to dispatch on the clicked view's id.
	 */
	protected void onViewClicked(View view) {
	}

	public String getTitle() {
		return this.title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.progressStore = DatabaseHelper.getInstance(getContext());
		this.handler = new Handler(this);
		this.analytics = new AnalyticsTracker(getContext());
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public boolean handleMessage(Message message) {
		return false;
	}
}
