/*
 * A final BitmapDrawable subclass that adds no behaviour and only forwards its resources and
 * bitmap to the parent constructor.
 */
package app.crop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class SimpleBitmapDrawable extends BitmapDrawable
{

	public SimpleBitmapDrawable(Resources resources, Bitmap bitmap)
	{
		//constructor calls superclass's constructor
		super(resources, bitmap);
	}

}
