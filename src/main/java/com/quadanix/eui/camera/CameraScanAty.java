/*
 * Runs a camera scan screen that decodes a barcode and hands its text back to the caller. The
 * layout is picked from the "CameraType" intent extra in resetState, which onCreate calls before
 * setupViews. setupViews wires the preview surface, touch-to-focus view and ZBar scanner to a
 * ScanCameraManager. onResume and onPause open and release the camera, and onWindowFocusChanged
 * records the scan area's position and the screen size. previewCallback uses those values for
 * every frame: it rotates the frame, crops it to the on-screen scan area, scans it, and on the
 * first hit returns the text with RESULT_OK and finishes.
 */
package com.quadanix.eui.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.eui.widgets.TouchFocusDraw;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class CameraScanAty extends BaseScreenActivity
{
	private SurfaceView		previewSurface;		//扫描取景预览View
	protected TouchFocusDraw	touchFocusView;		//触摸屏幕聚焦绘画View	
	private ImageView		scanAreaView;		//扫描有效区域
	public String           scanResult;	
	private double			cropX;
	private double			cropY;
	private double			cropWidth;
	private double			cropHeight;
	private float			screenWidth;
	private float			screenHeight;
	/**
	 * Window x and y of the scan area, filled by readScreenMetrics on each window focus change and
	 * read by previewCallback for the crop.
	 */
	private int[]			scanAreaLocation	= new int[2];
	private ImageScanner	scanner				= null;
	private ScanCameraManager previewHelper;
	public String cameraType;
		
	 static {
         // Loaded once, when the class is first initialized, so it is in place before any ZBar
         // scanner is created.
         System.loadLibrary("iconv");
     }
    
	/**
	 * 读取屏幕尺寸
	 */
	private void readScreenMetrics()
	{
		// Window coordinates are used so they can be scaled against the full display size read
		// just below.
		scanAreaView.getLocationInWindow(this.scanAreaLocation);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
	}
	
	/**
	 * 全屏模式
	 */
	private void hideSystemUi()
	{
		// Sticky immersive flags need API 19 (KITKAT); API 12 to 18 gets a single fallback flag
		// value, and API 11 and below is left unchanged.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		else if(Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.GONE);
		}
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState)
	{
		// cameraType must already be set by resetState: a String switch on null throws
		// NullPointerException, and a value outside the three cases sets no layout, so the view
		// lookups below find nothing.
		switch(this.cameraType) 
		{
			case "ARC_ARCNO":
				setContentView(R.layout.activity_camera_scan_arcno);
				break;
			case "ARC_SERIAL":
				setContentView(R.layout.activity_camera_scan_serial);
				break;
			case "WALLET_SCAN":
				setContentView(R.layout.activity_camera_scan_wallet);
				break;
		}

		touchFocusView = this.findViewById(R.id.touch_focus_view);
		scanAreaView = this.findViewById(R.id.iv_camera_scan_area);
		previewSurface = this.findViewById(R.id.sfv_camera_preview);
		
		// Focus on touch is attempted only for the back camera; errors are logged, and the event
		// is always consumed.
		touchFocusView.setOnTouchListener(new View.OnTouchListener()
		{	
			@Override
			public boolean onTouch(final View v, final MotionEvent event)
			{
				try
				{
					if(previewHelper.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
						previewHelper.onTouchFocus(event);
				}
				catch (Exception e)
				{
					Logger.logError(e.toString());
				}
				return true;
			}
		});
		
		// previewCallback is an instance field initializer, so it already exists when this runs
		// from onCreate.
		previewHelper = new ScanCameraManager(this, previewCallback, previewSurface);

		scanner = new ImageScanner();
		// ZBar scans every third row and column, trading some detection for speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
	}
	
	@Override
	protected void resetState()
	{
		Bundle extras = getIntent().getExtras();
		// The launching Intent must carry extras with a "CameraType" string, or setupViews cannot
		// choose a layout.
		this.cameraType = extras.getString("CameraType");
	}
	
	@Override
	protected void onSetupComplete()
	{

	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		this.overridePendingTransition(0, R.anim.slide_out_right);
	}
	
	@Override
	public void onClick(final View v)
	{
		final int id = v.getId();
		switch (id)
		{
			case R.id.ll_camera_scan_back:
				finish();
				overridePendingTransition(0, R.anim.slide_out_right);
				break;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// resetState must come first because setupViews switches on the cameraType it sets.
		resetState();
		setupViews(savedInstanceState);
		onSetupComplete();
	}
	
	@Override
	protected void onDestroy()
	{	
		super.onDestroy();

		if(this.previewHelper != null)
			previewHelper.releaseSurface();	
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Releasing here pairs with the open in onResume, so the camera is held only while the
		// screen is in front.
		if(this.previewHelper != null)
			previewHelper.release2();
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults)
	{
		// Code 111 is the one used by onStart; its results stay here, and only other codes reach
		// the superclass.
		if(requestCode == 111)
		{
			for(int index = 0; index < permissions.length; index++)
			{
				if(grantResults[index] != PackageManager.PERMISSION_GRANTED)
				{
					if(grantResults[index] == PackageManager.PERMISSION_DENIED)
					{

					}
				}
			}
		}
		else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		hideSystemUi();
		if(this.previewHelper == null)
			this.previewHelper = new ScanCameraManager(this, previewCallback, previewSurface);

		// Every resume releases before it opens, so open always starts from a released camera.
		this.previewHelper.release2();
		this.previewHelper.open();
	}

	@Override
	@TargetApi(23)
	protected void onStart()
	{
		super.onStart();
		
		// Runtime permission checks exist from API 23 (M); the camera is requested only when it is
		// not yet granted.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			final int cameraPermission = this.checkSelfPermission(Manifest.permission.CAMERA);
			final List<String> permissionNeeded = new ArrayList<>();
			if(cameraPermission != PackageManager.PERMISSION_GRANTED)
				permissionNeeded.add(Manifest.permission.CAMERA);
			
			if(!permissionNeeded.isEmpty())
				this.requestPermissions(permissionNeeded.toArray(new String[permissionNeeded.size()]), 111);
		}		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		hideSystemUi();
		// Once the window has focus the scan area has been laid out, so its position is valid
		// here.
		this.readScreenMetrics();
	}


	Camera.PreviewCallback previewCallback= new Camera.PreviewCallback()
	{
		@Override
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			Camera.Size size = camera.getParameters().getPreviewSize();
			// Only the first width*height bytes, the luminance plane, are copied and rotated; the
			// rest stays zero.
			byte[] rawImage = new byte[data.length];
			//数据源顺时针旋转90度(相机数据源默认是横屏的)
			for(int y = 0; y < size.height; y++) 
			{
			    for(int x = 0; x < size.width; x++)
			    {
			        // Source pixel (x, y) goes to row x, column height-1-y. For a 4x2 frame, (0,0)
			        // lands at index 1 and (3,1) at index 3*2+2-1-1 = 6.
			        rawImage[x * size.height + size.height - y - 1] = data[x + y * size.width];
			    }
			}

			// After the swap, size describes the rotated, portrait image that the crop math below
			// uses.
			int width = size.width;
			size.width = size.height;
			size.height = width;

			// Y800 is ZBar's 8-bit grayscale format, which matches the luminance bytes in
			// rawImage.
			Image barcode = new Image(size.width, size.height, "Y800");
			// Screen position scales to image pixels. A scan area at x=100 on a 1080-wide screen
			// with a 720-wide rotated image gives 100/1080*720 ≈ 66.7, cast to 66.
			cropX = scanAreaLocation[0] / screenWidth * size.width;
			cropY = scanAreaLocation[1] / screenHeight * size.height;
			cropWidth = scanAreaView.getWidth() / screenWidth * size.width;
			cropHeight = scanAreaView.getHeight() / screenHeight * size.height;
			//设置扫描有效区域
			barcode.setCrop((int) cropX, (int) cropY, (int) cropWidth, (int) cropHeight);
			barcode.setData(rawImage);

			int result = scanner.scanImage(barcode);

			// A nonzero count means at least one symbol was found; if there are several, the loop
			// keeps the last one's data.
			if (result != 0) 
			{
			    SymbolSet syms = scanner.getResults();
			    for (Symbol sym : syms)
			    {
			        scanResult = sym.getData();
			    }
			    //释放图像资源
			    barcode.destroy();

				// The caller reads the decoded text from the "strResult" extra.
				Intent intent = new Intent();
			    Bundle bundle = new Bundle();
			    bundle.putString("strResult", scanResult);

				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();

				overridePendingTransition(0, R.anim.slide_out_right);
			}
		}
	};
	
}
