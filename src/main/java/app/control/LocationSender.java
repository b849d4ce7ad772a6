/*
 * Every 200 ms, whether or not sending is set, this builds a 19-byte frame from LocationThread's
 * latest fix. It holds latitude and longitude as ints of 1e-7 degrees, then accuracy and bearing
 * as shorts, all high byte first. A two-byte flag and an XOR checksum over bytes 2 to 17 follow.
 */
package app.control;

import android.content.Context;

import app.drone.DroneApp;

/**
 * 用来发送定位信息
 * 
 */
public class LocationSender extends LocationThread
{
	public LocationSender(Context context)
	{
		super(context);
	}

	@Override
	public void run()
	{
		// G S 0x0F 0X01 LAT LON ACCUR HEADING B Ck
		// LAT：4，纬度，单位0.0000001度

		while (running)
		{
			int lat = (int) (latitude * 10000000);
			int lng = (int) (longitude * 10000000);

			byte[] buffer = new byte[19];
			buffer[0] = 90;  // G
			buffer[1] = 85;  // S
			buffer[2] = 15;
			buffer[3] = 1;	//id

			buffer[4] = (byte)((lat & 0xff000000) >> 24);
			buffer[5] = (byte)((lat & 0x00ff0000) >> 16);
			buffer[6] = (byte)((lat & 0x0000ff00) >> 8);
			buffer[7] = (byte)((lat & 0x000000ff));

			// 经度
			buffer[8] = (byte)((lng & 0xff000000) >> 24);
			buffer[9] = (byte)((lng & 0x00ff0000) >> 16);
			buffer[10] = (byte)((lng & 0x0000ff00) >> 8);
			buffer[11] = (byte)((lng & 0x000000ff));

			// 精度
			short acc = (short)accuracy;
			// Accuracy and bearing are truncated to whole units. Before any fix, accuracy is 100,
			// which gives the bytes 0 and 100.
			buffer[12] = (byte)((acc & 0xff00) >> 8);
			buffer[13] = (byte)((acc & 0x00ff));

			// 角度
			short deg = (short)bearing;
			buffer[14] = (byte)((deg & 0xff00) >> 8);
			buffer[15] = (byte)((deg & 0x00ff));

			// Both flag bytes are 0xFF while sending is on, and zero otherwise.
			if (sending)
			{
				buffer[16] = -1;
				buffer[17] = -1;
			}
			else
			{
				buffer[16] = 0;
				buffer[17] = 0;
			}

			// 计算CK
			int ck = 0;
			for (int i = 2; i < 18; i++)
			{
				ck = (byte) (ck ^ buffer[i]);
			}
			buffer[18] = (byte)ck;

			DroneApp.getInstance().sendData(buffer);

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
