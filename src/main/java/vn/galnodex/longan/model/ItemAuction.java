/*
 * An auction summary that can be passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must keep the same field order (id, bidCount, title, imageUrl,
 * ended), because a Parcel is read back in the order it was written.
 */
package vn.galnodex.longan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemAuction implements Parcelable {
	
	private int id;
	private int bidCount;
	private boolean ended;
	
	private String title;
	private String imageUrl;
	
	public int getId() {
		return id;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public boolean isEnded() {
		return ended;
	}
	
	public static final Creator<ItemAuction> CREATOR = new Creator<ItemAuction>() {
		@Override
		public ItemAuction createFromParcel(Parcel in) {
			return new ItemAuction(in);
		}
		
		@Override
		public ItemAuction[] newArray(int size) {
			return new ItemAuction[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(bidCount);
		dest.writeString(title);
		dest.writeString(imageUrl);
		// The boolean is written as a byte, 1 or 0, and read back as true for any nonzero byte.
		dest.writeByte((byte) (ended ? 1 : 0));
	}
	
	public ItemAuction(int id, int bidCount, String title,String imageUrl, boolean ended) {
		this.id = id;
		this.bidCount = bidCount;
		this.title = title;
		this.imageUrl = imageUrl;
		this.ended = ended;
	}
	
	private ItemAuction(Parcel in) {
		this.id = in.readInt();
		this.bidCount = in.readInt();
		this.title = in.readString();
		this.imageUrl = in.readString();
		this.ended = in.readByte() != 0;
	}
}
