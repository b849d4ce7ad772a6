/*
 * Every 80 ms until stopThread clears running, this wraps the current pitch and video in a
 * FlyInfoBy0A and lets DataUtils encode it after the four header bytes. It then adds an XOR
 * checksum, sends the 10-byte frame through DroneApp and logs it as hex.
 */
package app.control;

import app.drone.DroneApp;

import com.sj.convert.DataUtils;
import com.sj.convert.model.FlyInfoBy0A;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.LogUtils;

/**
 * 给飞机发送录像信息
 */
public class FlyInfoSender extends Thread
{
	// 上下角度
	private int pitch;
	// 录像控制
	private int video;

	// 停止标志
	protected boolean running = true;

	public void stopThread()
	{
		running = false;
		interrupt();
	}

	public void setPitch(int pitch)
	{
		this.pitch = pitch;
	}

	public void setVideo(int video)
	{
		this.video = video;
	}

	@Override
	public void run()
	{
		// Thread.run does nothing here, because this thread is created without a Runnable.
		super.run();

		while (running)
		{
			// G S 0x06 0x0A DATA Ck

			byte[] buffer = new byte[10];
			buffer[0] = 90;  // G
			buffer[1] = 85;  // S
			buffer[2] = 6;
			buffer[3] = 10;

			FlyInfoBy0A flyInfo = new FlyInfoBy0A();
			flyInfo.setPitch(pitch);
			flyInfo.setVideo(video);
			byte[] t = DataUtils.convertFlyInfoBy0A(flyInfo);

			// The encoded bytes are written from index 4 onward, and the checksum slot at index 9
			// is filled afterwards.
			System.arraycopy(t, 0,  buffer, 4, t.length);

			// 计算CK
			int ck = 0;
			for (int i = 2; i <= 9; i++)
			{
				ck = (byte) (ck ^ buffer[i]);
			}
			buffer[9] = (byte)ck;

			DroneApp.getInstance().sendData(buffer);

			LogUtils.logInfo("发送录像", ByteUtils.toHexString(buffer));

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
