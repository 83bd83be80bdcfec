/*
 * Carries the settings for moving a map camera in one of two forms: a ready CameraPosition, or
 * separate position, bearing, tilt, zoom and duration values. Each argument-taking constructor
 * fills only its own form, so the other stays null or zero. getCameraPosition returns null for
 * objects built from the separate values.
 */
package com.lanletia.common;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMapsCameraAnimation {
	
	private CameraPosition _cameraposition=null;
	private LatLng _position;
	private float _bearing=0;
	private float _tilt=0;
	private float _zoom=0;
	private int _duration=0;
	
	public GoogleMapsCameraAnimation() {
		
	}
	
	/**
	 * Leaves _cameraposition null, because the separate values are not combined into a
	 * CameraPosition here.
	 */
	public GoogleMapsCameraAnimation(LatLng position, float bearing, float tilt, float zoom, int duration) {
		this();
		
		_position=position;
		_bearing=bearing;
		_tilt=tilt;
		_zoom=zoom;
		_duration=duration;
	}
	
	/**
	 * Stores only the camera position, so position stays null and bearing, tilt, zoom and duration
	 * stay zero.
	 */
	public GoogleMapsCameraAnimation(CameraPosition cameraposition) {
		this();
		_cameraposition=cameraposition;
	}
	
	public CameraPosition getCameraPosition(){
		return _cameraposition;
	}
	
	public LatLng getPosition(){
		return _position;
	}
	
	public float getBearing(){
		return _bearing;
	}
	
	public float getTilt(){
		return _tilt;
	}
	
	public float getZoom(){
		return _zoom;
	}
	
	public int getDuration(){
		return _duration;
	}
	
	public void setCameraPosition(CameraPosition v){
		_cameraposition=v;
	}
	
	public void setPosition(LatLng v){
		_position=v;
	}
	
	public void setBearing(float v){
		_bearing=v;
	}
	
	public void setTilt(float v){
		_tilt=v;
	}
	
	public void setZoom(float v){
		_zoom=v;
	}
	
	public void setDuration(int v){
		_duration=v;
	}

}
