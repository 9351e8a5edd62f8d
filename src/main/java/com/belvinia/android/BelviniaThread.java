/*
 * Runs one BelviniaAnalytics call on a background thread, picked by the state index given at
 * construction: 0 calls saveErrorInfoToSharedPreferences, 1 calls continueOrFinishSession (logged
 * as CODE_PAUSE), 2 calls createSessionOrSendSessionInfo (logged as CODE_RESUME), and 3 calls
 * customEvent with the stored tag, label, data, count and send-at-once flag. Any Exception from
 * that call is caught and its stack trace printed, so it ends only this thread's run.
 */
package com.belvinia.android;

import android.content.Context;

import java.util.HashMap;

public class BelviniaThread extends Thread {
	/**
	 * Static lock, so every BelviniaThread instance runs its step one at a time, in whatever order
	 * the threads acquire the lock.
	 */
	private static final Object synch = new Object();
	private String m_tag; //自定义事件id
	private String m_label;//自定义事件label
	private String m_data;//自定义事件页面信息
	private int m_acc;//自定义事件数量信息
	private Context context;
	/**
	 * Selects the call made in run; a value outside 0 to 3 makes run do nothing.
	 */
	private int m_stateIndex;
	private boolean isSendAtOnce;

	public BelviniaThread(Context context, int StateIndex) {
		this.context = context;
		m_stateIndex = StateIndex;
	}
	public BelviniaThread(Context context, HashMap<String, String> map,int codeEvent,boolean isSendAtOnce) {
		
	}
	public BelviniaThread(Context context,String appkey,int StateIndex) {
		this.context = context;
		m_stateIndex = StateIndex;
	}

	public BelviniaThread(Context context, String Tag, String Label,String data, int Acc, int StateIndex, boolean isSendAtOnce) {
		this.context = context;
		m_tag = Tag;
		m_label = Label;
		m_data = data;
		m_acc = Acc;
		m_stateIndex = StateIndex;
		this.isSendAtOnce = isSendAtOnce;

	}
	@Override
	public void run() {
		try {
			synchronized (synch) { // 同步，保证线程之间有序执行
				if (m_stateIndex == 0) {
					BelviniaAnalytics.getInstance().saveErrorInfoToSharedPreferences(context);
				} else if (m_stateIndex == 1) {
					LogUtils.showLog(BelviniaAnalytics.TAG, "调用了 CODE_PAUSE");
					BelviniaAnalytics.getInstance().continueOrFinishSession(context);
				} else if (m_stateIndex == 2) {
					LogUtils.showLog(BelviniaAnalytics.TAG, "调用了 CODE_RESUME");
					BelviniaAnalytics.getInstance().createSessionOrSendSessionInfo(context);
				} else if (m_stateIndex == 3) {
					BelviniaAnalytics.getInstance().customEvent(context, m_tag, m_label,m_data, m_acc, isSendAtOnce);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
