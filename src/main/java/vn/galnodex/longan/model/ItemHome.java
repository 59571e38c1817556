/*
 * A home-screen section that can be passed as a Parcelable: a title, subtitle and footer, with
 * lists of news items and auctions. The two lists are written as typed lists and rebuilt through
 * each item type's CREATOR, in the same order on both sides.
 */
package vn.galnodex.longan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemHome implements Parcelable {

	private String title;
	private String subtitle;
	private String footer;

	private ArrayList<ItemNews> news;
	private ArrayList<ItemAuction> auctions;

	public String getFooter() {
		// A null footer is replaced by "" and stored; getSubtitle does the same.
		if(footer == null) footer = "";
		return footer;
	}

	public ArrayList<ItemAuction> getAuctions() {
		return auctions;
	}

	public ArrayList<ItemNews> getNews() {
		return news;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		if(subtitle == null) subtitle = "";
		return subtitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeString(footer);

		// News must be written before auctions, because the reader restores the two lists in that
		// order.
		dest.writeTypedList(news);
		dest.writeTypedList(auctions);
	}

	public static final Creator<ItemHome> CREATOR = new Creator<ItemHome>() {
		@Override
		public ItemHome createFromParcel(Parcel in) {
			return new ItemHome(in);
		}

		@Override
		public ItemHome[] newArray(int size) {
			return new ItemHome[size];
		}
	};

	public ItemHome(String title,
					String subtitle,
					String footer,
					ArrayList<ItemNews> news,
					ArrayList<ItemAuction> auctions) {
		this.title = title;
		this.subtitle = subtitle;
		this.footer = footer;
		this.news = news;
		this.auctions = auctions;
	}

	private ItemHome(Parcel in) {
		this.title = in.readString();
		this.subtitle = in.readString();
		this.footer = in.readString();

		// The fields are always null at this point in a new object, so fresh lists are created for
		// readTypedList to fill.
		if(news == null) news = new ArrayList<>();
		if(auctions == null) auctions = new ArrayList<>();

		in.readTypedList(news, ItemNews.CREATOR);
		in.readTypedList(auctions, ItemAuction.CREATOR);
	}
	
}
