/*
 * Holds the map default location and three location-check numbers as plain fields with getters and
 * setters, and nothing is computed or checked here. Until they are set, the location is null and
 * the numbers are zero.
 */
package com.lanletia.common;

import com.google.android.gms.maps.model.LatLng;

public class GeoConfig {
	
	private LatLng mapdefaultlocation=null;
	private int locationcheckwaittime=0;
	private int minimumdistance=0;
	private int accuracyconstant=0;
	
	public LatLng getMapDefaultLocation(){
		return mapdefaultlocation;
	}
	
	public int getLocationCheckWaitTime(){
		return locationcheckwaittime;
	}
	
	public int getMinimumDistance(){
		return minimumdistance;
	}
	
	public int getAccuracyConstant(){
		return accuracyconstant;
	}
	
	public void setMapDefaultLocation(LatLng v){
		mapdefaultlocation=v;
	}
	
	public void setLocationCheckWaitTime(int v){
		locationcheckwaittime=v;
	}
	
	public void setMinimumDistance(int v){
		minimumdistance=v;
	}
	
	public void setAccuracyConstant(int v){
		accuracyconstant=v;
	}	

}
