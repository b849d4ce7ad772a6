/*
 * Holds the flags and throttle that the setters change and that a subclass's run loop reads on
 * each pass to build its frame.
 */
package app.control;

public class ControlThread extends Thread
{
	// 急停标志位
	protected int stopFlag = 0;
	// 自动起飞标志位
	protected int autoTakeoff = 0;
	// 自动降落标志位
	protected int autoLand = 0;
	// 返航标志位
	protected int goHome = 0;
	// 油门量
	protected int rocker = 64;

	// 停止标志
	protected boolean running = true;

	/**
	 * The interrupt ends a pending sleep, so the loop exits promptly.
	 */
	public void stopThread()
	{
		running = false;
		interrupt();
	}

	public void setGoHome(int goHome)
	{
		this.goHome = goHome;
	}

	public void setRocker(int rocker)
	{
		this.rocker = rocker;
	}

	public void setAutoTakeoff(int autoTakeoff)
	{
		this.autoTakeoff = autoTakeoff;
	}

	public void setAutoLand(int autoLand)
	{
		this.autoLand = autoLand;
	}

}
