/*
 * Every 80 ms this copies the inherited flags and throttle into an LGControlHyBean and encodes it
 * with LGDataUtils.convertHyControl. It places the result after a three-byte header in a 17-byte
 * frame, appends an XOR checksum over bytes 1 to 15 and sends the frame through DroneApp. The bean
 * is built once and reused, so the fields that run never sets keep their centred constructor
 * defaults.
 */
package app.control;

import app.drone.DroneApp;

import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

/**
 *   模拟遥控器给飞行器发送指令包
 */
public class RockerSender extends ControlThread
{
	private int followMe = 0; //飞机跟随手机
	private int circleFly = 0; //环绕飞行
	private int popularFly = 0;
	private int gpsMode = 0; // 是否在使用gps飞行器
	private int video = 0; // 录像

	private LGControlHyBean controlBean;

	public RockerSender()
	{
		controlBean = new LGControlHyBean();

		// 摇杆设置中位
		controlBean.rocker1 = 128;
		controlBean.rocker2 = 128;
		controlBean.rocker3 = 128;
		controlBean.rocker4 = 128;

		// trim设置中位
		controlBean.leftRightTrim = 32;
		controlBean.upDownTrim = 32;

		// ctrlPanel设置0
		controlBean.ctrlPanel = 0;

		// display设置0
		controlBean.display = 0;
	}

	@Override
	public void run()
	{
		// h 0x01 0x0d DATA CK
		while (running)
		{
			byte[] buffer = new byte[17];
			buffer[0] = 104;  // h
			buffer[1] = 1;   // 0x01
			buffer[2] = 13;

			controlBean.goHome = goHome;
			controlBean.stop = stopFlag;
			controlBean.autoTakeoff = autoTakeoff;
			controlBean.autoLand = autoLand;
			controlBean.followMe = followMe;
			controlBean.circleFly = circleFly;
			controlBean.popularFly = popularFly;
			controlBean.gpsMode = gpsMode;
			controlBean.video = video;

			// 上下
			controlBean.rocker4 = rocker << 1;
			// rocker4 is the throttle doubled, so the default of 64 gives 128, the centre, and any
			// other value turns VisionFollow on.
			if (controlBean.rocker4 != 128){
				controlBean.VisionFollow = 1;
			}else {
				controlBean.VisionFollow = 0;
			}


			byte[] t = LGDataUtils.convertHyControl(controlBean);

			// The encoded data must fit in indices 3 to 15, because index 16 takes the checksum.
			System.arraycopy(t, 0,  buffer, 3, t.length);

			// 计算Ck
			byte ck = 0;
			for (int i = 1; i < buffer.length - 1; i++)
			{
				ck = (byte)(ck ^ buffer[i]);
			}

			buffer[buffer.length - 1] = ck;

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
