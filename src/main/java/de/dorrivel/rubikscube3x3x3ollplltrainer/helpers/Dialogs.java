/*
 * Static helpers that show the app's dialogs and launch its screens. showColorFilterDialog opens
 * either a limit notice with a buy button or a ColorFilterDesigner editor. It keeps a preference
 * counter of custom colors in use, where white (255,255,255) counts as no custom color, and it
 * blocks new colors at 3 unless the unlimited purchase flag is set. openShop starts ShopActivity
 * with an optional item id. showRateDialog advances a preference counter and opens
 * PleaseRateDialogActivity once the counter reaches 30, or at once when forced.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.PleaseRateDialogActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.ShopActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.ColorFilterDesigner;

public class Dialogs {
	
	public static void showColorFilterDialog(final Context context, int resourceId, final int feedbackRed, final int feedbackGreen, final int feedbackBlue, final ColorChangeListener listener) {
		final SharedPreferences prefs = Prefs.getPreferences(context);
		// White is no custom color: only a change from or to white changes the count in use.
		final boolean feedbackWhite = feedbackGreen == 255 && feedbackBlue == 255 && feedbackRed == 255;
		
		// Called on every invocation, before either branch is chosen.
		Notices.showOneTimeNotice(context, "one_time_notice_custom_colors", R.layout.one_time_notice_custom_colors);
		
		// The limit applies only when starting from white, that is, when adding a new custom
		// color. For example, with the counter at 3 and no purchase, a white start shows the limit
		// dialog, but a start of (255,0,0) opens the editor.
		if (feedbackGreen == 255 && feedbackBlue == 255 && feedbackRed == 255
				&& prefs.getBoolean("inapp_purchase_unlimited_custom_colors", false) == false
				&& prefs.getInt("custom_colors_current_value", 0) >= 3) {
			
			AlertDialog.Builder builder = Dialogs.createDialogBuilder(context);
			builder.setTitle("Custom Colors")
		       .setMessage(R.string.dialog_message_custom_colors_limit_reached)
		       .setPositiveButton(android.R.string.ok, null)
		       .setNeutralButton(R.string.buy, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Dialogs.openShop(context, "unlimited_custom_colors");
					}
				});
			
			builder.create().show();
			
		} else {
			AlertDialog.Builder builder = Dialogs.createDialogBuilder(context);

	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.color_filter_designer_dialog, null);
	       
	        final ColorFilterDesigner designer = (ColorFilterDesigner)dialogView.findViewById(R.id.color_filter_dialog_cf);
	        // The editor starts from the current color so the user adjusts it rather than starting
	        // over.
	        designer.setDrawableResourceId(resourceId);
	        
	        designer.setRedColor(feedbackRed);
			designer.setGreenColor(feedbackGreen);
			designer.setBlueColor(feedbackBlue);
	        
			builder.setTitle(context.getResources().getString(R.string.color_filter_dialog_title));
	        builder.setView(dialogView);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// With a null listener, OK does nothing and the counter stays unchanged.
					if (listener != null) {
						int red = designer.getRedColor();
						int green = designer.getGreenColor();
						int blue = designer.getBlueColor();
						if (red == 255 && green == 255 && blue == 255) {
							// The counter tracks custom colors in use: white in place of a color
							// lowers it, a color in place of white raises it, kept between 0 and 3.
							if (!feedbackWhite) {
								prefs.edit().putInt("custom_colors_current_value", Math.max(prefs.getInt("custom_colors_current_value", 0) - 1, 0)).commit();
							}
						} else if (feedbackWhite) {
							prefs.edit().putInt("custom_colors_current_value", Math.min(prefs.getInt("custom_colors_current_value", 0) + 1, 3)).commit();
						}
						listener.onColorChanged(red, green, blue);
					}
				}
			});
			// Cancel restores the designer's starting values without calling the listener or
			// changing the counter.
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					designer.setRedColor(feedbackRed);
					designer.setGreenColor(feedbackGreen);
					designer.setBlueColor(feedbackBlue);
				}
			});
			builder.setNeutralButton(R.string.reset, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						// Reset gives up the custom color, if there was one, and reports white to the
						// listener.
						if (!feedbackWhite) {
							prefs.edit().putInt("custom_colors_current_value", Math.max(prefs.getInt("custom_colors_current_value", 0) - 1, 0)).commit();
						}
						listener.onColorChanged(255, 255, 255);
					}
				}
			});		
			builder.create().show();
		}
	}

	public static void openShop(final Context context, String inAppItemId) {
		Intent goToShop = new Intent(context, ShopActivity.class);
		// Without an item id, ShopActivity receives no extra.
		if (inAppItemId != null) {
			goToShop.putExtra("inAppItemId", inAppItemId);
		}
		context.startActivity(goToShop);
	}
	
	public static void showRateDialog(Context context) {
		Dialogs.showRateDialog(context, false);
	}
	/**
	 * If the show flag is false and force is off, nothing happens. Otherwise a counter below 30 is
	 * advanced. At 30 or above, or when forced, the counter is reset and the rate screen opens.
	 */
	public static void showRateDialog(Context context, boolean force) {
		SharedPreferences prefs = Prefs.getPreferences(context);
		if (prefs.getBoolean("please_rate_dialog_show", true) || force) {
			if (prefs.getInt("please_rate_dialog", 0) < 30 && !force) {
				Prefs.incrementRateDialogCounter(context);
			} else {
				Prefs.resetRateDialogCounter(context);
				context.startActivity(new Intent(context, PleaseRateDialogActivity.class));
			}
		}
	}

	public static AlertDialog.Builder createDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}
	
	/**
	 * The callback receives the chosen color components. (255,255,255) means white, which is what
	 * reset reports.
	 */
	public interface ColorChangeListener {
		public void onColorChanged(int red, int green, int blue);
	}
	
	
}
