/*
 * Every 200 ms this builds a 12-byte frame from the latest LocationThread fix, with longitude then
 * latitude as ints written low byte first. It adds an XOR checksum and sends the frame only while
 * sending is true.
 */
package app.control;

import android.content.Context;

import app.drone.DroneApp;

public class GpsPointSender extends LocationThread
{
	public GpsPointSender(Context context)
	{
		super(context);
	}

	@Override
	public void run()
	{
		// h 0x02 0x08 LNG LAT Ck
		while (running)
		{
			// Values are in units of 1e-7 degrees, so 48.1234567 becomes 481234567, and the cast
			// truncates toward zero.
			int lat = (int)(latitude * 10000000);
			int lng = (int)(longitude * 10000000);

			byte[] buffer = new byte[12];
			buffer[0] = 104; // h
			buffer[1] = 2;
			buffer[2] = 8;

			buffer[3] = (byte)(lng & 0xFF);
			buffer[4] = (byte)((lng >> 8) & 0xFF);
			buffer[5] = (byte)((lng >> 16) & 0xFF);
			buffer[6] = (byte)((lng >> 24) & 0xFF);

			buffer[7] = (byte)(lat & 0xFF);
			buffer[8] = (byte)((lat >> 8) & 0xFF);
			buffer[9] = (byte)((lat >> 16) & 0xFF);
			buffer[10] = (byte)((lat >> 24) & 0xFF);

			// 计算Ck
			byte ck = 0;
			// The checksum covers bytes 1 to 10 and skips the leading 104.
			for (int i = 1; i < buffer.length - 1; i++)
			{
				ck = (byte)(ck ^ buffer[i]);
			}

			buffer[buffer.length - 1] = ck;

			// 如果可以往下发就发
			if (sending)
			{
				DroneApp.getInstance().sendData(buffer);
			}

			// 200ms发送一次
			try
			{
				sleep(200);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
