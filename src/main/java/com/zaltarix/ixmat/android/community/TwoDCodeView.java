package com.zaltarix.ixmat.android.community;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltarix.ixmat.core.IBitPattern;

/**
 * Draws an IBitPattern as square modules centred in the view, with a margin of quietZone modules
 * shared between the two sides.
 */
public class TwoDCodeView extends View
{
	/***********************************************************************************************
	 * Constants
	 ***********************************************************************************************/
	private static final int MIN_SIZE = 10; // pixels
	public static final int MIN_QUIET_ZONE = 4; // in modules
	public static final int ZXING_QUIET_ZONE = 8; // in modules


	/***********************************************************************************************
	 * Member Variables
	 ***********************************************************************************************/
	private IBitPattern bitPattern;
	private Paint paint = new Paint();
	private int quietZone = ZXING_QUIET_ZONE;


	/***********************************************************************************************
	 * Methods
	 ***********************************************************************************************/
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (bitPattern != null)
		{
			// Draw white canvas
			paint.setColor(Color.WHITE);
			// Fills the whole view white first, so the quiet zone and any leftover space stay
			// white.
			canvas.drawPaint(paint);

			paint.setStyle(Paint.Style.FILL);

			int moduleWidth = getModuleWidth(getWidth(), getHeight());

			// Offsets centre the code; with a 21-module pattern, module width 10 and width 300, x0
			// is (300 - 210) / 2 = 45.
			int x0 = (getWidth() - bitPattern.getWidth() * moduleWidth) / 2;
			int y0 = (getHeight() - bitPattern.getHeight() * moduleWidth) / 2;

			for (int x = 0; x < bitPattern.getWidth(); ++x)
			{
				for (int y = 0; y < bitPattern.getHeight(); ++y)
				{
					if (bitPattern.getBit(x, y))
						paint.setColor(Color.BLACK);
					else
						paint.setColor(Color.WHITE);

					canvas.drawRect(x0 + x * moduleWidth, y0 + y * moduleWidth, 
							x0 + (x + 1) * moduleWidth, y0 + (y + 1) * moduleWidth, paint);
				} 
			} 
		}
	}


	private int getModuleWidth(int width, int height)
	{
		int moduleWidth = 1;

		if (bitPattern != null)
		{
			// The quiet zone counts once per axis; for 300x300 px, a 21-module pattern and zone 8,
			// the width is min(300/29, 300/29) = 10.
			moduleWidth =  Math.min(
					width / (bitPattern.getWidth() + quietZone), 
					height/ (bitPattern.getHeight() + quietZone));

			// Never below 1, so when space is too small the code overflows the view rather than
			// vanishing.
			if (moduleWidth <= 1)
				moduleWidth = 1;
		}

		return moduleWidth;
	}


	public TwoDCodeView(Context context)
	{
		super(context);
	}


	public TwoDCodeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public TwoDCodeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}


	public void setBitPattern(IBitPattern bitPattern)
	{
		this.bitPattern = bitPattern;
	}

	
	public void setQuietZone(int quietZone)
	{
		// Values outside 4..8 are ignored and the previous zone is kept.
		if (quietZone >= MIN_QUIET_ZONE && quietZone <= ZXING_QUIET_ZONE)
			this.quietZone = quietZone;
	}


	/*
	 * Sizes the view from the module width that fits the available space.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// With no pattern the view asks for only a small placeholder square.
		if (bitPattern == null)
			setMeasuredDimension(MIN_SIZE, MIN_SIZE);
		else
		{
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			int moduleWidth = getModuleWidth(widthSize, heightSize);
			setMeasuredDimension(measureWidth(widthMeasureSpec, moduleWidth), 
					measureHeight(heightMeasureSpec, moduleWidth));
		}
	} // end of onMeasure(int width, int height)


	private int measureWidth(int widthMeasureSpec, int moduleWidth)
	{
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		int desiredWidth;

		// An exact size is taken as given even if the modules do not fill it; onDraw centres them.
		if (specMode == MeasureSpec.EXACTLY)
		{
			// We were told how big to be
			desiredWidth = specSize;
		}
		else
		{
			// Set desired width to be whatever is needed
			desiredWidth = (bitPattern.getWidth() + quietZone) * moduleWidth;
			if (specMode == MeasureSpec.AT_MOST)
			{
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				desiredWidth = Math.min(desiredWidth, specSize);
			}
		}
		return desiredWidth;
	} // end of measureWidth(..)


	/**
	 * Mirrors measureWidth on the height axis, with the same module width.
	 */
	private int measureHeight(int heightMeasureSpec, int moduleWidth)
	{
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		int desiredHeight;

		if (specMode == MeasureSpec.EXACTLY)
		{
			// We were told how big to be
			desiredHeight = specSize;
		}
		else
		{
			// Set desired height to be whatever is needed
			desiredHeight = (bitPattern.getHeight() + quietZone) * moduleWidth;
			if (specMode == MeasureSpec.AT_MOST)
			{
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				desiredHeight = Math.min(desiredHeight, specSize);
			}
		}
		return desiredHeight;
	} // end of measureHeight(..)
}
