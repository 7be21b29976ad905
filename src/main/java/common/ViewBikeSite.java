/*
 * A plain holder for one bike station: id, name, address, longitude and latitude kept as text, and
 * a numeric flag. It has getters and setters and does no validation.
 */
package common;

public class ViewBikeSite {
	/**
	 * Boxed Long fields, so id and flag stay null until they are set.
	 */
	private Long id;
	private String name;
	private String address;
	private String lon;
	private String lat;
	private Long flag;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public Long getFlag() {
		return flag;
	}

	public void setFlag(Long flag) {
		this.flag = flag;
	}
}
