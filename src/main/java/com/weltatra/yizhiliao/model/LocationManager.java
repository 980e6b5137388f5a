/*
 * Reads the bundled "city" text as JSON with a top-level "countries" array and answers name and
 * position lookups by numeric id. getCountryList and getCountry reparse the text on every call.
 * readProvinceData caches only the first country in a static field that the province and city
 * lookups read, so those return "" or -1 until readProvinceData has succeeded.
 */
package com.weltatra.yizhiliao.model;

import com.google.gson.reflect.TypeToken;
import com.weltatra.yizhiliao.entity.City;
import com.weltatra.yizhiliao.entity.Countries;
import com.weltatra.yizhiliao.entity.Province;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationManager {
	/**
	 * Created eagerly, so the null check in getInstance only matters if this field is cleared.
	 */
	private static LocationManager Instane = new LocationManager();
	private static Countries mCountry;
	public static LocationManager getInstance(){
		if(Instane==null){
			Instane = new LocationManager();
		}
		return Instane;
	}
	/**
	 * 获取国家列表
	 * @return
	 */
	public List<Countries> getCountryList(){
		String jsonStr = FileUtils.readText("city");
		// An empty file, a missing "countries" key (getString throws) or a null Gson result all
		// end in a null return.
		if (!jsonStr.equals("")) {
			try {
				JSONObject jObject = new JSONObject(jsonStr);
				String contrys = jObject.getString("countries");
				List<Countries> mCountrys = GsonUtils.fromJson(contrys,new TypeToken<List<Countries>>() {
						}.getType());
				if(mCountrys!=null){
					return mCountrys;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 通过国家Id 获取国家名字
	 * @param countryId
	 * @return
	 */
	public String getCountry(int countryId) {
		String jsonStr = FileUtils.readText("city");
		if (!jsonStr.equals("")) {
			try {
				JSONObject jObject = new JSONObject(jsonStr);
				String contrys = jObject.getString("countries");
				List<Countries> mCountrys = GsonUtils.fromJson(contrys,new TypeToken<List<Countries>>() {
						}.getType());
				if(mCountrys!=null&&mCountrys.size()>0){
					for(Countries countrys :mCountrys){
						// Returns the first match's name; no match, empty text or a parse failure
						// gives "".
						if(countrys.getUid()==countryId){
							return countrys.getName();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	/**
	 * 读取到内存提取出省城市列表
	 */
	public void readProvinceData() {
		String jsonStr = FileUtils.readText("city");
		if (!jsonStr.equals("")) {
			try {
				JSONObject jObject = new JSONObject(jsonStr);
				String contrys = jObject.getString("countries");
				List<Countries> mCountrys = GsonUtils.fromJson(contrys,new TypeToken<List<Countries>>() {
						}.getType());
				if(mCountrys!=null&&mCountrys.size()>0){
					// Only index 0 is kept, and every later province or city lookup ignores the
					// other countries in the list.
					mCountry = mCountrys.get(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 通过省ID 获取省的名字
	 * @param provinceId
	 * @return
	 */
	public String getProvince(int provinceId) {
		try {
			if (mCountry != null) {
				List<Province> provinces = mCountry.getProvinces();
				if(provinces!=null&&provinces.size()>0){
					for(Province mProvince:provinces){
						if(mProvince.getUid()==provinceId){
							return mProvince.getName();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 通过省id 获取省所在的位置
	 * @param provinceId
	 * @return
	 */
	public int getProvincePosition(int provinceId) {
		if (mCountry != null) {
			if (mCountry.getProvinces() != null) {
				List<Province> provinces = mCountry.getProvinces();
				if(provinces!=null&&provinces.size()>0){
					// Starts at -1 and is incremented before the compare, so the first province is
					// 0; for province uids 11, 12, 13 and provinceId 12 the result is 1.
					int positon = -1;
					for(Province mProvince:provinces){
						positon ++;
						if(mProvince.getUid()==provinceId){
							return positon;
						}
					}
				}
			}
		}
		return -1;
	}
	/**
	 * 通过省和市区的 id 获取市的名字
	 * @param provinceId
	 * @param cityId
	 * @return
	 */
	public String getCity(int provinceId, int cityId) {
		try {
			if (mCountry != null) {
				List<Province> mProvinces = mCountry.getProvinces();
				int provincePosition = getProvincePosition(provinceId);
				if (provincePosition == -1) {
					return "";
				}
				// Indexes by the position found above; a null city list throws inside the loop,
				// and the catch turns that into "".
				Province mProvince = mProvinces.get(provincePosition);
				List<City> mCitys = mProvince.getCities();
				for(City city:mCitys){
					if(city.getUid()==cityId){
						return city.getName();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
