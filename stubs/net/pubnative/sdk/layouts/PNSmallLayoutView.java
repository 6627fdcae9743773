package net.pubnative.sdk.layouts;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's small banner view: a plain placeholder, white "Ad" on a solid blue.
 */
public class PNSmallLayoutView extends TextView {
	public PNSmallLayoutView(Context context) {
		super(context);
		setText("Ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
		setGravity(Gravity.CENTER);
		setPadding(120, 30, 120, 30);
	}
}
