/*
 * Serves as the base for the location senders. Once startUpdates is called, it registers for GPS
 * updates through LocationHelper and copies each fix into fields that the subclass's run loop
 * reads. It starts that loop on the first fix, so nothing is sent before a position arrives. A
 * callback set with setCallback hears of each fix after the fields are updated, and stopThread
 * unregisters the listener before ending the loop.
 */
package app.control;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.valdelix.baselibrary.utils.LocationHelper;

public class LocationThread extends Thread implements LocationListener
{
	// 定位工具
	protected LocationHelper locator;

	protected double latitude;
	protected double longitude;
	protected float accuracy;
	protected float bearing = 0.0f;

	// 是否开始发送
	protected boolean sending;

	// 线程是否已启动
	protected boolean started = false;

	// 运行标志
	protected boolean running = true;

	protected Location location;

	protected LocationCallback callback;

	protected LocationThread(Context context)
	{
		// This value is reported until the first fix replaces it.
		accuracy = 100f;

		locator = new LocationHelper(context);
	}

	public void stopThread()
	{
		locator.removeLocationListener(this);
		running = false;
		interrupt();
	}

	public float getAccuracy()
	{
		return accuracy;
	}

	public Location getLocation()
	{
		return location;
	}

	public boolean isSending()
	{
		return sending;
	}

	public void setSending(boolean sending)
	{
		this.sending = sending;
	}

	public void setCallback(LocationCallback callback)
	{
		this.callback = callback;
	}

	public void startUpdates()
	{
		locator.requestGpsUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		this.location = location;

		latitude = location.getLatitude();
		longitude = location.getLongitude();
		accuracy = location.getAccuracy();
		bearing = location.getBearing();

		// 收到第一个位置后启动发送线程
		if (started == false)
		{
			// The started guard is needed because calling start a second time on a Thread throws
			// IllegalThreadStateException.
			start();
			started = true;
		}
		if (callback != null)
		{
			callback.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	public interface LocationCallback
	{
		public void onLocationChanged(Location location);
	}
}
