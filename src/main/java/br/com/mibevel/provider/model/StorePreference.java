/*
 * Groups the store preference payload read from JSON through Gson: a global settings object, a
 * list of configuration items, a list of contacts and a data block; the lists stay null when their
 * key is absent.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StorePreference
{
	@Expose
	@SerializedName ("Global")
	private StorePreferenceGlobal Global;

	@Expose
	@SerializedName ("Configuration")
	private List<ConfigurationItem> Configuration;

	@Expose
	@SerializedName ("Contacts")
	private List<Contact> Contacts;

	@SerializedName("StorePreferencesData")
	private DTOStorePreferenceData data;

	public StorePreferenceGlobal getGlobal()
	{
		return Global;
	}

	public void setGlobal(StorePreferenceGlobal global)
	{
		this.Global = global;
	}

	public List<ConfigurationItem> getConfiguration()
	{
		return Configuration;
	}

	public void setConfiguration(List<ConfigurationItem> configuration)
	{
		this.Configuration = configuration;
	}

	public List<Contact> getContacts()
	{
		return Contacts;
	}

	public void setContacts(List<Contact> contacts)
	{
		Contacts = contacts;
	}

	public DTOStorePreferenceData getData()
	{
		return data;
	}

	public void setData(DTOStorePreferenceData data)
	{
		this.data = data;
	}


}
