package net.pubnative.sdk.layouts;

/**
 * Stand-in for the ad SDK's ad layout: it reports its load and its tracking to listeners.
 */
public abstract class PNLayout {
	protected LoadListener loadListener;
	protected TrackListener trackListener;

	public interface LoadListener {
		void onPNLayoutLoadFinish(PNLayout layout);

		void onPNLayoutLoadFail(PNLayout layout, Exception exception);
	}

	public interface TrackListener {
		void onPNLayoutTrackImpression(PNLayout layout);

		void onPNLayoutTrackClick(PNLayout layout);
	}

	public void setLoadListener(LoadListener listener) {
		loadListener = listener;
	}

	public void setTrackListener(TrackListener listener) {
		trackListener = listener;
	}
}
