/*
 * Fetches IM changes made since the last sync and applies them to the local IM database of one
 * user. getInstance returns the shared manager and sets the current user id. startSyncTask starts
 * an ImSyncTask unless the isSync flag shows one is running. The task reads the last sync time,
 * fetches a SyncModel, merges its three feeds and sorts them by dateline. It then applies each
 * friend or group change in that order, saving the sync time after each one. The flag is set in
 * onPreExecute and cleared on completion or error, and the task sends a sync-complete broadcast
 * and user and group refresh broadcasts.
 */
package com.selnorio.client.ui.im.task;

import android.content.Context;
import android.content.Intent;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.ui.im.model.BaseSyncBean;
import com.selnorio.client.ui.im.model.FriendSync;
import com.selnorio.client.ui.im.model.GroupSync;
import com.selnorio.client.ui.im.model.SyncModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * IM同步管理类
 * @ClassName:   ImSyncManager 
 */
public class ImSyncManager{
	
	private static ImSyncManager instance;
	
	/**
	 * Static and replaced on every getInstance call, so a task reads whichever user id was set
	 * last.
	 */
	private static long openid;
	
	/**
	 * Lets startSyncTask skip starting a second task while one is running.
	 */
	private boolean isSync = false;
	
	private ImSyncManager(){};
	
	public static ImSyncManager getInstance(long topenid) {
		if(instance==null){
			synchronized (ImSyncManager.class) {
				if(instance ==null){
					instance = new ImSyncManager();
				}
			}
		}
		// Set on every call, even when the instance already exists.
		openid = topenid;
		return instance;
	}
	
	public void startSyncTask(Context context){
		CorePreferences.ERROR("isSync:"+isSync);
		if(!isSync){
			new ImSyncTask(context).execute();
		}
	}
	
	class ImSyncTask extends CommonAsyncTask<Integer>{
		
		public ImSyncTask(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Clears the flag and sends the user-list and group-list refresh broadcasts before the
			// base handling runs.
			isSync = false;
			Intent intent = new Intent("com.selnorio.action.refresh_im_user.sell");
			context.sendBroadcast(intent);
			intent = new Intent("com.selnorio.action.refresh_im_group.sell");
			context.sendBroadcast(intent);
			super.onPostExecute(result);
		}

		@Override
		public void onAfterDoInBackgroup(Integer result) {
			// Clears the flag again here, and this path sends the sync-complete broadcast.
			isSync = false;
			//发送同步完成广播
			Intent intent = new Intent("com.selnorio.action.im_sync_task_complete.client");
			context.sendBroadcast(intent);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the background work starts, so a second startSyncTask call made in the
			// meantime is ignored.
			isSync = true;
		}

		@Override
		protected void commonDealError() {
			super.commonDealError();
			// Clears the flag when the base error handling runs, so a later sync can start.
			isSync = false;
		}

		@Override
		public Integer onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			try{
				IMDBService dbService = IMDBService.getDBService(context);
				long synctime = dbService.getLastSynctime(openid);
				// A stored time of 0 means no earlier sync, so the first updateLastSynctime call
				// passes false and later calls pass true; with any earlier sync every call passes
				// true.
				boolean isUpdate = synctime!=0?true:false;
				SyncModel syncModle = ((FyApplication)mApplication).getApi().syncIMData(synctime);
				if(syncModle != null){
					List<BaseSyncBean> datas = new ArrayList<BaseSyncBean>();
					if(syncModle.getFriend_feed() != null){
						datas.addAll(syncModle.getFriend_feed());
					}
					if(syncModle.getMtag_feed() != null){
						datas.addAll(syncModle.getMtag_feed());
					}
					if(syncModle.getMtagspace_feed() != null){
						datas.addAll(syncModle.getMtagspace_feed());
					}
					// Sorts oldest first so that later changes to the same friend or group are
					// applied last; e.g. datelines 30, 10 and 20 are applied as 10, 20, 30.
					Collections.sort(datas , new Comparator<BaseSyncBean>() {
						@Override
						public int compare(BaseSyncBean e1, BaseSyncBean e2) {
							 long d0 = e1.getDateline();
							 long d1 = e2.getDateline();
							 return (int)(d0-d1);
						}
					});
					for(BaseSyncBean syncBean:datas){
						if(syncBean instanceof FriendSync){
							FriendSync bean = (FriendSync) syncBean;
							bean.getFinfo().convertURIEncoding();
							if("add".equals(bean.getAction())){
								// An add with type 11 always saves. An add with type 12 saves when
								// this account has no user with that openid yet and updates
								// otherwise. Adds with other types change nothing.
								if(bean.getFinfo().getType() ==11){
									dbService.saveUser(bean.getFinfo(),openid);
								}else if(bean.getFinfo().getType() ==12){
									UserDto userDto = dbService.getUserByOpenid(bean.getFinfo().getOpenid(), openid);
									if(userDto ==null){
										dbService.saveUser(bean.getFinfo(),openid);
									}else{
										dbService.updateUser(bean.getFinfo(),openid);
									}
								}
							}else if("delete".equals(bean.getAction())){
								// Deleting a friend also marks that friend's messages as read for
								// this account.
								dbService.deleteUser(bean.getFinfo(),openid);
								//设置消息已读
								dbService.setMessageReaded(bean.getFinfo().getOpenid()+"", openid+"");
							}else if("update".equals(bean.getAction())){
								dbService.updateUser(bean.getFinfo(),openid);
							}
						}else if(syncBean instanceof GroupSync){
							GroupSync bean = (GroupSync) syncBean;
							bean.getTaginfo().convertURIEncoding();
							if("add".equals(bean.getAction())){
								dbService.saveGroup(bean.getTaginfo(), openid);
							}else if("delete".equals(bean.getAction())){
								dbService.deleteGroup(bean.getTaginfo(), openid);
								// Deleting a group also marks its messages as read, keyed only by
								// group id.
								dbService.setMessageReaded(bean.getTaginfo().getGroupid()+"");
							}else if("update".equals(bean.getAction())){
								dbService.updateGroup(bean.getTaginfo(), openid);
							}
						}
						// Runs for every bean, including group-member changes that are not
						// otherwise applied. If an exception stops the loop, the time of the last
						// processed change stays saved, and the next sync starts from there.
						dbService.updateLastSynctime(syncBean.getDateline(), isUpdate,openid);
						isUpdate = true;
					}
				}
			}catch(Exception e){
				// Any failure, such as a feed entry with no info object, is logged and swallowed,
				// so the method still returns 1 instead of throwing.
				CorePreferences.ERROR("",e);
			}
			return 1;
		}
	}
}
