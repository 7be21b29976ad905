/*
 * Holds one app version record: id, change list, download URL and creation date, exposed through
 * plain getters and setters.
 */
package common;

public class ViewAppVersion {
	/**
	 * A Long rather than long, so an unset id reads as null.
	 */
	private Long app_version_id;
	private String change_list;
	private String app_url;
	
	 private String created_date ;
	 
	 public Long getApp_version_id() {
			return app_version_id;
		}

		public void setApp_version_id(Long appVersionId) {
			app_version_id = appVersionId;
		}


	 
	public String getChange_list() {
		return change_list;
	}

	public void setChange_list(String changeList) {
		change_list = changeList;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String appUrl) {
		app_url = appUrl;
	}
	

	public String getCreated_date() {
		return created_date;
	}

	public void setCreated_date(String createdDate) {
		created_date = createdDate;
	}
	
}
