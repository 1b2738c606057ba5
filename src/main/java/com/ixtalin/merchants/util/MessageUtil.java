/*
 * Builds an android.os.Message with a set "what" code and string extras in its data Bundle.
 */
package com.ixtalin.merchants.util;

import android.os.Bundle;
import android.os.Message;

public class MessageUtil{
	private Message message = new Message();
	private Bundle bundle = new Bundle();
	public MessageUtil(Integer what){
		message.what = what;
	}
	/**
	 * Every call adds to the same Bundle and returns the same Message, so repeat calls accumulate
	 * keys.
	 */
	public Message addString(String key,String value){
		bundle.putString(key, value);
		message.setData(bundle);
		return message;
		
	}
}
