package com.quadanix.eui.request;

import android.graphics.Bitmap;

/* Placeholder: none of these accessors is implemented, each one throws. */
public class BitmapHolder
{
	/**
	 * Getters and setters alike throw on every call, so nothing can be stored or read, whatever
	 * Bitmap is passed.
	 */
	public Bitmap getOriginal()
	{
		throw new NullPointerException();
	}
	
	public void setOriginal(Bitmap value)
	{
		throw new NullPointerException();
	}
	
	public Bitmap getScaled()
	{
		throw new NullPointerException();
	}
	
	public Bitmap getCropped()
	{
		throw new NullPointerException();
	}
	
	public void setCropped(Bitmap value)
	{
		throw new NullPointerException();
	}
	
	public Bitmap getPreview()
	{
		throw new NullPointerException();
	}
	
	public void setPreview(Bitmap value)
	{
		throw new NullPointerException();
	}
	
	public Bitmap getThumbnail()
	{
		throw new NullPointerException();
	}
	
	public void setThumbnail(Bitmap value)
	{
		throw new NullPointerException();
	}
}
