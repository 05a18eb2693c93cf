/*
 * Carries a course's share settings (an activity flag, button and info image URLs, title,
 * description, link, thumbnail and an activity id) and passes them between Android components as a
 * Parcelable. A Parcel is read back by position, so writeToParcel and the Parcel constructor must
 * list the same eight values in the same order with the same types. A new field has to be added at
 * the matching place in both. The no-argument constructor leaves every field at its default, to be
 * filled through the setters.
 */
package com.veldelin.simpleness.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程分享活动信息
 */
public class ShareInfo implements Parcelable {

	public ShareInfo() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected ShareInfo(Parcel in) {
		// The flag travels as a byte, and any nonzero byte reads as true.
		hasShareActivity = in.readByte() != 0;
		shareButtonImgUrl = in.readString();
		shareTitle = in.readString();
		shareDescription = in.readString();
		shareUrl = in.readString();
		shareThumbnailUrl = in.readString();
		shareInfoImgUrl = in.readString();
		activityId = in.readInt();
	}

	/**
	 * Android finds this public static field by the name CREATOR when it rebuilds instances from a
	 * Parcel.
	 */
	public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
		@Override
		public ShareInfo createFromParcel(Parcel in) {
			return new ShareInfo(in);
		}

		@Override
		public ShareInfo[] newArray(int size) {
			// Returns an array of nulls of the requested size, as the Creator contract expects.
			return new ShareInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes 1 or 0 in a single byte, and must stay first to match the first read in the
		// Parcel constructor.
		dest.writeByte((byte) (hasShareActivity ? 1 : 0));
		dest.writeString(shareButtonImgUrl);
		dest.writeString(shareTitle);
		dest.writeString(shareDescription);
		dest.writeString(shareUrl);
		dest.writeString(shareThumbnailUrl);
		dest.writeString(shareInfoImgUrl);
		// Must remain an int written last to match the final readInt in the constructor.
		dest.writeInt(activityId);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the Parcel.
		return 0;
	}
	private boolean hasShareActivity;
	private String shareButtonImgUrl;
	private String shareTitle;
	private String shareDescription;
	private String shareUrl;
	private String shareThumbnailUrl;
	private String shareInfoImgUrl;
	private int activityId;

	public boolean isHasShareActivity() {
		return hasShareActivity;
	}

	public void setHasShareActivity(boolean hasShareActivity) {
		this.hasShareActivity = hasShareActivity;
	}

	public String getShareButtonImgUrl() {
		return shareButtonImgUrl;
	}

	public void setShareButtonImgUrl(String shareButtonImgUrl) {
		this.shareButtonImgUrl = shareButtonImgUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDescription() {
		return shareDescription;
	}

	public void setShareDescription(String shareDescription) {
		this.shareDescription = shareDescription;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareThumbnailUrl() {
		return shareThumbnailUrl;
	}

	public void setShareThumbnailUrl(String shareThumbnailUrl) {
		this.shareThumbnailUrl = shareThumbnailUrl;
	}

	public String getShareInfoImgUrl() {
		return shareInfoImgUrl;
	}

	public void setShareInfoImgUrl(String shareInfoImgUrl) {
		this.shareInfoImgUrl = shareInfoImgUrl;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
}
