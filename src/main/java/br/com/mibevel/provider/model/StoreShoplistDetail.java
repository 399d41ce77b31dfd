/*
 * Describes a named shopping list with an id, description, image and its products as ProductInCart
 * items, read from JSON through Gson.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StoreShoplistDetail
{
	@Expose
	@SerializedName ("Description")
	private String Description;

	@Expose
	@SerializedName ("Id")
	private Integer Id;

	@Expose
	@SerializedName ("Image")
	private String Image;

	@Expose
	@SerializedName ("Name")
	private String Name;

	/**
	 * Starts as an empty list so getProducts returns an empty list rather than null when the
	 * payload has no Products key; an explicit JSON null or setProducts(null) still leaves null.
	 */
	@Expose
	@SerializedName ("Products")
	private List<ProductInCart> Products = new ArrayList<>();

	public Integer getId()
	{
		return Id;
	}

	public void setId(Integer id)
	{
		Id = id;
	}

	public List<ProductInCart> getProducts()
	{
		return Products;
	}

	public void setProducts(List<ProductInCart> products)
	{
		Products = products;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public String getImage()
	{
		return Image;
	}

	public void setImage(String image)
	{
		Image = image;
	}

	public String getDescription()
	{
		return Description;
	}

	public void setDescription(String description)
	{
		Description = description;
	}

	@Override
	public String toString()
	{
		// Products is printed through the list's toString, and ProductInCart has no toString of
		// its own, so each item appears as its class name and hash.
		return "StoreShoplistDetail{" +
				"Description='" + Description + '\'' +
				", Id=" + Id +
				", Products=" + Products +
				", Name='" + Name + '\'' +
				", Image='" + Image + '\'' +
				'}';
	}
}
