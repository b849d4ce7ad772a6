/*
 * Every 80 ms until running is cleared, this packs the inherited flags and throttle into a new
 * 12-byte frame and passes it to DroneApp.sendData.
 */
package app.control;

import app.drone.DroneApp;

/**
 * 模拟遥控器，发送遥控数据
 */
public class AttitudeSender extends ControlThread
{
	@Override
	public void run()
	{
		// G S 0x08 0x02 A ... Ck

		while (running)
		{
			byte[] buffer = new byte[12];

			buffer[0] = 90;  // G
			buffer[1] = 85;  // S
			buffer[2] = 8;
			buffer[3] = 2;

			//A 字节的值
			buffer[4] |= autoTakeoff; //第1位
			buffer[4] |= autoLand << 1;//第 2位
			buffer[4] |= goHome << 2;//第 3位 返航
			buffer[4] |= stopFlag << 7;//第 8位 急停

			buffer[5] = 127;
			buffer[6] = 127;
			buffer[7] = -128;
			// The throttle is doubled, so the default of 64 gives 128.
			buffer[8] = (byte) (rocker * 2);

			buffer[9] = 32;
			buffer[10] = 32;

			// 计算CK
			int ck = 0;
			// The checksum XORs bytes 2 through 10 and leaves out the two header bytes.
			for (int i = 2; i <= 10; i++)
			{
				ck = (byte) (ck ^ buffer[i]);
			}
			buffer[11] = (byte)ck;

			DroneApp.getInstance().sendData(buffer);

			// 80ms发送一次
			try
			{
				sleep(80);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
