/*
 * Describes one place for map clustering: ids, text, province, coordinates, and a travel distance
 * and duration that are filled in later. The clustering position is a LatLng built from latitude
 * and longitude in each argument-taking constructor. After that, setLatitude and setPosition each
 * change only their own field, so the two can disagree. Distance and duration start null with
 * "Calculating" as their texts, and compareTo needs the distance set on both items.
 */
package com.lanletia.common;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

	public class LocationItem implements ClusterItem, Comparable{
	private String _id=null;
	private String _description=null;
	private String _address=null;
	private String _generatedaddress=null;
	private int _locationtypeid=0;
	private String _locationtype=null;
	/**
	 * The empty constructor leaves these at 0.0 but leaves the position null.
	 */
	private Double _latitude=0.0;
	private Double _longitude=0.0;
	private LatLng _mPosition=null;
	private int _provinceid=0;
	private String _province=null;
	private int _markerimage = 0;
	/**
	 * Stays null unless it is set by the thirteen-argument constructor or by setDistance.
	 */
	private Double _distance=null;
	private Double _duration=null;
	/**
	 * These placeholder texts stay until they are replaced. The constructor taking travel figures
	 * overwrites them even when it is given null.
	 */
	private String _distancedesc="Calculating";
	private String _durationdesc="Calculating";
	

	public LocationItem() {

	}
	
	/**
	 * Unboxing a null latitude or longitude into the LatLng throws. LatLng keeps latitude within
	 * -90..90 and wraps longitude, so 190 becomes -170 in the position, while the raw fields keep
	 * 190.
	 */
	public LocationItem(String id, String description, String address, int locationtypeid, String locationtype, Double latitude, 
			Double longitude, int provinceid, String province) {
		this();
		_id=id;
		_description=description;
		_address=address;
		_locationtypeid=locationtypeid;
		_locationtype=locationtype;
		_latitude=latitude;
		_longitude=longitude;
		_mPosition=new LatLng(latitude, longitude);
		_provinceid=provinceid;
		_province=province;
		
	}
	
	/**
	 * Same as the basic constructor plus the travel figures and their texts, while markerimage
	 * stays 0.
	 */
	public LocationItem(String id, String description, String address, int locationtypeid, String locationtype, 
			Double latitude, Double longitude, int provinceid, String province, Double distance, Double duration,
			String distancedesc, String durationdesc) {
		this();
		_id=id;
		_description=description;
		_address=address;
		_locationtypeid=locationtypeid;
		_locationtype=locationtype;
		_latitude=latitude;
		_longitude=longitude;
		_mPosition=new LatLng(latitude, longitude);
		_provinceid=provinceid;
		_province=province;
		_distance=distance;
		_duration=duration;
		_distancedesc=distancedesc;
		_durationdesc=durationdesc;
		
	}
	
	/**
	 * Adds a marker image value, but distance and duration stay null, so compareTo throws for
	 * these items until setDistance is called.
	 */
	public LocationItem(String id, String description, String address, int locationtypeid, String locationtype, Double latitude, 
			Double longitude, int provinceid, String province, int markerimage) {
		this();
		_id=id;
		_description=description;
		_address=address;
		_locationtypeid=locationtypeid;
		_locationtype=locationtype;
		_latitude=latitude;
		_longitude=longitude;
		_mPosition=new LatLng(latitude, longitude);
		_provinceid=provinceid;
		_province=province;
		_markerimage=markerimage;
		
	}
	
	public String getId(){
		return _id;
	}
	
	public String getDescription(){
		return _description;
	}
	
	public String getAddress(){
		return _address;
	}
	
	public String getGeneratedAddress(){
		return _generatedaddress;
	}
	
	public int getLocationTypeId(){
		return _locationtypeid;
	}
	
	public String getLocationType(){
		return _locationtype;
	}
	
	public Double getLatitude(){
		return _latitude;
	}
	
	public Double getLongitude(){
		return _longitude;
	}
	
	/**
	 * This is the location the clustering library reads. For objects from the empty constructor it
	 * is null unless setPosition is called.
	 */
	public LatLng getPosition(){
		return _mPosition;
	}
	
	public int getProvinceId(){
		return _provinceid;
	}
	
	public String getProvince(){
		return _province;
	}
	
	public int getMarkerImage(){
		return _markerimage;
	}
	
	public Double getDistance(){
		return _distance;
	}
	
	public Double getDuration(){
		return _duration;
	}
	
	public String getDistanceDesc(){
		return _distancedesc;
	}
	
	public String getDurationDesc(){
		return _durationdesc;
	}
	
	public void setId(String v){
		_id=v;
	}
	
	public void setDescription(String v){
		_description=v;
	}
	
	public void setAddress(String v){
		_address=v;
	}
	
	public void setGeneratedAddress(String v){
		_generatedaddress=v;
	}
	
	public void setLocationTypeId(int v){
		_locationtypeid=v;
	}
	
	public void setLocationType(String v){
		_locationtype=v;
	}
	
	/**
	 * Changes only the latitude number, and the LatLng returned by getPosition keeps its old
	 * value.
	 */
	public void setLatitude(Double v){
		_latitude=v;
	}
	
	public void setProvinceId(int v){
		_provinceid=v;
	}
	
	public void setProvince(String v){
		_province=v;
	}
	
	public void setPosition(LatLng v){
		_mPosition=v;
	}
	
	public void setMarkerImage(int v){
		_markerimage=v;
	}
	
	/**
	 * Takes a primitive double and boxes it, so this setter cannot put the distance back to null.
	 * setDuration below works the same way.
	 */
	public void setDistance(double v){
		_distance=v;
	}
	
	public void setDuration(double v){
		_duration=v;
	}
	
	public void setDistanceDesc(String v){
		_distancedesc=v;
	}
	
	public void setDurationDesc(String v){
		_durationdesc=v;
	}
	
	
	@Override
	public int compareTo(Object item) {
		// Orders items by descending distance. Example: this 2.7 and other 5.2 give a positive
		// result, so this item sorts after the other. A null distance on either item throws.
		return ((LocationItem) item).getDistance().compareTo(_distance);
	}

}
