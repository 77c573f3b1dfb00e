/*
 * Holds three Bitmap references for a photo: the original, a preview and a thumbnail. A new
 * instance starts with all three null. Each getter returns null until its setter has been called.
 */
package com.quadanix.eui.request;

import android.app.Activity;
import android.graphics.Bitmap;

public class PhotoBitmaps
{
	private Bitmap original;
	private Bitmap preview;
	private Bitmap thumbnail;
	
	
	private void clearBitmaps()
	{
		original = null;
		preview = null;
		thumbnail = null;
	}
	
	public PhotoBitmaps(Activity activity)
	{
		// Sets all three references to null, which a new object already has, so a fresh instance
		// starts with no images.
		clearBitmaps();
	}

	public Bitmap getPreview() 
	{
		return preview;
	}

	public void setPreview(Bitmap preview) 
	{
		this.preview = preview;
	}

	public Bitmap getThumbnail() 
	{
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) 
	{
		this.thumbnail = thumbnail;
	}

	public Bitmap getOriginal() 
	{
		return original;
	}

	public void setOriginal(Bitmap original) 
	{
		this.original = original;
	}
}
