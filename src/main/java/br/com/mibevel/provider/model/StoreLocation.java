/*
 * Describes a physical store read from JSON through Gson: identity, coordinates, contact details,
 * schedule and opening text, a structured address, freight data, push settings (radius, cooldown,
 * message), an active flag and an ordering number. compareTo sorts stores by the numeric value of
 * the text Proximity field, ascending; the client-side geoProximity float and the ordenation
 * number play no part in it. getAsAndroidLocation builds an android.location.Location from the
 * coordinates, and getPhoneRedirectType falls back to PhoneCall when the payload has no
 * PhoneRedirectType.
 */
package br.com.mibevel.provider.model;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StoreLocation implements Comparable<StoreLocation>
{
    @Expose
    @SerializedName("Id")
    private Integer Id;
    @Expose
    @SerializedName("Name")
    private String Name;
    @Expose
    @SerializedName("Image")
    private String Image;
    @Expose
    @SerializedName("Latitude")
    private Double Latitude;
    @Expose
    @SerializedName("Longitude")
    private Double Longitude;
    @Expose
    @SerializedName("Schedule")
    private String Schedule;
    @Expose
    @SerializedName("ContactNumber")
    private String ContactNumber;
    @Expose
    @SerializedName("Address")
    private String Address;
    @Expose
    @SerializedName("Contact")
    private String Contact;
    @Expose
    @SerializedName("AddressInfo")
    private ClientAddress AddressInfo;
    /**
     * Shares its simple name with the Freight class; the accessors below spell the type with its
     * full package name.
     */
    @Expose
    @SerializedName("Freight")
    private Freight Freight;
    @Expose
    @SerializedName("Opening")
    private String Opening;
    @Expose
    @SerializedName("PushRadius")
    private float PushRadius;
    @Expose
    @SerializedName("PushCooldown")
    private int PushCooldown;
    @Expose
    @SerializedName("PushMessage")
    private String PushMessage;
    @Expose
    @SerializedName("Active")
    private boolean active;
    @Expose
    @SerializedName("Instructions")
    private String instructions;
    /**
     * Not used by compareTo; sorting by this number needs a separate comparator.
     */
    @Expose
    @SerializedName("Ordenation")
    private int ordenation;
    @Expose
    @SerializedName("PhoneRedirectType")
    private String phoneRedirectType;

    /**
     * Text values for PhoneRedirectType; getPhoneRedirectType returns Phone when the field is
     * null.
     */
    public static class redirectType {
        public static final String Phone = "PhoneCall";
        public static final String Whatsapp = "WhatsApp";
    }

    private float geoProximity = 0;
    /**
     * Text, not a number; it starts as "0" so compareTo can parse it for an instance built without
     * a Proximity key. An explicit JSON null, setProximity(null) or non-numeric text makes
     * compareTo throw, from Double.parseDouble.
     */
    @Expose
    @SerializedName("Proximity")
    private String Proximity = "0";


    public Integer getId()
    {
        return Id;
    }

    public void setId(Integer id)
    {
        Id = id;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
    }

    public Double getLatitude()
    {
        return Latitude;
    }

    public void setLatitude(Double latitude)
    {
        Latitude = latitude;
    }

    public Double getLongitude()
    {
        return Longitude;
    }

    public void setLongitude(Double longitude)
    {
        Longitude = longitude;
    }

    public String getSchedule()
    {
        return Schedule;
    }

    public void setSchedule(String schedule)
    {
        Schedule = schedule;
    }

    public String getContactNumber()
    {
        return ContactNumber;
    }

    public void setContactNumber(String contactNumber)
    {
        ContactNumber = contactNumber;
    }

    public String getAddress()
    {
        return Address;
    }

    public void setAddress(String address)
    {
        Address = address;
    }

    public br.com.mibevel.provider.model.Freight getFreight()
    {
        return Freight;
    }

    public void setFreight(br.com.mibevel.provider.model.Freight freight)
    {
        Freight = freight;
    }

    /**
     * Lists only the identity, coordinates, schedule, contact number and address; image, freight,
     * push settings and the other fields are left out.
     */
    @Override
    public String toString() {
        return "StoreLocation{" +
                "Id=" + Id +
                ", Name='" + Name + '\'' +
                ", Latitude=" + Latitude +
                ", Longitude=" + Longitude +
                ", Schedule='" + Schedule + '\'' +
                ", ContactNumber='" + ContactNumber + '\'' +
                ", Address='" + Address + '\'' +
                '}';
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getContact()
    {
        return Contact;
    }

    public void setContact(String contact)
    {
        Contact = contact;
    }

    public String getOpening()
    {
        return Opening;
    }

    public void setOpening(String opening)
    {
        Opening = opening;
    }

    public String getProximity()
    {
        return Proximity;
    }

    public void setProximity(String proximity)
    {
        Proximity = proximity;
    }

    public float getPushRadius()
    {
        return PushRadius;
    }

    public void setPushRadius(float pushRadius)
    {
        PushRadius = pushRadius;
    }

    public int getPushCooldown()
    {
        return PushCooldown;
    }

    public void setPushCooldown(int pushCooldown)
    {
        PushCooldown = pushCooldown;
    }

    public String getPushMessage()
    {
        return PushMessage;
    }

    public void setPushMessage(String pushMessage)
    {
        PushMessage = pushMessage;
    }

    public ClientAddress getAddressInfo()
    {
        return AddressInfo;
    }

    public void setAddressInfo(ClientAddress address)
    {
        AddressInfo = address;
    }

    @Override
    public int compareTo(StoreLocation s)
    {
        // Compares numerically, not as strings: "2.5" against "10" gives -1, whereas
        // String.compareTo would put "10" first. Each value is parsed up to twice; NaN against
        // anything, including another NaN, gives 0 because both comparisons are false.
        return Double.parseDouble(getProximity()) > Double.parseDouble(s.getProximity()) ? 1 : (Double.parseDouble(getProximity()) < Double.parseDouble(s.getProximity()) ? -1 : 0);
    }

    public float getGeoProximity()
    {
        return geoProximity;
    }

    public void setGeoProximity(float geoProximity)
    {
        this.geoProximity = geoProximity;
    }

    public String getInstructions()
    {
        return instructions;
    }

    public void setInstructions(String instructions)
    {
        this.instructions = instructions;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public Location getAsAndroidLocation()
    {
        // The coordinates are unboxed from Double, so a store with a null Latitude or Longitude
        // makes this throw NullPointerException; SalesChannel.getLocation returns null in that
        // case instead.
        Location l = new Location("StoreLocation");
        l.setLongitude(this.getLongitude());
        l.setLatitude(this.getLatitude());
        return l;
    }

    public int getOrdenation()
    {
        return ordenation;
    }

    public void setOrdenation(int ordenation)
    {
        this.ordenation = ordenation;
    }

    public String getPhoneRedirectType() {
        // Never null: an absent PhoneRedirectType reads as "PhoneCall"; other text, such as
        // "WhatsApp", is returned unchanged.
        return phoneRedirectType != null ? phoneRedirectType : redirectType.Phone;
    }
}
