/*
 * A channel record that can be passed between Android components as a Parcelable, carrying text
 * fields, a URL and link, a thumbnail, a type and a list of parameters. The public constructor
 * sets only some fields; link, thumbnail, type and params are filled later through setters.
 * writeToParcel and the Parcel constructor share one field order, which differs from the
 * constructor's argument order.
 */
package vn.galnodex.longan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemChannel implements Parcelable {

	private int id;
	private String name;
	private String badge;
	private String title;
	private String subtitle;
	private String category;
	private String description;
	private String url, link;
	private String thumbnail;
	private String type;

	private ArrayList<ItemSimpleParam> params;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		// A null description is replaced by "" and stored, so this getter never returns null.
		if(description == null) description = "";
		return description;
	}

	public String getCategory() {
		return category;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
	
	public String getLink() {
		return link;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public ArrayList<ItemSimpleParam> getParams() {
		return params;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Leaves link, thumbnail, type and params null.
	 */
	public ItemChannel(int id,
					   String name,
					   String title,
					   String description,
					   String subtitle,
					   String badge,
					   String category, String url) {
		this.id = id;
		this.name = name;
		this.title = title;
		this.description = description;
		this.subtitle = subtitle;
		this.badge = badge;
		this.category = category;
		this.url = url;
	}
	
	/**
	 * The read order must mirror writeToParcel exactly: id, name, title, description, subtitle,
	 * category, url, link, thumbnail, badge, type, then params. Badge comes after thumbnail here,
	 * unlike the constructor.
	 */
	private ItemChannel(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.subtitle = in.readString();
        this.category = in.readString();
		this.url = in.readString();
		this.link = in.readString();
		this.thumbnail = in.readString();
		this.badge = in.readString();
		this.type = in.readString();

		// readList appends to an existing list, so the list must be created before it is filled.
		this.params = new ArrayList<>();
		in.readList(this.params, ItemSimpleParam.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<ItemChannel> CREATOR = new Parcelable.Creator<ItemChannel>() {
		
		@Override
		public ItemChannel createFromParcel(Parcel in) {
			return new ItemChannel(in);
		}
		
		@Override
		public ItemChannel[] newArray(int size) {
			return new ItemChannel[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(subtitle);
		dest.writeString(category);
		dest.writeString(url);
		dest.writeString(link);
		dest.writeString(thumbnail);
		dest.writeString(badge);
		dest.writeString(type);
		dest.writeList(params);
	}

	public void setThumbnail(String thumb) {
		this.thumbnail = thumb;
	}
	
	public void setParams(ArrayList<ItemSimpleParam> params) {
		this.params = params;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setLink(String link) { this.link = link; }
	public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
	public void setType(String type) { this.type = type; }
}
