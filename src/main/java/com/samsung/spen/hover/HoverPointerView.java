/*
 * Renders hover-pointer images for pen tools as Android drawables in three ways: drawing shapes
 * directly on a 100x100 ARGB bitmap, replaying a short stroke through the inherited canvas, or
 * loading PNG icons. Stroke settings reach the canvas only after toPenSettingInfo converts them.
 * Icon lookups try the app's assets under the shared static base path first, then the library's
 * class-path assets, and colored variants recolor the white pixels of a mutable copy. Rendering
 * through the canvas sets a flag that disposeDrawn checks.
 */
package com.samsung.spen.hover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.PenSettingInfo;
import com.samsung.spen.internal.core.PenTypeMapper;
import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;

import java.io.IOException;
import java.io.InputStream;

public class HoverPointerView extends CanvasView
{

	/**
	 * Static, so one base path is shared by every instance; while it is null only the class-path
	 * icons are tried.
	 */
	private static String basePath;
	/**
	 * Set only after a stroke is rendered through the inherited canvas and never cleared.
	 */
	private boolean drawn = false;
	private Context context;
	
	public static void setBasePath (String basePath) {
		HoverPointerView.basePath = basePath;
	}
	
	/**
	 * Skips dispose when the inherited canvas was never used, so a view that only produced circles
	 * or icons is left untouched.
	 */
	public void disposeDrawn () {
		if (drawn) {
			super.dispose ();
		}
	}
	
	public Drawable getStrokeDrawable (SettingStrokeInfo info, boolean isPreview) {

		if (info == null) {
			return null;
		}
		if (isPreview) {
			PenSettingInfo penInfo = toPenSettingInfo (info);
			return new BitmapDrawable (getResources (), this.createCanvasHoverPointerForStroke (penInfo, 100, 100));
		} else {
			// Style 4 is tested on the raw setting value before any mapping; it gets a one-pixel
			// black outline whose diameter equals the stroke width, e.g. width 30.9 truncates to
			// 30 and gives radius 15 centred at (50, 50).
			if (info.getStrokeStyle () == 4) {
				// outline circle as wide as the stroke
				Bitmap bitmap = Bitmap.createBitmap (100, 100, Config.ARGB_8888);
				android.graphics.Canvas canvas = new android.graphics.Canvas ();
				canvas.setBitmap (bitmap);
				int penSize = (int) info.getStrokeWidth ();
				Paint paint = new Paint ();
				paint.setColor (Color.BLACK);
				paint.setAntiAlias (true);
				paint.setStrokeWidth (1);
				paint.setStyle (Style.STROKE);
				float x = 100 / (float) 2, y = 100 / (float) 2;
				float radius = (float) penSize / 2;
				canvas.drawCircle (x, y, radius, paint);
				return new BitmapDrawable (getResources (), bitmap);			
			} else {
				// Clearing first keeps earlier strokes out of this render, and the pen is then set
				// from the converted settings so the replay uses them.
				clearAll (false);
				setPenSettingInfo (toPenSettingInfo (info));
				float drawX = (100) / 2, drawY = (100) / 2;
				// Down, five moves (100 / 20) and up, all at the centre with pressure 1, leave a
				// single dab sized and colored by the pen.
				drawStrokePoint (MotionEvent.ACTION_DOWN, drawX, drawY, 1, 1, System.currentTimeMillis (), System.currentTimeMillis ());
				for(int i = 0; i < 100 / 20; i++) {
					drawStrokePoint (MotionEvent.ACTION_MOVE, drawX, drawY, 1, 1, System.currentTimeMillis (), System.currentTimeMillis ());
				}
				drawStrokePoint (MotionEvent.ACTION_UP, drawX, drawY, 1, 1, System.currentTimeMillis (), System.currentTimeMillis ());
				Bitmap bitmap = Bitmap.createBitmap (100, 100, Config.ARGB_8888);
				// Renders the canvas content into the new bitmap, after which disposeDrawn will
				// dispose this view.
				onDraw (bitmap);
				drawn = true;
				return new BitmapDrawable (getResources (), bitmap);
			}

		}
		
	}
	
	/**
	 * Preview requests yield null; otherwise a fixed outline circle of radius 25 with the default
	 * stroke width is drawn at the bitmap centre.
	 */
	public Drawable getCircleDrawable (boolean isPreview) {
		if (isPreview) {
			return null;
		} else {
			Bitmap bitmap = Bitmap.createBitmap (100, 100, Config.ARGB_8888);
			android.graphics.Canvas canvas = new android.graphics.Canvas ();
			canvas.setBitmap (bitmap);
			Paint paint = new Paint ();
			paint.setColor (Color.BLACK);
			paint.setAntiAlias (true);
			paint.setStyle (Style.STROKE);
			float x = 100 / (float) 2, y = 100 / (float) 2;
			float radius = (float) 25;
			canvas.drawCircle (x, y, radius, paint);
			return new BitmapDrawable (getResources (), bitmap);
		}
	}
	
	public Drawable getTextDrawable (SettingTextInfo info, boolean isPreview) {
		
		if (info == null) {
			return null;
		}
		if (isPreview) {
			return null;
		} else {
			Bitmap icon = loadHoverIcon (0);
			if (icon == null) {
				return null;
			}
			// The copy is mutable ARGB_8888 and separate from the decoded icon.
			Bitmap bitmap = icon.copy (android.graphics.Bitmap.Config.ARGB_8888, true);
			return new BitmapDrawable (getResources (), bitmap);
		}
		
	}
	
