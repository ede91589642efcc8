/*
 * Reports the default display's width in pixels and treats widths under 500 as small. The
 * constructor looks up the display once, and each width call reads its current size again.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class ScreenSize
{
    private Context context;
    private WindowManager windowManager;
    private Display display;

    public ScreenSize(Context context)
    {
        this.context = context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.display = windowManager.getDefaultDisplay();
    }

    public int getScreenWidth()
    {
        Point size = new Point();
        this.display.getSize(size);

        return size.x;
    }

    public boolean isSmallScreen()
    {
        // Example: a 480-pixel-wide display is small; one exactly 500 wide is not.
        return getScreenWidth() < 500;
    }
}
