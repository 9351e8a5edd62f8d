package com.mivivel.android.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;

/**
 * Counts down once per second from the value given to initData and calls back(true) when it
 * reaches zero.
 */
public class SendCodeCountDown_View extends RelativeLayout {
	private TextView second;
	private OnCountDownListener countDownListener;
	private int recLen = 0;
	public boolean isRun = true;
	/** The countdowns initData has started; only the latest one's thread ticks. */
	private volatile int countdowns = 0;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 表示倒计时刷新
				if (msg.arg1 != countdowns || recLen <= 0) {
					break;
				}
				// Runs on the thread owning the handler; decrements and shows the count, and at
				// zero stops the loop through isRun. A tick that comes after the zero is dropped.
				recLen--;
				second.setText(recLen + "");
				if (recLen == 0) {
					isRun = false;
					countDownListener.back(true);
				} else {
					isRun = true;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public SendCodeCountDown_View(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.send_code_countdown, this, true);
		initLayout();
	}

	public SendCodeCountDown_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.send_code_countdown, this, true);
		initLayout();
	}

	public void initLayout() {
		second = (TextView) this.findViewById(R.id.second);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		countdowns++;// the screen is gone: its countdown's thread ends and its ticks are dropped
	}

	public void initData(int recLen, OnCountDownListener countDownListener) {
		second.setText(recLen + "");
		this.recLen = recLen;
		this.countDownListener = countDownListener;
		// Each call runs again (an ended countdown left isRun false) and starts a new ticking
		// thread, which ends the thread of the countdown before.
		isRun = true;
		countdowns++;
		new Thread(new MyThread()).start();
	}

	public class MyThread implements Runnable {
		private final int countdown = countdowns;

		@Override
		public void run() {
			// Loop ends when isRun turns false, a later countdown starts or the view is detached; the
			// check happens after a message is posted, so one more tick may follow the zero.
			while (isRun && countdown == countdowns) {
				try {
					Thread.sleep(1000);// 线程暂停1秒，单位毫秒
					Message message = new Message();
					message.what = 1;// 消息(一个整型值)
					message.arg1 = countdown;
					handler.sendMessage(message);// 每隔1秒发送一个msg给handler
				} catch (Exception e) {
				}
			}
		}
	}

	public interface OnCountDownListener {
		public void back(boolean over);
	}
}
