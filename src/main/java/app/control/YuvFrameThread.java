/*
 * Polls for a frame handed over by setFrame and passes it, with the current parameters and
 * dataReady flag, to JNIManage.setYUVData. It posts 180600 to the handler when that call returns
 * true, then always posts the result array as 180601 and the elapsed milliseconds as 180602.
 * Clearing frame afterwards means each frame is processed once. While no frame is pending, the
 * loop spins without sleeping.
 */
package app.control;

import android.os.Handler;
import android.os.Message;

import com.valdelix.macrochip.sdk.JNIManage;

/**
 * YUV数据处理线程
 * 
 */
public class YuvFrameThread extends Thread
{
	private Handler handler;

	private volatile byte[] frame;

	private int[] result = new int[4];
	private int[] parameters = new int[4];

	private int width;
	private int height;
	private boolean dataReady;

	// 运行标志
	private volatile boolean running = true;

	public YuvFrameThread(Handler handler)
	{
		this.handler = handler;
	}

	public void stopThread()
	{
		running = false;
	}

	public void setDataReady(boolean dataReady)
	{
		this.dataReady = dataReady;
	}

	/**
	 * New parameters also mark the data as ready, so the next native call receives them with
	 * dataReady true.
	 */
	public void setParameters(int[] parameters)
	{
		this.parameters = parameters;
		this.dataReady = true;
	}

	public void setFrame(byte[] frame, int width, int height)
	{
		this.frame = frame;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run()
	{
		super.run();

		while (running)
		{
			if (frame != null)
			{
				long tick = System.currentTimeMillis();

				// 调用底层算法
				boolean done = JNIManage.setYUVData(frame, width, height, result, dataReady, parameters);
				if (done)
				{
					// 设置数据已处理
					dataReady = false;
					handler.sendEmptyMessage(180600);
				}

				Message msg = new Message();
				msg.obj = result;
				msg.what = 180601;
				handler.sendMessage(msg);

				long elapsed = System.currentTimeMillis() - tick;

				// 把用时传回去
				msg = new Message();
				msg.obj = elapsed;
				msg.what = 180602;
				handler.sendMessage(msg);

				// 处理完成后把指针设置为空
				frame = null;
			}
		}
	}
}
