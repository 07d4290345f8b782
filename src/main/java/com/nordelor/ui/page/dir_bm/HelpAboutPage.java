/*
 * About page that, once inflated, sets its logo shadow and divider images from SkinManager, fills
 * in the version and update-time text, and colors its info views from ColorPalette. The platform
 * and team views keep the text from the layout; only their colors are set here.
 */
package com.nordelor.ui.page.dir_bm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

public final class HelpAboutPage extends LinearLayout {
	private ImageView logoShadow;
	private ImageView logo;
	private ImageView dividerLine;
	private TextView versionView;
	private TextView updateTimeView;
	private TextView platformView;
	private TextView teamView;

	public HelpAboutPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Context ctx = this.getContext();

		logo = (ImageView) this.findViewById(R.id.logo);

		// logoShadow
		logoShadow = (ImageView) this.findViewById(R.id.logo_shadow);
		// Uses SkinManager's bitmap-drawable lookup, with logo_shadow as the skin key and the
		// fallback drawable.
		logoShadow.setImageDrawable(SkinManager.getCurrentBitmapDrawable(
				this.getContext(), "logo_shadow",
				R.drawable.logo_shadow));

		// dividerLine
		dividerLine = (ImageView) this.findViewById(R.id.divideline);
		dividerLine.setImageDrawable(SkinManager
				.getCurrentDrawable(this.getContext(),
						"setitem_line",
						R.drawable.setitem_line));

		// versionView
		versionView = (TextView) this.findViewById(R.id.versionInfo);
		// The version text is the help_version_info string followed directly by the literal 1.4,
		// with no separator added.
		versionView.setText(new StringBuilder(ctx.getString(R.string.help_version_info)).append("1.4").toString());
		versionView.setTextColor(ColorPalette.helpTabPageSoftInfoTextColor);
		
		// updateTimeView
		updateTimeView = (TextView)this.findViewById(R.id.updateTime);
		// The update time joins two string resources with nothing between them.
		updateTimeView.setText(new StringBuilder(ctx.getString(R.string.help_update_time)).append(ctx.getString(R.string.package_time)).toString());
		updateTimeView.setTextColor(ColorPalette.helpTabPageSoftInfoTextColor);
		
		// platformView
		platformView = (TextView) this.findViewById(R.id.platformInfo);
		platformView.setTextColor(ColorPalette.helpTabPageSoftInfoTextColor);
		
		// teamView
		teamView = (TextView) this.findViewById(R.id.teamInfo);
		// The team line takes its own palette color; the other info lines share one.
		teamView.setTextColor(ColorPalette.helpTabPageTeamInfoTextColor);
	}

}
