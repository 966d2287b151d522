/*
 * Defines integer codes for each step a customer passes through, from registration to commission,
 * and two helpers that read them: getStatusDesc gives a label and getStep groups codes into stages
 * 1 to 5. Codes 1 to 15 climb in step order, which getStep relies on. The fields are static but
 * not final, so reassigning one changes what both helpers match.
 */
package com.selnorio.client.constant;

import cn.rick.core.bean.BaseBean;

public class Status extends BaseBean{
	
	
	/**
	 * 无效客户
	 */
	public static int STATUS_INVALIDATE=-2;
	
	/**
	 * 申诉
	 */
	public static int STATUS_APPLY=-3;

	/**
	 * 无报备
	 */
	public static int STATUS_UN_REG=-1;
	

	
	/**
	 * 已报备
	 */
	public static int STATUS_REG=1;
	
	
	
	/**
	 * 报备待审核
	 */
	public static int STATUS_REG_UN_CHECKED=2;
	
	/**
	 * 报备审核通过
	 */
	public static int STATUS_REG_CHECKED=3;
	

	/**
	 * 预约到访
	 */
	public static int STATUS_DATE=4;
	
	/**
	 * 预约到访待审核
	 */
	public static int STATUS_DATE_INVALITE=5;
	
	/**
	 * 预约到访审核通过
	 */
	public static int STATUS_DATE_VALITE=6;
	


	/**
	 * 直接报备到访
	 */
	public static int STATUS_DATE_REG=103;
	
	
	
	/**
	 * 申请认筹
	 */
	public static int STATUS_PRE_BUY=7;
	
	/**
	 * 申请认筹待审核
	 */
	public static int STATUS_PRE_BUY_INVALIDATE=8;
	
	
	/**
	 * 申请认筹审核通过
	 */
	public static int STATUS_PRE_BUY_VALIDATE=9;

	/**
	 * 申请成交
	 */
	public static int STATUS_BUY=10;
	
	/**
	 * 申请成交待审核
	 */
	public static int STATUS_BUY_INVALIDATE=11;
	
	
	/**
	 * 申请成交通过
	 */
	public static int STATUS_BUY_VALIDATE=12;
	
	/**
	 * 申请佣金
	 */
	public static int STATUS_DONE=13;
	
	/**
	 * 申请佣金待审核
	 */
	public static int STATUS_DONE_INVALIDATE=14;
	
	/**
	 * 申请佣金通过
	 */
	public static int STATUS_DONE_VALIDATE=15;
	
	

	
	
	/**
	 * Tests the codes one by one through a chained conditional; a code that is not listed gets the
	 * final empty label.
	 */
	public static String  getStatusDesc(int status)
	{
		return status==STATUS_UN_REG?"未报备":
		status==STATUS_REG?"已报备":
		status==STATUS_REG_CHECKED?"审核通过":
		status==STATUS_REG_UN_CHECKED?"审核未通过":
		status==STATUS_DATE?"预约到访":
		status==STATUS_DATE_INVALITE?"审核未通过":
		status==STATUS_DATE_VALITE?"已到访":
		status==STATUS_PRE_BUY?"申请认筹":
		status==STATUS_PRE_BUY_INVALIDATE?"未认筹":
		status==STATUS_PRE_BUY_VALIDATE?"已认筹":
		status==STATUS_BUY?"申请成交":
		status==STATUS_BUY_INVALIDATE?"未成交":
		status==STATUS_BUY_VALIDATE?"已成交":
		status==STATUS_DONE?"申请结佣":
		status==STATUS_DONE_INVALIDATE?"结佣未通过":
		status==STATUS_DONE_VALIDATE?"已结佣":	
		status==STATUS_INVALIDATE?"无效客户":	
		status==STATUS_APPLY?"我的申诉":	
		status==STATUS_DATE_REG?"已到访登记":	
	    "";
		
	}


	/**
	 * Because the range checks use <=, each stage takes three consecutive codes: 4 to 6 stage 2, 7
	 * to 9 stage 3, 10 to 12 stage 4, 13 to 15 stage 5. Example: 8 is above 3 and above 6 but
	 * within 9, so it is stage 3.
	 */
	public static int getStep(int status)
	{
		int step = 1;
		// Negative codes and codes 1 to 3 skip this block, and anything above 15, such as 103,
		// fails every inner branch; both stay at 1.
		if(status > STATUS_REG_CHECKED)
		{
			if(status <= STATUS_DATE_VALITE)
			{
				step = 2;
			}
			else if( status <= STATUS_PRE_BUY_VALIDATE)
			{
				step = 3;
			}
			else if( status <=  STATUS_BUY_VALIDATE)
			{
				step = 4;
			}
			else if( status <= STATUS_DONE_VALIDATE)
			{
				step = 5;
			}
		}
		
		return step;
	}
}
