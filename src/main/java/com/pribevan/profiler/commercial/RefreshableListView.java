package com.pribevan.profiler.commercial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribevan.version.R;

/**
 * A {@link ListView} with a pull-to-refresh header above its first item. The
 * header is shown by changing its {@link AbsListView.LayoutParams} height and
 * the top margin of its content while the list is pulled down at its top.
 */
public class RefreshableListView extends ListView {

	/** A callback interface for responding to refresh pulls. */
	public interface OnRefreshListener {
		/**
		 * Called when the user has pulled the list to refresh its contents.
		 * 
		 * @param view
		 *            The ListView that should be refreshed.
		 */
		void onRefresh(RefreshableListView view);
	}

	private static final String TAG = RefreshableListView.class
			.getSimpleName();

	/** The View to encapsulate the header view */
	private View headerView = null;
	/** The header view content */
	private View headerContent = null;
	/** The arrow image inside the header */
	private ImageView arrowImage = null;
	/** The progress bar inside the header */
	private ProgressBar progressBar = null;
	/** The status text inside the header (e.g. "Release to update") */
	private TextView headerText = null;

	/** The Y that the last ACTION_DOWN event for this gesture is located at */
	private float touchDownY = 0;
	/** The Y location of the last event we processed */
	private float lastTouchY = 0;
	/**
	 * The layout top of the first visible child observed in our last touch
	 * event
	 */
	private int lastChildTop = 0;
	/** The height of the header when the current gesture started */
	private int initialHeaderHeight = 0;

	/**
	 * Whether or not we've turned a move event into a simulated ACTION_DOWN
	 * event, so the list starts handling the gesture again when it is pushed
	 * back up.
	 */
	private boolean dispatchedDown = false;
	/**
	 * Flag indicating whether or not we've pulled far enough to be in a
	 * "release to update" state.
	 */
	private boolean releaseReady = false;
	/**
	 * Flag indicating whether or not we're in the process of refreshing (auto
	 * scrolling back to resting position after refresh).
	 */
	private boolean refreshing = false;

	/**
	 * Header height beyond which a release triggers a refresh (100dp).
	 */
	private int headerThreshold = 0;

	/** The listener to respond to refresh events. */
	private OnRefreshListener refreshListener = null;

	// Resources object
	Resources resources = getResources();
	/**
	 * Shared by all instances; startRefreshing sets it and finishRefresh reads it and may replace
	 * it.
	 */
	public static String statusText;

