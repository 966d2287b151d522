/*
 * Loads the city configuration from the API and stores it in the CityManager singleton. A null
 * result falls back to ensureCityDataLoaded, and the three error hooks fall back to
 * loadLocalCityData. Only the onAfterDoInBackgroup paths notify the optional finish listener.
 */
package com.selnorio.client.task;

import android.content.Context;

import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;

import com.selnorio.client.api.HttpApi;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.CityInfo;
import com.selnorio.client.tools.CityManager;

import java.util.List;

public class GetCityTask extends CommonAsyncTask<List<CityInfo>>{

	/**
	 * Singleton instance shared by every path below.
	 */
	private CityManager mCityManager;
	private GetCityFinishListener getCityFinishListener;


    public GetCityTask(Context context){
    	super(context);
    	mCityManager = CityManager.getInstance();
    }

    public GetCityTask(Context context, int resid) {
        super(context, resid);
        mCityManager = CityManager.getInstance();
    }

    public GetCityFinishListener getCityFinishListener() {
		return getCityFinishListener;
	}

	public void setCityFinishListener(GetCityFinishListener getCityFinishListener) {
		this.getCityFinishListener = getCityFinishListener;
	}

	@Override
    public List<CityInfo> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException
    {
    	HttpApi api = ((FyApplication)mApplication).getApi();
    	List<CityInfo> cityInfoList = api.getCityConfig();
        return cityInfoList;
    }

    @Override
    public void onAfterDoInBackgroup(List<CityInfo> result) {
        // Both branches call onFinish, so the listener fires whether fresh data or the fallback
        // was used; it is skipped when unset.
        if(result!= null){
        	mCityManager.setCityData(result);
        	if(getCityFinishListener != null){
        		getCityFinishListener.onFinish();
        	}
        }else{
        	mCityManager.ensureCityDataLoaded();
        	if(getCityFinishListener != null){
        		getCityFinishListener.onFinish();
        	}
        }
    }

    /**
     * These overrides do not call super and do not notify the listener, so a caller waiting on
     * onFinish gets no call from these error paths.
     */
    @Override
    protected void onNetworkUnavailable(){
    	mCityManager.loadLocalCityData();
    }

    @Override
    protected void onHttpRequestError(){
    	mCityManager.loadLocalCityData();
    }

    @Override
    protected void onParseError(){
    	mCityManager.loadLocalCityData();
    }

    /**
     * Notified once the city data is available.
     */
    public static interface GetCityFinishListener{
    	public void onFinish();
    }

}