	public Drawable getFillingDrawable (SettingFillingInfo info, boolean isPreview) {
		
		if (info == null) {
			return null;
		}
		if (isPreview) {
			return null;
		} else {
			Bitmap icon = loadHoverIcon (1);
			if (icon == null) {
				return null;
			}
			Bitmap bitmap = icon.copy (android.graphics.Bitmap.Config.ARGB_8888, true);
			if (bitmap == null) {
				return null;
			}
			// Recolors only pixels whose RGB is pure white, keeping their alpha; the filling
			// color's own alpha is dropped.
			replaceColor (bitmap, Color.WHITE, info.getFillingColor ());
			return new BitmapDrawable (getResources (), bitmap);
		}
		
	}

	public Drawable getPickerDrawable (boolean isPreview) {

		if (isPreview) {
			return null;
		} else {
			Bitmap icon = loadHoverIcon (2);
			if (icon == null) {
				return null;
			}
			Bitmap bitmap = icon.copy (android.graphics.Bitmap.Config.ARGB_8888, true);
			return new BitmapDrawable (getResources (), bitmap);
		}
		
	}

	public Drawable getColoredPickerDrawable (int color, boolean isPreview) {
		
		if (isPreview) {
			return null;
		} else {
			Bitmap icon = loadHoverIcon (2);
			if (icon == null) {
				return null;
			}
			Bitmap bitmap = icon.copy (android.graphics.Bitmap.Config.ARGB_8888, true);
			if (bitmap == null) {
				return null;
			}
			replaceColor (bitmap, Color.WHITE, color);
			return new BitmapDrawable (getResources (), bitmap);
		}
		
	}
	
	public PenSettingInfo toPenSettingInfo (SettingStrokeInfo info) {

		if (info == null) {
			return null;
		}
		int penType = info.getStrokeStyle ();
		float penWidth = info.getStrokeWidth ();
		int penColor = info.getStrokeColor ();
		PenSettingInfo returnValue = new PenSettingInfo ();
		int internalPenType = PenTypeMapper.toPenType (penType);
		returnValue.setPenType (internalPenType);
		// Width is truncated and clamped: 0.5 becomes 1, and 80.7 becomes 72, or 69 when the
		// mapped type is 4, which also gets the same eraser width.
		int width = (int) penWidth;
		if (width <= 0) {
			width = 1;
		}
		if (internalPenType == 4) {
			if (width > 69) {
				width = 69;
			}
			returnValue.setPenWidth (width);
			returnValue.setEraserWidth (width);
		} else {
			if (width > 72) {
				width = 72;
			}
			returnValue.setPenWidth (internalPenType, width);
		}
		// Alpha is the top byte of the ARGB color, e.g. 0x80FF0000 gives 128; alpha and color are
		// set both globally and for the mapped pen type.
		int alpha = (penColor >> 24) & 0xFF;
		returnValue.setPenAlpha (alpha);
		returnValue.setPenAlpha (internalPenType, alpha);
		returnValue.setPenColor (penColor);
		returnValue.setPenColor (internalPenType, penColor);
		return returnValue;
	}
	
	/**
	 * Types 0, 1 and 2 select the text, filling and picker icons; any other type leaves the path
	 * null and returns null. An IOException from the app assets is printed and the class-path copy
	 * under "assets/" is tried next.
	 */
	private Bitmap loadHoverIcon (int type) {
		InputStream is = null;
		String path = null;
		if (basePath != null) {
			if (type == 0) {
				path = basePath + "/sdk_embeded_icon/hover_pointer_text.png";
			} else if (type == 1) {
				path = basePath + "/sdk_embeded_icon/hover_pointer_filling.png";
			} else if (type == 2) {
				path = basePath + "/sdk_embeded_icon/hover_pointer_picker.png";
			}
			if (path != null) {
				try {
					is = context.getAssets ().open (path);
				} catch (IOException e) {
					e.printStackTrace ();
				}
			}
		}
		// fall back to the icons bundled in the library's own assets
		if (is == null) {
			if (type == 0) {
				path = "sdk_embeded_icon/hover_pointer_text.png";
			} else if (type == 1) {
				path = "sdk_embeded_icon/hover_pointer_filling.png";
			} else if (type == 2) {
				path = "sdk_embeded_icon/hover_pointer_picker.png";
			}
			if (path != null) {
				is = this.getClass().getClassLoader().getResourceAsStream ("assets/" + path);
			}
		}
		if (is == null) {
			return null;
		}
		// decodeStream returns null for data it cannot decode; the stream is closed either way.
		Bitmap bitmap = BitmapFactory.decodeStream (is);
		try {
			is.close ();
		} catch (IOException e) {
			e.printStackTrace ();
		}
		return bitmap;
	}
	
	/**
	 * The bitmap must be mutable for setPixels; always returns true. Comparison ignores alpha:
	 * with fromColor white and targetColor 0xFF0000FF, a pixel 0x80FFFFFF becomes 0x800000FF.
	 */
	public boolean replaceColor (Bitmap bitmap, int fromColor, int targetColor) {
        int rgb = 0x00FFFFFF;
        fromColor &= rgb;
        targetColor &= rgb;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int numOfPixel = width * height;
        int[] pixArray = new int[numOfPixel];
        bitmap.getPixels (pixArray, 0, width, 0, 0, width, height);
        int color;
        int alpha;
        for (int i=0; i<numOfPixel; i++) {
        	color = pixArray[i];
        	alpha = (color & 0xFF000000) >> 24;
        	color &= rgb;
        	if (color == fromColor) {
        		pixArray[i] = (alpha << 24) | targetColor;
        	}
        }
        bitmap.setPixels (pixArray, 0, width, 0, 0, width, height);
		return true;
	}
	
	public HoverPointerView (Context context) {
		super (context);
		this.context = context;
	}
}
