/*
 * Lets the user mix a tint with three seek bars and previews it on an image inflated into this
 * layout. Each bar change calls updateColor, which combines the red, green and blue progress with
 * Color.rgb and tints the preview, but only after setDrawableResourceId has supplied an image.
 * That method applies the current bar values at once, so colours and drawable may be set in either
 * order. The getters read the bar progress directly, so they report the colour last chosen.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;

public class ColorFilterDesigner extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    protected SeekBar redBar;
    protected SeekBar greenBar;
    protected SeekBar blueBar;
    protected ImageView previewImage;
    protected int drawableResourceId;
    protected LinearLayout contentView;
    protected boolean drawableSet;
    protected Context context;

    public ColorFilterDesigner(Context context) {
        this(context, null);
    }

    public ColorFilterDesigner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Stays false until a drawable is set, so progress changes made before that, such as
        // initial setProgress calls, do not tint an empty preview.
        drawableSet = false;

        contentView = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.color_filter_designer, null);
        previewImage = (ImageView) contentView.findViewById(R.id.color_filter_image);

        redBar = (SeekBar) contentView.findViewById(R.id.color_filter_seekbar_red);
        redBar.setOnSeekBarChangeListener(this);

        greenBar = (SeekBar) contentView.findViewById(R.id.color_filter_seekbar_green);
        greenBar.setOnSeekBarChangeListener(this);

        blueBar = (SeekBar) contentView.findViewById(R.id.color_filter_seekbar_blue);
        blueBar.setOnSeekBarChangeListener(this);

        this.addView(contentView);
    }

    protected void updateColor() {
        if (!drawableSet) return;

        int r = redBar.getProgress();
        int g = greenBar.getProgress();
        int b = blueBar.getProgress();

        ViewUtils.setImageTint(previewImage, Color.rgb(r, g, b));
    }

    public int getBlueColor() {
        return blueBar.getProgress();
    }

    public int getDrawableResourceId() {
        return drawableResourceId;
    }

    public int getGreenColor() {
        return greenBar.getProgress();
    }

    public int getRedColor() {
        return redBar.getProgress();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The inflated content is measured again with the same specs this view received.
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void setBlueColor(int color) {
        blueBar.setProgress(color);
    }

    public void setDrawableResourceId(int drawableResourceId) {
        this.drawableResourceId = drawableResourceId;

        previewImage.setImageDrawable(context.getResources().getDrawable(drawableResourceId));
        drawableSet = true;

        updateColor();
    }

    public void setGreenColor(int color) {
        greenBar.setProgress(color);
    }

    public void setRedColor(int color) {
        redBar.setProgress(color);
    }

}
