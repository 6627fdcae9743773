package net.pubnative.sdk.layouts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ad SDK's small banner (an ad service, not rebuilt: no ad server). A load answers
 * later on the main looper; tracking reports one impression, then each click on the view.
 */
public class PNSmallLayout extends PNLayout {
	private PNSmallLayoutView view;

	public void load(Context context, final String appToken, final String placement) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String missing = appToken == null || appToken.isEmpty() ? "appToken"
						: placement == null || placement.isEmpty() ? "placement" : null;
				if (missing == null) {
					loadListener.onPNLayoutLoadFinish(PNSmallLayout.this);
				} else {
					loadListener.onPNLayoutLoadFail(PNSmallLayout.this,
							new Exception(missing + " is null or empty"));
				}
			}
		});
	}

	public PNSmallLayoutView getView(Context context) {
		if (view == null) {
			view = new PNSmallLayoutView(context);
		}
		return view;
	}

	public void startTrackingView() {
		trackListener.onPNLayoutTrackImpression(this);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				trackListener.onPNLayoutTrackClick(PNSmallLayout.this);
			}
		});
	}

	public void stopTrackingView() {
		if (view != null) {
			view.setOnClickListener(null);
		}
	}
}
