/*
 * Keeps a per-city history of viewed houses in the browse_history_house table, with each house
 * serialized to JSON in jsonstr and stamped with addtime in epoch seconds. saveHouseLimited ties
 * the other methods together: it looks the house up, then either refreshes it or inserts it,
 * evicting the city's oldest row first when the count limit is reached. getHouseList reads the
 * rows back newest first and rebuilds each House from its JSON.
 */
package com.selnorio.client.ui.me;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.rick.app.analyse.ext.json.JSONObject;
import cn.rick.app.analyse.reflect.ReflectUtil;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.db.DataBaseService;

import com.selnorio.client.db.SelnorioDBService;
import com.selnorio.client.model.House;

import java.util.LinkedList;

/**
 * 历史房源
 * 
 */
public class HouseHistoryDBService {

    private static HouseHistoryDBService instance;
    protected SelnorioDBService dbService;

    public HouseHistoryDBService(Context context) {
	super();
	dbService = new SelnorioDBService(context);
    }

    /**
     * 单例获取实例
     */
    public static HouseHistoryDBService getDBService(Context context) {
	// Lazily creates one shared instance; the context of the first call builds the database
	// service, and contexts passed later are ignored.
	if (instance == null) {
	    instance = new HouseHistoryDBService(context);
	}
	return instance;
    }

    public LinkedList<House> getHouseList(String city) {
	// An empty or null city drops the city filter so every row is returned, and the argument array
	// is then empty to match the missing placeholder.
	boolean hasCity = !TextUtils.isEmpty(city);
	LinkedList<House> ls = (LinkedList<House>) dbService
		.query("select * from browse_history_house where 1=1 "+
			(hasCity ? " and city = ?" : "")+" "
		.concat("order by  addtime  desc "), hasCity ? new String[] { city } : new String[] {},
		new DataBaseService.DBQuery() {

		    @Override
		    public Object onQueryResult(Cursor cursor) {
			LinkedList<House> dtos = new LinkedList<House>();
			while (cursor.moveToNext()) {
			    House dto = new House();
			    dto.readFromCursor(cursor);
			    // The object filled from the cursor columns is replaced by the full House rebuilt
			    // from jsonstr. If that fails, the error is logged and the cursor-filled object is
			    // still added.
			    try {
				dto = ReflectUtil.copy(dto.getClass(), new JSONObject(dto.getJsonstr()));
			    } catch (Exception e) {
				CorePreferences.ERROR(e);
			    }
			    dtos.add(dto);
			}
			return dtos;
		    }
		});
	return ls;
    }

    public House getHouse(String h_id, String city) {
	return (House) dbService.query(
		"select * from browse_history_house where h_id = ? and city=?",
		new String[] { String.valueOf(h_id), String.valueOf(city) }, new DataBaseService.DBQuery() {

		    @Override
		    public Object onQueryResult(Cursor cursor) {
			House dto = null;
			// Only the first matching row is read; null means the house is not in this city's
			// history.
			if (cursor.moveToNext()) {
			    dto = new House();
			    dto.readFromCursor(cursor);
			}
			return dto;
		    }
		});
    }

    public void updateHouse(String h_id, House house, String city) {
	dbService.execute("update browse_history_house set jsonstr=?, addtime  = ? where h_id  =  ? and city=?",
		new Object[] { new cn.rick.core.json.JSONObject(house).toString(),
			System.currentTimeMillis() / 1000L, String.valueOf(h_id), String.valueOf(city) });
    }

    public int saveHouse(House house, String city) {
	dbService.execute(
		"insert into browse_history_house(addtime, h_id, jsonstr, city) values(?,?,?,?)",
		new Object[] { System.currentTimeMillis() / 1000L, house.getPid(),
			new cn.rick.core.json.JSONObject(house).toString(), city });
	// The new row's id is taken as the highest id in the table, read right after the insert.
	return (Integer) dbService.query(
		"select id from browse_history_house order by id desc limit 1", new String[] {},
		new DataBaseService.DBQuery() {

		    @Override
		    public Object onQueryResult(Cursor cursor) {
			int result = -1;
			if (cursor.moveToNext()) {
			    result = cursor.getInt(0);
			}
			return result;
		    }
		});
    }

    public int getHouseCount(String city) {
	// Counts the rows of this city. Returns -1 if no row comes back.
	return (Integer) dbService.query(
		"select count(*) from browse_history_house where city = ?",
		new String[] { String.valueOf(city) }, new DataBaseService.DBQuery() {

		    @Override
		    public Object onQueryResult(Cursor cursor) {
			int result = -1;
			if (cursor.moveToNext()) {
			    result = cursor.getInt(0);
			}
			return result;
		    }
		});
    }

    public House getOldestHouse(String city) {
	// Ordering by addtime ascending picks the least recently saved or updated row. h_id is aliased
	// to pid so the result carries the pid that saveHouseLimited passes to removeHouse.
	return (House) dbService.query(
		"select *, h_id as pid from browse_history_house where city = ? order by  addtime  asc limit 1",
		new String[] { String.valueOf(city) }, new DataBaseService.DBQuery() {

		    @Override
		    public Object onQueryResult(Cursor cursor) {
			House dto = null;
			if (cursor.moveToNext()) {
			    dto = new House();
			    dto.readFromCursor(cursor);
			}
			return dto;
		    }
		});
    }

    public void removeHouse(String h_id, String city) {
	dbService.execute("delete from browse_history_house where h_id  =  ? and city = ?",
		new Object[] { String.valueOf(h_id), String.valueOf(city) });
    }

    /**
     * An existing entry is refreshed in place. A new entry first evicts the city's oldest one once
     * the count reaches maxCount.
     */
    public void saveHouseLimited(House mHouse, String city, int maxCount) {
	House house = getHouse(mHouse.getPid(),city);
	if (house != null) {
	    updateHouse(mHouse.getPid(),mHouse,city);
	} else {
	    // Example with maxCount 20: a city with 19 rows gets a plain insert, while at 20 the
	    // oldest row is deleted first, so the count stays at 20.
	    if (getHouseCount(city) < maxCount) {
		saveHouse(mHouse,city);
	    } else {
		House lastHouse = getOldestHouse(city);
		if (lastHouse != null) {
		    removeHouse(lastHouse.getPid(),city);
		}
		saveHouse(mHouse,city);
	    }
	}
    }

}
