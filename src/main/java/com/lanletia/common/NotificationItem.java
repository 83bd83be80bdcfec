/*
 * Holds a notification message and a time-passed text that AppConfigHelper derives from a
 * timestamp. The id is set only through setId.
 */
package com.lanletia.common;

		public class NotificationItem {
		
		private String _id;
		private String _message=null;
		private String _timepassed=null;	
		
		public NotificationItem() {
			
		}
		
		public NotificationItem(String message) {
			this();
			_message=message;
		}
		
		/**
		 * datetime must match "yyyy-MM-dd HH:mm:ss". It is parsed and turned into the time-passed
		 * text at once, and the raw string is not kept.
		 */
		public NotificationItem(String message, String datetime) {
			this();
			_message=message;
			_timepassed=AppConfigHelper.getTimePassed(AppConfigHelper.parseDate(datetime, "yyyy-MM-dd HH:mm:ss"));
		}
		
		public String getId(){
			return _id;
		}
		
		public String getMessage(){
			return _message;
		}
		
		public String getTimePassed(){
			return _timepassed;
		}
		
		public void setId(String v){
			_id=v;
		}
		
		public void setMessage(String v){
			_message=v;
		}
		
		/**
		 * Takes a raw timestamp in the same format as the constructor, not ready text, and stores
		 * the converted result.
		 */
		public void setTimePassed(String v){
			_timepassed=AppConfigHelper.getTimePassed(AppConfigHelper.parseDate(v, "yyyy-MM-dd HH:mm:ss"));
		}
		

}
