/*
 * Describes one sales channel read from JSON through Gson: host and channel identifiers, a Type
 * code from the nested Type constants, display text, an address and optional coordinates with a
 * distance to the device. getLocation turns the coordinates into an android.location.Location only
 * when both are present.
 */
package br.com.mibevel.provider.model;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("INTERFACE_NOT_THREAD_SAFE")
public class SalesChannel
{
	@Expose
	@SerializedName("Host")
	private String Host;
	/**
	 * A primitive int, so a payload without Type leaves 0, which reads as Type.DEFAULT rather than
	 * as a missing value.
	 */
	@Expose
	@SerializedName("Type")
	private int Type;
	@Expose
	@SerializedName("Channel")
	private String Channel;
	@Expose
	@SerializedName("Description")
	private String Description;
	@Expose
	@SerializedName("Name")
	private String Name;
	@Expose
	@SerializedName("Icon")
	private String Icon;
	@Expose
	@SerializedName("ButtonName")
	private String ButtonName;
	@Expose
	@SerializedName("Address")
	private String Address;
	/**
	 * Starts as "Loja" and keeps it when an instance built through the default constructor
	 * receives no Tab key; an explicit JSON null or setTab(null) replaces it.
	 */
	@Expose
	@SerializedName("Tab")
	private String tab = "Loja";
	/**
	 * Double wrappers, so either coordinate can be null; getLocation relies on that to detect a
	 * channel without a position.
	 */
	@Expose
	@SerializedName("Latitude")
	private Double latitude;
	@Expose
	@SerializedName("Longitude")
	private Double longitude;
	@Expose
	@SerializedName("DistanceToDevice")
	private Float distanceToDevice;

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public String getButtonName()
	{
		return ButtonName;
	}

	public void setButtonName(String buttonName)
	{
		ButtonName = buttonName;
	}

	public String getHost() {
		return Host;
	}

	public void setHost(String host) {
		Host = host;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getChannel() {
		return Channel;
	}

	public void setChannel(String channel) {
		Channel = channel;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getAddress()
	{
		return Address;
	}

	public void setAddress(String address)
	{
		Address = address;
	}

	public String getTab()
	{
		return tab;
	}

	public void setTab(String tab)
	{
		this.tab = tab;
	}

	public Double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(Double latitude)
	{
		this.latitude = latitude;
	}

	public Double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(Double longitude)
	{
		this.longitude = longitude;
	}

	public Location getLocation()
	{
		// Returns null unless both coordinates are set; for example latitude -23.5 with longitude
		// null gives null instead of a Location at longitude 0.
		if(this.getLatitude() == null || this.getLongitude() == null)
			return null;
		// The provider string only labels the object and is not tied to a real location provider.
		Location l = new Location("Location");
		l.setLatitude(this.getLatitude());
		l.setLongitude(this.getLongitude());
		return l;
	}

	public Float getDistanceToDevice()
	{
		return distanceToDevice;
	}

	public void setDistanceToDevice(Float distanceToDevice)
	{
		this.distanceToDevice = distanceToDevice;
	}

	public abstract static class Type
	{
		public static final int DEFAULT = 0;
		public static final int WHOLESALE = 1;
	}
	
}
