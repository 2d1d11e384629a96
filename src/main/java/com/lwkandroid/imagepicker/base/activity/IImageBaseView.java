package com.lwkandroid.imagepicker.base.activity;

/**
 * Description:MVP中辅助基类，显示Toast
 */

public interface IImageBaseView
{
	/**
	 * 短时间显示Toast消息
	 */
	void showShortToast(int resId);
}
