/*
 * Carries one question bank's summary, with its total, done and wrong question counts, and lets it
 * pass between Android components as a Parcelable. A Parcel holds no field names, so writeToParcel
 * and the Parcel constructor must handle the twelve fields in the same order and with the same
 * types. CREATOR is the hook the platform uses to rebuild the object. Only the done and error
 * counts have setters, so those are the values a caller can refresh after receiving the object.
 */
package com.veldelin.simpleness.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 题库(Gson), 在题库列表和题库详情之间传递
 */
public class BankInfoEntity implements Parcelable {

	/**
	 * Leaves every field at its default, for building an instance outside a Parcel.
	 */
	public BankInfoEntity() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected BankInfoEntity(Parcel in) {
		distributeId = in.readInt();
		bankName = in.readString();
		openTime = in.readString();
		endTime = in.readString();
		finishRate = in.readString();
		totalQuestionCount = in.readInt();
		errorQuestionCount = in.readInt();
		doneQuestionCount = in.readInt();
		totalErrorCount = in.readInt();
		totalFinishCount = in.readInt();
		// Booleans travel as one byte, and any non-zero byte reads back as true, matching the 1 or
		// 0 that writeToParcel writes.
		overdue = in.readByte() != 0;
		notStart = in.readByte() != 0;
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the Parcel constructor, and newArray
	 * only allocates an array of nulls.
	 */
	public static final Creator<BankInfoEntity> CREATOR = new Creator<BankInfoEntity>() {
		@Override
		public BankInfoEntity createFromParcel(Parcel in) {
			return new BankInfoEntity(in);
		}

		@Override
		public BankInfoEntity[] newArray(int size) {
			return new BankInfoEntity[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(distributeId);
		dest.writeString(bankName);
		dest.writeString(openTime);
		dest.writeString(endTime);
		dest.writeString(finishRate);
		dest.writeInt(totalQuestionCount);
		dest.writeInt(errorQuestionCount);
		dest.writeInt(doneQuestionCount);
		dest.writeInt(totalErrorCount);
		dest.writeInt(totalFinishCount);
		// Written with writeByte, 1 for true and 0 for false, so it must be read back with
		// readByte.
		dest.writeByte((byte) (overdue ? 1 : 0));
		dest.writeByte((byte) (notStart ? 1 : 0));
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}
	private int distributeId; // 题库分发id, 取详情时用
	private String bankName;
	private String openTime;
	private String endTime;
	private String finishRate; // 完成率
	private int totalQuestionCount;
	private int errorQuestionCount;
	private int doneQuestionCount;
	private int totalErrorCount;
	private int totalFinishCount;
	private boolean overdue;
	private boolean notStart;

	public int getDistributeId() {
		return distributeId;
	}

	public String getBankName() {
		return bankName;
	}

	public String getOpenTime() {
		return openTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getFinishRate() {
		return finishRate;
	}

	public int getTotalQuestionCount() {
		return totalQuestionCount;
	}

	public int getErrorQuestionCount() {
		return errorQuestionCount;
	}

	public void setErrorQuestionCount(int errorQuestionCount) {
		this.errorQuestionCount = errorQuestionCount;
	}

	public int getDoneQuestionCount() {
		return doneQuestionCount;
	}

	public void setDoneQuestionCount(int doneQuestionCount) {
		this.doneQuestionCount = doneQuestionCount;
	}

	public int getTotalErrorCount() {
		return totalErrorCount;
	}

	public int getTotalFinishCount() {
		return totalFinishCount;
	}

	public boolean isOverdue() {
		return overdue;
	}

	public boolean isNotStart() {
		return notStart;
	}
}