	// Animation handler implementation
	private final Handler animationHandler = new Handler() {
		// Each message is one animation frame. A what of 0 settles the header at headerThreshold,
		// any other value collapses it to 0, and arg1 is this frame's height.
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			// Compute our target height for the animation
			int targetHeight;
			if (message.what == 0) {

				targetHeight = headerThreshold;
			} else {
				targetHeight = 0;
			}

			// Stop once the target height has been passed
			int elapsed = message.arg1;
			// A frame below the target ends the chain without resizing, so the last height set is
			// exactly the target.
			if (elapsed < targetHeight)
				return;

			setHeaderHeight(elapsed);

			// Send off the next frame, moving a fifth of the remaining distance
			int deltaY = (message.arg1 - targetHeight) / 5;
			Message next;
			if (deltaY == 0)
				next = animationHandler.obtainMessage(message.what,
						message.arg1 - 1, 0);
			else
				next = animationHandler.obtainMessage(message.what,
						message.arg1 - deltaY, 0);
			animationHandler.sendMessage(next);
		}
	};

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
	}

	/**
	 * Initialize the header View, pulling out all the sub-Views we may update.
	 */
	private void initHeaderView() {

		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.refreshable_list_header, null);
		headerContent = headerView.findViewById(R.id.refreshable_list_header);
		arrowImage = (ImageView) headerView
				.findViewById(R.id.refreshable_list_arrow);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.refreshable_list_progress);
		headerText = (TextView) headerView
				.findViewById(R.id.refreshable_list_text);
		addHeaderView(headerView);
		// 100dp in pixels, for example 200 on a density-2.0 screen. It must be set before
		// setHeaderHeight(0), which uses it for the content margin.
		headerThreshold = (int) (100.0f * this.getContext().getResources()
				.getDisplayMetrics().density);

		// Initialize the header height to 0
		setHeaderHeight(0);
	}

	/**
	 * Rotate the arrow 180 degrees, indicating a change between "pulling"
	 * (down-arrow) and "release" (up-arrow) modes.
	 */
	private void flipArrow() {
		Drawable d = arrowImage.getDrawable();
		Bitmap arrowBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
				d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(arrowBitmap);
		c.save();
		// Rotates the current image rather than the first one, so two calls restore the starting
		// orientation.
		c.rotate(180.0f, c.getWidth() / 2.0f, c.getHeight() / 2.0f);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		d.draw(c);
		c.restore();
		arrowImage.setImageBitmap(arrowBitmap);
	}

	/**
	 * Switches the header to its updating state. refreshing is set before the listener runs, so
	 * header resizes during the refresh leave the arrow and text alone.
	 */
	private void startRefreshing() {
		// Hide the arrow and show the progress bar
		arrowImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		headerText.setTextColor(Color.parseColor("#b3b3b3")); // gray
		statusText = resources.getString(R.string.pull_updating);
		System.out.println("~mText1: " + statusText);

		headerText.setText(statusText);
		System.out.println("~mText2: " + statusText);

		// Update the UI status of the header
		refreshing = true;

		// Notify the listener that a refresh was requested
		if (this.refreshListener != null)
			this.refreshListener.onRefresh(this);
	}

	/**
	 * Set the layout height of the header View.
	 * 
	 * @param height
	 *            The height, in pixels, of the header.
	 */
	private void setHeaderHeight(int height) {
		// At 1 px or less the content is removed from layout, while the header view itself still
		// takes the height.
		if (height <= 1)
			headerContent.setVisibility(View.GONE);
		else
			headerContent.setVisibility(View.VISIBLE);

		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView
				.getLayoutParams();
		// The header has no LayoutParams before it is first laid out.
		if (lp == null) {
			lp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		lp.height = height;
		headerView.setLayoutParams(lp);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent
				.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		// Slides the content in from above. With a 200 px threshold, height 50 gives a margin of
		// -150 and height 200 gives 0.
		params.topMargin = -headerThreshold + height;
		
		headerContent.setLayoutParams(params);

		// The arrow flips once per crossing of headerThreshold in each direction. A height exactly
		// at the threshold changes neither state.
		if (refreshing == false) {
			if (height > headerThreshold && releaseReady == false) {
				Animation a = AnimationUtils.loadAnimation(this.getContext(),
						R.anim.rotate);
				arrowImage.startAnimation(a);
				headerText.setTextColor(Color.parseColor("#b3b3b3")); // gray
				headerText.setText(resources
						.getString(R.string.msg_release_uptd_var));
				this.flipArrow();
				this.releaseReady = true;
			} else if (height < headerThreshold && releaseReady == true) {
				Animation a = AnimationUtils.loadAnimation(this.getContext(),
						R.anim.rotate);
				arrowImage.startAnimation(a);
				this.flipArrow();
				this.releaseReady = false;
			}

		}

	}

	/**
	 * Clear and reset the header. To be called after a refresh completes.
	 */
	public void finishRefresh() {
		// Hide the progress bar, show the arrow
		progressBar.setVisibility(View.INVISIBLE);
		arrowImage.setVisibility(View.VISIBLE);

		// Collapses from headerThreshold to 0. The frames run later, after refreshing is cleared,
		// so dropping below the threshold flips the arrow back and clears releaseReady.
		Message msg = animationHandler.obtainMessage(1, this.headerThreshold, 0);
		animationHandler.sendMessage(msg);
		this.refreshing = false;
		if (statusText.equalsIgnoreCase("Release to update")) {
			
			headerText.setTextColor(Color.parseColor("#b3b3b3")); // gray
			headerText.setText(resources
					.getString(R.string.msg_release_uptd_var));
			
		} 
		else if( commercial_list_screen.isNetworkConnected()) 
		{
			if(statusText.equalsIgnoreCase("Updated sucessfully")) {
				headerText.setTextColor(Color.parseColor("#10db21")); // green
				statusText = resources.getString(R.string.modify6_upd_success_msg);
			}
			else if (statusText.equalsIgnoreCase("Unable to update")) {
				headerText.setTextColor(Color.parseColor("#cb251f")); // red
				statusText = resources.getString(R.string.no_eik_to_updt);
			}
			else {
				headerText.setTextColor(Color.parseColor("#cb251f")); // red
			}
			headerText.setText(statusText);	
		} 
		else {
			headerText.setTextColor(Color.parseColor("#cb251f")); // red
			headerText.setText(statusText);
		}

		invalidateViews();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_MOVE
				&& this.getFirstVisiblePosition() == 0) {
			float delta = e.getY() - lastTouchY;
			float trueDelta = e.getY() - touchDownY;
			int newHeight = (int) (trueDelta) + initialHeaderHeight;
			if (newHeight < 0)
				newHeight = 0;

			// Only handle the move once it exceeds the system touch slop
			if (Math.abs(touchDownY - e.getY()) > ViewConfiguration.get(
					this.getContext()).getScaledTouchSlop()) {
				if (delta > 0) {
					if (this.getChildAt(0).getTop() == 0) {
						setHeaderHeight(newHeight);
						// While the list is pulled down at its top, it gets a cancel instead of
						// the move, so it does not scroll.
						e.setAction(MotionEvent.ACTION_CANCEL);
						dispatchedDown = false;
					}
				} else if (delta < 0) {
					if (this.getChildAt(0).getTop() == 0) {
						setHeaderHeight(newHeight);

						// When pushed back up until the first data row reaches the top, one
						// simulated down event hands the gesture back to the list. dispatchedDown
						// limits this to once per gesture.
						if (getChildAt(1) != null
								&& getChildAt(1).getTop() <= 1
								&& dispatchedDown == false) {
							e.setAction(MotionEvent.ACTION_DOWN);
							dispatchedDown = true;
						}
					}
				}
			}

			lastTouchY = e.getY();
		}
		// Any exception from the list's own dispatch is swallowed and reported as unhandled.
		try {
			return super.dispatchTouchEvent(e);
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch stops any running header animation, so the drag starts from the header's
			// current height.
			animationHandler.removeMessages(0);
			animationHandler.removeMessages(1);
			touchDownY = lastTouchY = e.getY();
			if (headerView.getLayoutParams() != null)
				initialHeaderHeight = headerView.getLayoutParams().height;
		}

		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			// On release the animation starts at half the drag plus the starting height (a 300 px
			// drag from 0 starts at 150), except a new refresh, which starts at the current height.
			Message msg;
			if (refreshing) {
				msg = animationHandler.obtainMessage(0, (int) (e.getY() - touchDownY) / 2
								+ this.initialHeaderHeight, 0);
				animationHandler.sendMessage(msg);
			} else if (releaseReady == false) {
				if (this.getChildAt(0).getTop() == 0) {
					
					msg = animationHandler.obtainMessage(1, (int) (e.getY() - touchDownY) / 2
									+ this.initialHeaderHeight, 0);
					animationHandler.sendMessage(msg);
				}
			} else
			{
				// Released past the threshold: start the refresh and settle the header at
				// headerThreshold while it runs.
				startRefreshing();
				msg = animationHandler
						.obtainMessage(0,
								headerView.getLayoutParams().height, 0);
				animationHandler.sendMessage(msg);
			}
			dispatchedDown = false;
			break;

		case MotionEvent.ACTION_MOVE:
			lastChildTop = getChildAt(0).getTop();
			break;
		}

		return super.onTouchEvent(e);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Position 0 is the added header, and its clicks are consumed. Other positions are shifted
		// down by one so they count from the first data row.
		if (position == 0)
			return true;
		else
			return super.performItemClick(view, position - 1, id);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}
}
